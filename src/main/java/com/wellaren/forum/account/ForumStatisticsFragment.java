/*
 * Shows a forum's statistics in a single card and loads them off the UI thread. onActivityCreated
 * reads the module id argument, looks up the forum session and starts a StatisticsLoadTask. The
 * refresh menu item and an activity result with request code 111 start further loads. The task
 * logs in if the session has no token, fetches the statistics, and then, on the UI thread, turns
 * each non-null figure into a labelled StatisticsEntry, which StatisticsCard turns into list rows.
 * After each load either the card or the empty view is visible, never both, and the progress bar
 * is shown before a load and faded out after it.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumAccountStore.ResultWrapper;
import com.wellaren.model.StatisticsEntry;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.model.forum.ForumStatistics;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    protected ApplicationContext appContext;
    /**
     * Holds the most recent load. The refresh handler reads its state to decide whether a new load
     * may start.
     */
    private StatisticsLoadTask loadTask;
    protected long moduleId;
    /**
     * Set in onActivityCreated before any task runs. loadStatistics reads its sessionToken on the
     * background thread to decide whether to log in first.
     */
    private ForumSession forumData;

    private CardViewNative statisticsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // appContext must be set here because onCreateView, the menu code and the card classes all
        // read its config and managers.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout. Any other value, including a
        // different case, falls back to the light one.
        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // moduleId and forumData must both be set before the first task starts, because
        // loadStatistics uses both without checking them.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumData = appContext.forumAccountStore.getSession(moduleId);
        // Both views are looked up through the activity, not the fragment view. They start hidden
        // so that neither shows until the first load decides which one applies.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new StatisticsLoadTask();
        loadTask.execute(new Void[0]);

    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // The icon follows the contrast colour of the action bar background. If the colour
            // string cannot be parsed, the exception is reported and the icon stays as the menu
            // resource defines it.
            int color = ColorUtils.getContrastColor(Color.parseColor(this.appContext.metadataManager.metadata.ActionBarBgColor));
            // Only an exact WHITE contrast colour picks the white icon. Every other result picks
            // the black one.
            if (color == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                // Only start a new load when no load is still running
                if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute(new Void[0]);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, as long as the request code is 111.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * Hides the progress bar once its fade-out ends, so the bar stays gone instead of reappearing
     * when the animation finishes.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class StatisticsLoadTask extends AsyncTaskBase {
        private StatisticsLoadTask() {
        }

        @Override
        protected final Object doInBackground() {
            // Runs off the UI thread. Its return value, possibly null, is handed to onPostExecute.
            return loadStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            ResultWrapper<ForumStatistics> resultWrapper = (ResultWrapper<ForumStatistics>) result;
            // Skips all view and resource work if the fragment is no longer attached, since
            // getString and getActivity need an attached fragment.
            if (ForumStatisticsFragment.this.isAdded()) {
                if (resultWrapper != null && resultWrapper.success && resultWrapper.data != null) {
                    // Uses the default locale pattern with digit grouping. For example, 12345 is
                    // shown as "12,345" in an English locale.
                    DecimalFormat df = new DecimalFormat();

                    List<StatisticsEntry> statistics = new ArrayList<StatisticsEntry>();

                    // Each figure becomes a row only when it is non-null, and the rows always
                    // appear in this fixed order. If the server returns only totalPosts and
                    // totalOnline, the card has two rows.
                    if (resultWrapper.data.totalThreads != null) {
                        StatisticsEntry statistic = new StatisticsEntry();
                        statistic.label = getString(R.string.total_threads);
                        statistic.value = df.format(resultWrapper.data.totalThreads);
                        statistics.add(statistic);
                    }

                    if (resultWrapper.data.totalPosts != null) {
                        StatisticsEntry statistic = new StatisticsEntry();
                        statistic.label = getString(R.string.total_posts);
                        statistic.value = df.format(resultWrapper.data.totalPosts);
                        statistics.add(statistic);
                    }

                    if (resultWrapper.data.totalMembers != null) {
                        StatisticsEntry statistic = new StatisticsEntry();
                        statistic.label = getString(R.string.total_members);
                        statistic.value = df.format(resultWrapper.data.totalMembers);
                        statistics.add(statistic);
                    }

                    if (resultWrapper.data.activeMembers != null) {
                        StatisticsEntry statistic = new StatisticsEntry();
                        statistic.label = getString(R.string.active_members);
                        statistic.value = df.format(resultWrapper.data.activeMembers);
                        statistics.add(statistic);
                    }

                    if (resultWrapper.data.totalOnline != null) {
                        StatisticsEntry statistic = new StatisticsEntry();
                        statistic.label = getString(R.string.total_online);
                        statistic.value = df.format(resultWrapper.data.totalOnline);
                        statistics.add(statistic);
                    }

                    if (resultWrapper.data.guestOnline != null) {
                        StatisticsEntry statistic = new StatisticsEntry();
                        statistic.label = getString(R.string.guest_online);
                        statistic.value = df.format(resultWrapper.data.guestOnline);
                        statistics.add(statistic);
                    }

                    // A successful result whose figures are all null counts as empty, so it shows
                    // the empty view just as a failure does.
                    if(statistics.size() > 0){
                        ForumStatisticsFragment.StatisticsCard statisticsCard = new ForumStatisticsFragment.StatisticsCard(appContext);
                        statisticsCard.statistics = statistics;
                        // statistics is assigned before init() is called. initChildren()
                        // iterates that list, so it must not be null when initChildren() runs.
                        statisticsCard.init();
                        // setCard is used only while the view has no card yet. Reloads take the
                        // other branch with the newly built card.
                        if(ForumStatisticsFragment.this.statisticsCard.getCard() == null){
                            ForumStatisticsFragment.this.statisticsCard.setCard(statisticsCard);
                        } else{
                            ForumStatisticsFragment.this.statisticsCard.replaceCard(statisticsCard);
                        }
                        ForumStatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }else{
                        ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached when the load threw (the result is null), the server reported
                    // failure, or no data came back.
                    ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // The toast is shown only for a non-empty server message. A null result shows
                    // the empty view without a toast.
                    if (resultWrapper != null && resultWrapper.message != null && resultWrapper.message.length() > 0) {
                        Toast.makeText(getActivity(), resultWrapper.message, Toast.LENGTH_LONG).show();
                    }
                }

                try {
                    // getView can be null if the view was destroyed while the fragment is still
                    // added. In that case the bar is left as it is.
                    if (getView() != null) {
                        ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new FadeOutListener(bar));
                        bar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            try {
                // Shows the bar before the background work starts. If the view does not exist yet,
                // the exception is reported and the load still runs.
                ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
                bar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Returns null on any exception, including a failed login. onPostExecute treats null as a
         * failure.
         */
        private ResultWrapper<ForumStatistics> loadStatistics() {
            ResultWrapper<ForumStatistics> result = null;
            try {
                // Log in first when the session is not set up yet
                if (forumData.sessionToken == null) {
                    // The login result is not checked here. If login leaves the session unusable,
                    // getStatistics is expected to report that in its result.
                    appContext.forumAccountStore.login(moduleId);
                }
                result = appContext.forumAccountStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }

            return result;
        }
    }


    public final class StatisticsCard extends CardWithList {

        /**
         * Rebuilt from scratch on every initChildren() call, so rows from an earlier load are never
         * reused.
         */
        private List<CardWithList.ListObject> rows;
        /**
         * Set by the load task before init() is called. Each entry becomes exactly one row, in list
         * order.
         */
        List<StatisticsEntry> statistics;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            StatisticsHeader statisticsHeader = new StatisticsHeader(mContext);
            // The localized title string is stored in mTitle. The header's setupInnerViewElements
            // later writes it into the title view.
            statisticsHeader.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
            return statisticsHeader;
        }

        @Override
        protected final void initCard() {
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Every row gets the same list icon. Only the label and value vary per entry.
            rows = new ArrayList<CardWithList.ListObject>();
            for (StatisticsEntry stat : statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = stat.label;
                row.value = stat.value;
                row.iconResId = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }
            return rows;
        }

        @Override
        public final int getChildLayoutId() {
            // The row layout follows the same "DARK" check as the fragment layout, so rows match
            // the page theme.
            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            return R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            StatisticsRow mRow = (StatisticsRow) item;
            label.setText(mRow.label);

            // Shorten long values to fit the row
            if (mRow.value.length() > 20) {
                value.setText(mRow.value.substring(0, 19) + "...");
            } else {
                value.setText(mRow.value);
            }

            icon.setImageResource(mRow.iconResId);
            // Every row icon gets the same fixed tint, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }


        public final class StatisticsHeader extends CardHeader {

            public String imageUrl;

            public StatisticsHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Each view lookup is null-checked, so a header layout without an icon or title
                // view is tolerated.
                if (view != null) {
                    SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (img != null) {
                        // A null or empty imageUrl hides the icon view entirely, so no empty image
                        // slot is left in the header.
                        if (TextUtils.isEmpty(imageUrl)) {
                            img.setVisibility(View.GONE);
                        } else {
                            try {
                                Uri uri = Uri.parse(this.imageUrl);
                                // Builds a Fresco controller for the parsed URI and passes the
                                // view's current controller to the builder. Any exception from
                                // parsing or building is reported, and the icon keeps its previous
                                // state.
                                img.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(img.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);

                        // The title colour follows the same "DARK" check as the layouts, using the
                        // theme colour resources.
                        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class StatisticsRow extends CardWithList.DefaultListObject {

            public String label;
            public String value;
            public int iconResId;

            public StatisticsRow(Card card) {
                super(card);
                // The registered callback shows the row's full value in a long toast. This lets
                // the user read a value whose row text was cut to 19 characters.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
					public final void onItemClick(CardWithList.ListObject item) {
                        StatisticsRow row = (StatisticsRow) item;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


}
