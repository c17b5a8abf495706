/*
 * Shows a forum module's account screen as two cards: one with account actions that depend on
 * sign-in state, and one with forum-wide actions. Once the activity exists, the fragment fetches
 * the module's session from the account store, hides both cards and starts AccountRefreshTask.
 * That task loads any missing forum info and profile in the background, then rebuilds both cards
 * from the shared session, shows them, refreshes the options menu and fades out the progress bar.
 * Rows start activities that carry the module id, and sign-out clears stored credentials before
 * running SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.make.money.home.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The session object `account` is read by both cards each time they are built. The refresh task
 * loads missing parts through the store, so the cards only reflect new data after a load ends and
 * they are rebuilt.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	/**
	 * Cast from the activity's application context in onCreate; it gives access to theme metadata,
	 * the forum account store and the credential store.
	 */
	protected ApplicationContext context;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
	 * search.
	 */
	protected MenuItem searchMenuItem = null;
	/**
	 * Read from the arguments in onActivityCreated and passed as the ARG_MODULE_ID extra to every
	 * activity this screen starts.
	 */
	protected long moduleId;
	private SearchView searchView;
	/**
	 * Most recent refresh task; the menu refresh only starts a new one when this is null or
	 * FINISHED, so that path never runs two loads at once.
	 */
	private AccountRefreshTask loadTask;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Fetched once in onActivityCreated and not reassigned; sign-out mutates it in place by
	 * clearing its profile.
	 */
	private ForumSession account;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, the fragment's onCreateOptionsMenu is never called, and the search and
		// refresh items would not appear.
		this.setHasOptionsMenu(true);
		this.context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = null;
		// PrimaryBgColor must not be null, because equals is called on it. Any value other than
		// "DARK" selects the light layout.
		if (this.context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = context.forumAccountStore.getSession(moduleId);

		// card view        
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// The first load starts each time the activity is created, whatever state an earlier
		// loadTask is in.
		loadTask = new AccountRefreshTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is hidden for a guest when guest search is off; after sign-in, the refresh
			// task invalidates the menu so this check runs again.
			if (!account.isGuestSearchEnabled() && !account.isSignedIn()) {
				searchMenuItem.setVisible(false);
			} else {
				// The search view is only wired when the host is MainActivity; any other host
				// hides the item.
				if (getActivity() instanceof MainActivity) {
					// Màn hình chính. Hiển thị search view
					searchMenuItem.setVisible(true);
					searchView = (SearchView) searchMenuItem.getActionView();

					try {
						// Iconified by default, so the item shows as an icon until the user taps
						// it.
						searchView.setIconifiedByDefault(true);
						searchView.setQueryHint(getString(R.string.search_hint));

						SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
						// The searchable info comes from the host activity's component; if the
						// service is missing, the view keeps working without it.
						if (null != searchManager) {
							SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
							searchView.setSearchableInfo(searchableInfo);
						}
						// This fragment receives submit and close events through the methods at
						// the end of the class.
						searchView.setOnQueryTextListener(this);
						searchView.setOnCloseListener(this);
					} catch (Exception ex) {
						ErrorReporter.report(ex);
					}

					// Phát hiện màu tối sáng của ActionBar để thiết lập icon của Menu
					int contrastColor = ColorUtils.getContrastColor(Color.parseColor(context.metadataManager.metadata.ActionBarBgColor));
					if (contrastColor == Color.WHITE) {
						menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
						searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
					} else {
						menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
						searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
					}
				} else {
					searchMenuItem.setVisible(false);
				}
			}
		} catch (Exception ex) {
			// Any failure here is reported, and the menu keeps whatever state it had reached.
			ErrorReporter.report(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A refresh tap is ignored while a load is pending or running.
				if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
					loadTask = new AccountRefreshTask();
					loadTask.execute(new Void[0]);
				}
				break;
			default:
				break;
		}
		// Always defers to the superclass and returns its result, so this method never marks the
		// refresh item as consumed itself.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload here. This path starts a new task without
		// looking at loadTask's status.
		if (requestCode == 111) {
			// Cập nhật lại account 
			loadTask = new AccountRefreshTask();
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * Card of forum-wide actions. A new instance is built on every refresh, so its rows always
	 * reflect the current session.
	 */
	public final class ForumCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumCard(final Context context) {
			super(context);
		}

		/**
		 * Row model for ForumCard. initChildren never sets value, so the value column shows no
		 * text.
		 */
		public final class ForumActionItem extends CardWithList.DefaultListObject {
			public String title;
			public String value;
			public String action;
			public int iconRes;

			public ForumActionItem(final Card parentCard) {
				super(parentCard);

				// The action is matched against a fixed set of strings, and unknown actions do
				// nothing. Every item built in initChildren() sets action, so it is never null here.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject object) {
						// The listener is attached only to ForumActionItem rows, so this cast
						// matches every row it sees.
						ForumActionItem self = (ForumActionItem) object;
						if (self.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (self.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
					}
				});
			}

		}

		@Override
		protected final CardHeader initCardHeader() {
			// The title is fixed and avatarUrl is left null, so ForumHeaderCard hides its icon.
			ForumHeaderCard headerCard = new ForumHeaderCard(mContext);
			headerCard.mTitle = getString(R.string.forum);
			return headerCard;
		}

		@Override
		protected final void initCard() {
			// No empty view is needed, because the Statistics row is always added.
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			// People: cần có thông tin forum, forum hỗ trợ và cho phép khách xem hoặc đã đăng nhập
			if (account.forumInfo != null && !account.isPeopleDisabled()
					&& (account.forumInfo.guestPeopleAllowed != null && account.forumInfo.guestPeopleAllowed.equals("1") || account.isSignedIn())) {
				ForumActionItem actionItem = new ForumActionItem(this);
				actionItem.title = getString(R.string.people);
				actionItem.action = "PEOPLE";
				actionItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(actionItem);
			}

			{
				// Added unconditionally, so this card has at least one row.
				ForumActionItem actionItem = new ForumActionItem(this);
				actionItem.title = getString(R.string.statistics);
				actionItem.action = "STATISTICS";
				actionItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(actionItem);
			}

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			// Layout của từng dòng theo theme
			if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				return (R.layout.forum_account_cardwithlist_item_dark);
			} else {
				return (R.layout.forum_account_cardwithlist_item_light);
			}
		}

		@Override
		public final View setupChildView(CardWithList.ListObject object, View v) {
			// Both row layouts must contain the row_label, row_value and icon ids.
			TextView tvTitle = (TextView) v.findViewById(R.id.row_label);
			TextView tvValue = (TextView) v.findViewById(R.id.row_value);
			ImageView ivIcon = (ImageView) v.findViewById(R.id.icon);
			final ForumActionItem item = (ForumActionItem) object;
			tvTitle.setText(item.title);
			tvValue.setText(item.value);
			ivIcon.setImageResource(item.iconRes);
			// Every row icon gets the same color filter, whatever its drawable.
			ivIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return v;
		}

		/**
		 * Header with an avatar and a title. ForumCard never sets avatarUrl, so here the icon is
		 * hidden.
		 */
		public final class ForumHeaderCard extends CardHeader {
			public String avatarUrl;

			public ForumHeaderCard(Context context) {
				// Gọi đến phương thức khởi tạo của lớp cha và truyền vào layout riêng mà ta thiết kế
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(final View view) {
				if (view != null) {
					SimpleDraweeView ivIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ivIcon != null) {
						try {
							// A null or empty URL hides the icon completely, while
							// AccountHeaderCard shows a default avatar instead.
							if (TextUtils.isEmpty(avatarUrl)) {
								ivIcon.setVisibility(View.GONE);
							} else {
								// Passing the old controller lets Fresco reuse it when the header
								// is rebound.
								ivIcon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
										.setOldController(ivIcon.getController()).build());
							}
						} catch (Exception ex) {
							ErrorReporter.report(ex);
						}
					}
					TextView tvTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (tvTitle != null) {
						// mTitle is set in initCardHeader before the card is displayed.
						tvTitle.setText(mTitle);

						// The title color follows the same DARK test as the layouts.
						if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							tvTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							tvTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Card of sign-in-dependent account actions, rebuilt from the session on every refresh.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(final Context context) {
			super(context);
		}

		public final class AccountActionItem extends CardWithList.DefaultListObject {
			public String title;
			public String value;
			public String action;
			public int iconRes;

			public AccountActionItem(final Card parentCard) {
				super(parentCard);

				// Every item built in initChildren() sets action, so equals never sees null. Each
				// branch passes moduleId on to the activity it starts.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject object) {
						AccountActionItem self = (AccountActionItem) object;
						if (self.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (self.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (self.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (self.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (self.action.equals("PROFILE")) {
							// Profile opens only when signed in and reads userName and userId from
							// account.profile, so it relies on the profile being set in that
							// state.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.profile.userName);
								intent.putExtra("ARG_USER_ID", account.profile.userId);
								context.startActivity(intent);
							}
						} else if (self.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the activity, so the result goes to the hosting
							// activity's onActivityResult with this request code.
							getActivity().startActivityForResult(intent, 3);
						} else if (self.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (self.action.equals("SIGNOUT")) {
							// Asks for confirmation first. On yes, it clears the in-memory profile
							// and the stored user name and password, then starts SignOutTask. The
							// cast means the host must be a MainActivity.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public final void onClick(final DialogInterface dialog, final int which) {
									account.profile = null;
									context.forumCredentialStore.setUserName(account, null);
									context.forumCredentialStore.setPassword(account, null);
									// The task runs in the background, and onSignedOut is called
									// right away without waiting for it to finish.
									new SignOutTask().execute(new Void[0]);
									((MainActivity) getActivity()).onSignedOut();
								}
							}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}

		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard headerCard = new AccountHeaderCard(mContext);
			// The user name is the title only when signed in with a non-empty name. avatarUrl is
			// set only in that branch, so otherwise the header shows the theme's default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.profile.userName)) {
				// User đã đăng nhập
				headerCard.mTitle = account.profile.userName;
				headerCard.avatarUrl = account.profile.avatarUrl;
			} else {
				// User chưa đăng nhập hoặc không có tên
				headerCard.mTitle = getString(R.string.account);
			}
			return headerCard;
		}

		@Override
		protected final void initCard() {
			// The list is never empty: a guest always gets Sign in, and a signed-in user always
			// gets Profile and Sign out.
			setUseEmptyView(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			// Sign in
			if (!account.isSignedIn()) {
				AccountActionItem accountAction = new AccountActionItem(this);
				accountAction.title = getString(R.string.sign_in);
				accountAction.action = "SIGNIN";
				accountAction.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountAction);
			}

			// Sign up
			if (!account.isSignedIn() && account.forumInfo != null && account.forumInfo.signUpAllowed != null && account.forumInfo.signUpAllowed.equals("1")) {
				AccountActionItem accountAction = new AccountActionItem(this);
				accountAction.title = getString(R.string.sign_up);
				accountAction.action = "SIGNUP";
				accountAction.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountAction);
			}

			if (account.isSignedIn() && account.isMessageSupported()) {
				{
					AccountActionItem accountAction = new AccountActionItem(this);
					accountAction.title = getString(R.string.messages);
					accountAction.action = "MESSAGE";
					accountAction.iconRes = R.drawable.ic_message_grey600_18dp;
					items.add(accountAction);
				}
			}

			if (account.isSignedIn() && account.isConversationSupported()) {
				{
					AccountActionItem accountAction = new AccountActionItem(this);
					accountAction.title = getString(R.string.conversations);
					accountAction.action = "CONVERSATION";
					accountAction.iconRes = R.drawable.ic_message_grey600_18dp;
					items.add(accountAction);
				}
			}

			if (account.isSignedIn()) {
				AccountActionItem accountAction = new AccountActionItem(this);
				accountAction.title = getString(R.string.profile);
				accountAction.action = "PROFILE";
				accountAction.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(accountAction);
			}

			if (account.isSignedIn()) {
				AccountActionItem accountAction = new AccountActionItem(this);
				accountAction.title = getString(R.string.sign_out);
				accountAction.action = "SIGNOUT";
				accountAction.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountAction);
			}

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			// Layout của từng dòng theo theme
			if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				return (R.layout.forum_account_cardwithlist_item_dark);
			} else {
				return (R.layout.forum_account_cardwithlist_item_light);
			}
		}

		@Override
		public final View setupChildView(CardWithList.ListObject object, View v) {
			TextView tvTitle = (TextView) v.findViewById(R.id.row_label);
			TextView tvValue = (TextView) v.findViewById(R.id.row_value);
			ImageView ivIcon = (ImageView) v.findViewById(R.id.icon);
			final AccountActionItem item = (AccountActionItem) object;
			tvTitle.setText(item.title);
			tvValue.setText(item.value);
			ivIcon.setImageResource(item.iconRes);
			ivIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return v;
		}

		public final class AccountHeaderCard extends CardHeader {
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				// Gọi đến phương thức khởi tạo của lớp cha và truyền vào layout riêng mà ta thiết kế
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(final View view) {
				if (view != null) {
					SimpleDraweeView ivIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ivIcon != null) {
						try {
							// With no avatar URL, a default drawable matching the theme is shown
							// instead of hiding the icon.
							if (TextUtils.isEmpty(avatarUrl)) {
								// Trường hợp không có avatar. Kiểm tra background color để hiển thị icon mặc định
								if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
									ivIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
											.build()).setTapToRetryEnabled(false).setOldController(ivIcon.getController()).build());
								} else {
									// Default: background color khác "DARK"
									ivIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
											.build()).setTapToRetryEnabled(false).setOldController(ivIcon.getController()).build());
								}
							} else {
								ivIcon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setTapToRetryEnabled(false)
										.setOldController(ivIcon.getController()).build());
							}
						} catch (Exception ex) {
							ErrorReporter.report(ex);
						}
					}
					TextView tvTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (tvTitle != null) {
						tvTitle.setText(mTitle);

						if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
							tvTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							tvTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the store's sign-out for this module off the UI thread, then clears the store's own
	 * user name and password fields.
	 */
	private final class SignOutTask extends AsyncTaskBase {
		private boolean signedOut;

		@Override
		protected final void onPostExecute(Object result) {
			try {
				AccountFragment.this.isAdded();
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// Runs on a background thread, after the dialog has already cleared the profile and
			// the stored credentials.
			signedOut = context.forumAccountStore.signOut(moduleId);
			context.forumAccountStore.userName = null;
			context.forumAccountStore.password = null;
			return null;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}
	}

	/**
	 * Loads the missing session parts in the background, then rebuilds and shows both cards on the
	 * UI thread.
	 */
	private final class AccountRefreshTask extends AsyncTaskBase {

		@Override
		protected final void onPostExecute(Object result) {
			// The load can finish after the fragment is detached, when getActivity and the views
			// are gone, so it stops here.
			if (!AccountFragment.this.isAdded()) {
				return;
			}

			// New card objects make initChildren and initCardHeader read the session again; init()
			// builds the header and rows.
			AccountCard accountSection = new AccountCard(context);
			accountSection.init();
			// A card is attached with setCard the first time and swapped with replaceCard on later
			// refreshes.
			if (accountCard.getCard() == null) {
				accountCard.setCard(accountSection);
			} else {
				accountCard.replaceCard(accountSection);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumCard forumSection = new ForumCard(context);
			forumSection.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(forumSection);
			} else {
				forumCard.replaceCard(forumSection);
			}
			forumCard.setVisibility(View.VISIBLE);
			// The search item depends on the session that this load has just filled in.
			getActivity().supportInvalidateOptionsMenu();

			try {
				// getView can be null, for example once the view is destroyed, and then the fade
				// is skipped.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The fade alone does not change visibility, so the listener sets the bar to
					// GONE when the fade ends.
					fadeOutAnimation.setAnimationListener(new ProgressAnimationListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// onPostExecute ignores the Boolean result and renders whatever the session holds, so
			// a failed load still shows guest rows.
			return loadAccount();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
			try {
				// When there is no view yet, findViewById on null throws, and the error is
				// reported instead of stopping the task.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorReporter.report(ex);
			}
		}

		private Boolean loadAccount() {
			Boolean result = true;

			try {
				// Get forum info
				if (account.forumInfo == null) {
					context.forumAccountStore.loadForumInfo(moduleId);
				}

				// Get forum profile
				if (account.profile == null) {
					// Credentials are copied from the credential store only when the account store
					// has none. After sign-out those stored values were set to null, so null is
					// what gets passed.
					if (!context.forumAccountStore.hasCredentials()) {
						String username = context.forumCredentialStore.getUserName(account);
						String password = context.forumCredentialStore.getPassword(account);
						context.forumAccountStore.setCredentials(username, password);
					}
					context.forumAccountStore.loadProfile(moduleId);
				}
			} catch (Exception ex) {
				// An exception from any step skips the remaining steps, so if loadForumInfo
				// throws, no profile load is tried.
				result = false;
				ErrorReporter.report(ex);
			}

			return result;
		}
	}

	/**
	 * Hides the progress bar it was built with once the fade-out animation finishes.
	 */
	final class ProgressAnimationListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressAnimationListener(ProgressBar pb) {
			progressBar = pb;
		}

		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}

	@Override
	public final boolean onQueryTextSubmit(String searchText) {
		// Mở 1 Activity màn hình search của Forum
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", searchText);
		context.startActivity(intent);
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String searchText) {
		// Returning false leaves text-change handling, such as suggestions, to SearchView.
		return false;
	}

	@Override
	public final boolean onClose() {
		// Returning false keeps SearchView's default close behavior of clearing the text and
		// iconifying.
		return false;
	}
}
