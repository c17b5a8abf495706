// The start command's host: runs the app under Robolectric with the stand-in servers up, prints the
// current screen as text and takes typed commands from standard input (see README).
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.ui.auth.LoginHelpFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as one JUnit test under Robolectric, started by main. It keeps a stack of screens and lets
 * settle follow activities started for a result and those that finish. It prints the top screen
 * after each typed command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {
    /** One screen: an activity with the request code it was started for, or the account picker. */
    private static final class Screen {
        /**
         * Null, like activity, for an intent outside the app's package, which marks the account
         * picker.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * The intent the screen was opened with; close hands it back with the result, and print
         * shows its extras.
         */
        Intent intent;
        /**
         * -1 for the first screen, so closing it delivers no result; otherwise the code the screen
         * was started with.
         */
        int requestCode;
    }

    /**
     * The top of the stack is the last element; an empty stack means the app has closed.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * How many of the app's shown toasts have been printed already, so each toast is printed once.
     */
    private int toastsSeen;

    public static void main(String[] args) {
        // A system property, since the run below sees this class again through Robolectric's class loader.
        System.setProperty("app.start", args.length > 0 ? args[0] : "main");
        // Runs only the run method, so Robolectric's runner sets up the app around it.
        Result result = new JUnitCore().run(Request.method(AppConsole.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 when run ends without failure, 1 otherwise, after printing each failure's
        // trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        standin.StandInServer.start();
        Intent intent;
        // 'auth' as the first argument opens AuthActivity with the Facebook, Twitter and Google
        // options on; any other value, or none, opens MainActivity.
        if (System.getProperty("app.start", "main").equals("auth")) {
            intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                    .putExtra(AuthConfig.FACEBOOK_ENABLED, true)
                    .putExtra(AuthConfig.TWITTER_ENABLED, true)
                    .putExtra(AuthConfig.GOOGLE_ENABLED, true);
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        }
        // Request code -1 means closing the first screen hands no result anywhere.
        open(intent, -1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Settles before the first print, so that work done at start-up is shown on the first
        // screen.
        settle();
        print();
        String line;
        // The loop ends at end of input, when the last screen has closed, or on 'quit'; blank
        // lines are skipped without a reprint.
        while ((line = in.readLine()) != null && !stack.isEmpty()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            // A failing command is printed after '!' and the session goes on; settle and print
            // still run.
            try {
                command(line);
            } catch (Exception ex) {
                System.out.println("! " + ex);
            }
            settle();
            print();
        }
    }

    /**
     * Builds an app activity, or records an activity-less screen for any other target, then pushes
     * the screen onto the stack.
     */
    private void open(Intent intent, int requestCode) throws Exception {
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        // Only the app's own activities run here; another (the system's account picker) is shown as text.
        if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.wellaren.")) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, so its views and options
            // menu exist before print reads them.
            screen.controller = Robolectric.buildActivity(type, intent).setup();
            screen.activity = screen.controller.get();
        }
        stack.add(screen);
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Carries out one typed command on the top screen; an unknown word or a target with no match
     * throws IllegalArgumentException.
     */
    private void command(String line) throws Exception {
        // Splits on the first space only: 'tap Sign in' gives the word 'tap' and the target 'Sign
        // in'.
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Activity activity = top().activity;
        // The most recent dialog, which may already be dismissed, so each use checks isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (words[0]) {
            case "tap":
                // A showing AlertDialog's positive or negative button is matched first, by its
                // text with case ignored.
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                        Button button = ((AlertDialog) dialog).getButton(which);
                        if (button != null && button.getText().toString().equalsIgnoreCase(rest)) {
                            button.performClick();
                            return;
                        }
                    }
                }
                View view = com.wellaren.AppTestBase.find(activity.getWindow().getDecorView(), rest);
                // Climbs from the matched view to the nearest ancestor with a click listener, so
                // tapping a text inside a row clicks the row that describe printed with '*'.
                while (view != null && !view.hasOnClickListeners()) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) {
                    throw new IllegalArgumentException("nothing to tap: " + rest);
                }
                view.performClick();
                break;
            case "type":
                // 'type sign_in_user_name abc' puts abc in the EditText whose id entry name is
                // sign_in_user_name; with no text after the name the field is cleared.
                String[] parts = rest.split(" ", 2);
                // A name with no matching EditText makes the lookup or the cast fail, and run
                // prints the error.
                int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
                ((EditText) activity.findViewById(id)).setText(parts.length > 1 ? parts[1] : "");
                break;
            case "menu":
                for (MenuItem item : menuItems(activity)) {
                    if (item.getTitle().toString().equalsIgnoreCase(rest)) {
                        // Goes through the activity's own onMenuItemSelected, as a choice from the
                        // options panel would.
                        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
                        return;
                    }
                }
                throw new IllegalArgumentException("no such menu item: " + rest);
            case "search":
                for (MenuItem item : menuItems(activity)) {
                    if (item.getActionView() instanceof SearchView) {
                        // Expands the item before setting the query; passing true also submits the
                        // query.
                        item.expandActionView();
                        ((SearchView) item.getActionView()).setQuery(rest, true);
                        return;
                    }
                }
                throw new IllegalArgumentException("no search here");
            case "account":
                // Adds an account of type com.google with the typed name to Robolectric's
                // AccountManager, for the account picker screen.
                shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(rest, "com.google"));
                break;
            // Works only while AuthActivity is on top; any other activity makes the cast throw.
            case "signup":
                ((AuthActivity) activity).onSignupRequested();
                break;
            case "help":
                // Puts LoginHelpFragment, built from the top activity's extras, over the content
                // with a back-stack entry, so 'back' pops it.
                activity.getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, LoginHelpFragment.newInstance(extras(activity)))
                        .addToBackStack(null).commit();
                break;
            case "back":
                // Back acts on the innermost layer first: a showing dialog, then the fragment back
                // stack, and only then the screen itself.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else if (activity != null && activity.getFragmentManager().getBackStackEntryCount() > 0) {
                    activity.getFragmentManager().popBackStack();
                } else {
                    // 'back ok' gives RESULT_OK and anything else RESULT_CANCELED; close keeps
                    // this code only for the account picker, since an activity's own result
                    // replaces it.
                    close(rest.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    /**
     * Never returns null, so the help fragment always gets a Bundle.
     */
    private static Bundle extras(Activity activity) {
        return activity.getIntent().getExtras() == null ? new Bundle() : activity.getIntent().getExtras();
    }

    /** Closes the top screen and hands its result to the activity that asked for one. */
    private void close(int pickerResult) {
        // The top screen is removed first, so top() below is the screen that asked for the result.
        Screen screen = stack.remove(stack.size() - 1);
        int resultCode = pickerResult;
        Intent data = null;
        if (screen.activity != null) {
            screen.activity.finish();
            // finish runs before the result is read, and the shadow reports what the activity
            // passed to setResult, such as RESULT_OK from the forum sign-in screen.
            resultCode = shadowOf(screen.activity).getResultCode();
            data = shadowOf(screen.activity).getResultIntent();
            // Takes the finished activity down through pause, stop and destroy.
            screen.controller.pause().stop().destroy();
        }
        // Only a screen opened with a code of 0 or more reports back, and only while a screen is
        // left to take the result. The account picker reports to the activity under it.
        if (!stack.isEmpty() && screen.requestCode >= 0) {
            shadowOf(top().activity).receiveResult(screen.intent, resultCode, data);
        }
    }

    /** Runs the main looper while background work finishes, then follows the screens it opened. */
    private void settle() throws Exception {
        com.wellaren.AppTestBase.settle();
        // A top activity that finished itself is closed and its result delivered, and then
        // settling repeats, since the screen below may react to the result.
        if (!stack.isEmpty() && top().activity != null && top().activity.isFinishing()) {
            close(0);
            settle();
            return;
        }
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top().activity;
        if (activity != null) {
            // Takes the next intent the top activity started for a result, opens it as a new
            // screen and settles again, so a chain of started screens is followed to its end.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode);
                settle();
            }
        }
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        Screen screen = stack.isEmpty() ? null : top();
        if (screen == null) {
            out.append("(the app has closed)\n");
        } else if (screen.activity == null) {
            // The account picker has no activity, so a fixed prompt names the two commands that
            // finish it.
            out.append("== Choose a Google account: add one with 'account NAME', then 'back ok'\n");
        } else {
            out.append("== ").append(screen.activity.getClass().getSimpleName());
            Bundle extras = screen.intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // Shows the opening intent's extras, with the word 'Bundle' dropped from
                // Bundle.toString.
                out.append("  ").append(extras.toString().replace("Bundle", ""));
            }
            out.append('\n');
            describe(screen.activity.getWindow().getDecorView(), out);
            StringBuilder menu = new StringBuilder();
            for (MenuItem item : menuItems(screen.activity)) {
                menu.append("[").append(item.getTitle()).append("] ");
            }
            if (menu.length() > 0) {
                out.append("   menu: ").append(menu).append('\n');
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // ProgressDialog extends AlertDialog, so it is tested first and shown as loading,
            // without a message or buttons.
            if (dialog instanceof ProgressDialog) {
                out.append("   (dialog) loading…\n");
            } else if (dialog instanceof AlertDialog) {
                out.append("   (dialog) ").append(shadowOf((AlertDialog) dialog).getMessage());
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null) {
                        out.append("  [").append(button.getText()).append("]");
                    }
                }
                out.append('\n');
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Prints only the toasts shown since the last print, moving toastsSeen past them.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // Reads the toast's text by reflection from a field of its shadow.
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            out.append("   (toast) ").append(text).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    /**
     * Lists the visible items of the options menu the shadow recorded; with no menu the list is
     * empty.
     */
    private static List<MenuItem> menuItems(Activity activity) {
        List<MenuItem> items = new ArrayList<>();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }

    /** Prints the visible texts, fields, images and rows under view, one line each. */
    private static void describe(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        // A clickable group prints as one '*' row of all its texts, and its children are not
        // described one by one; this is the row that 'tap' clicks.
        if (view instanceof ViewGroup && view.hasOnClickListeners()) {
            StringBuilder row = new StringBuilder();
            collectTexts(view, row);
            out.append("   * ").append(row.toString().trim()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            // The line starts with the field's id entry name, which is the name the 'type' command
            // takes, followed by the field's text or, when it is empty, its hint. EditText and
            // Button are both TextViews, so they are tested before the plain TextView case.
            out.append("   ").append(view.getResources().getResourceEntryName(view.getId())).append(": [")
                    .append(field.getText().length() > 0 ? field.getText() : field.getHint()).append("]\n");
        } else if (view instanceof Button) {
            out.append("   [").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView) {
            Object shown = view.getContentDescription();
            // A SimpleDraweeView with a controller shows its request's URI, or the entry name of
            // its resource id when there is no URI. Other images show their content description,
            // if they have one.
            if (view instanceof SimpleDraweeView && ((SimpleDraweeView) view).getController() != null) {
                ImageRequest request = ((SimpleDraweeView) view).getController().imageRequest;
                shown = request.uri != null ? request.uri : view.getResources().getResourceEntryName(request.resId);
            }
            out.append("   (image").append(shown != null ? ": " + shown : "").append(")\n");
        } else if (view instanceof ProgressBar) {
            out.append("   (loading…)\n");
        }
    }

    /**
     * Gathers the text of every TextView under view, depth first, each followed by two spaces;
     * describe trims the last of them.
     */
    private static void collectTexts(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
