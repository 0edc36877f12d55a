package com.cysatro.on_sho;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.fragments.ArticleFragment;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.fragments.FullArticleFragment;
import com.cysatro.on_sho.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Application class: global state shared by the screens and helpers acting on the current
 * activity.
 */
public class G extends Application {

    /**
     * These are set once in onCreate, which runs before any activity is created.
     */
    public static Context context;
    public static Handler handler;
    public static LayoutInflater inflater;
    public static NotificationManager notificationManager;
    public static TelephonyManager telephonyManager;

    /**
     * Every helper below acts on these two fields. They stay null until a screen assigns them, and
     * nothing in this class assigns them.
     */
    public static Activity currentActivity;
    public static Fragment currentFragment;

    // article list opened for a tag or category
    public static ArrayList<ArticleTo> tagArticleTos = new ArrayList<ArticleTo>();

    // saved list scroll positions
    public static int firstVisibleItemOfArticle;
    public static int firstVisibleItemOfAuthor;
    public static int firstVisibleItemOfHome;
    public static int firstVisibleItemOfSearch;
    public static int firstVisibleItemOfTag;

    public static int fullComCountHome;
    public static int lastNewCount;
    public static boolean isMainFragment;
    public static boolean appStart;
    public static Thread newCounterThread;

    // update info read by the splash
    public static String newVersionId;
    public static String LinkUpDate;
    public static String VersionUpDate;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Work posted here, such as the delayed back-stack pop, runs on the UI thread whichever
        // thread posts it.
        handler = new Handler(Looper.getMainLooper());
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Opens the author screen; ActivityAuthor reads these two extras.
     */
    public static void goToAuthorActivity(int authorId, String authorName) {
        // This helper assumes currentActivity is set; it does not check it for null.
        Intent intent = new Intent(currentActivity, ActivityAuthor.class);
        intent.putExtra("AUTHOR_ID", authorId);
        intent.putExtra("AUTHOR_NAME", authorName);
        currentActivity.startActivity(intent);
    }

    /**
     * The server said the post was removed (already deleted from the database): tell the user,
     * then leave the detail screen or reload the list.
     */
    public static void deletePostEffects() {
        if (currentActivity == null)
            return;
        Toast.makeText(currentActivity, R.string.content_has_been_removed, Toast.LENGTH_SHORT).show();

        // The fragment is copied to a final local so the delayed runnable pops the fragment shown
        // now, even if currentFragment changes before it runs.
        final Fragment fragment = currentFragment;
        // The detail screens are left after 500 ms. The list fragments are reloaded at once, but
        // only while their view exists. Any other fragment, or null, gets only the toast.
        if (fragment instanceof FullArticleFragment || fragment instanceof CommentsFragment) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time this runs, so the manager can be
                    // null.
                    FragmentManager manager = fragment.getFragmentManager();
                    if (manager != null)
                        manager.popBackStack();
                }
            }, 500);
        } else if (fragment instanceof HomeFragment && fragment.getView() != null) {
            ((HomeFragment) fragment).setAdapter();
        } else if (fragment instanceof ArticleFragment && fragment.getView() != null) {
            ((ArticleFragment) fragment).setAdapter();
        }
    }

    /**
     * Sets the header title of whichever activity is current.
     */
    public static void setActivityHeaderTitle(String title, boolean isCat) {
        // Every header except the author one gets "" in place of null.
        String value = (title == null) ? "" : title;
        if (currentActivity instanceof ActivityArticle)
            ((ActivityArticle) currentActivity).setHeaderTitle(value, isCat);
        else if (currentActivity instanceof ActivityHome)
            ((ActivityHome) currentActivity).setHeaderTitle(value);
        else if (currentActivity instanceof ActivityAuthor)
            ((ActivityAuthor) currentActivity).setHeaderTitle(title); // null falls back to the intent name
        else if (currentActivity instanceof ActivitySearch)
            ((ActivitySearch) currentActivity).setHeaderTitle(value);
        else if (currentActivity instanceof ActivityFavorite)
            ((ActivityFavorite) currentActivity).setHeaderTitle(value);
    }

    /**
     * Sets the category icon in the header; "" hides it. Only the article and home headers
     * have one.
     */
    public static void setActivityHeaderIcon(String icon) {
        // Any other activity, or a null one, makes this a no-op, as instanceof is false for null.
        if (currentActivity instanceof ActivityArticle)
            ((ActivityArticle) currentActivity).setHeaderIcon(icon);
        else if (currentActivity instanceof ActivityHome)
            ((ActivityHome) currentActivity).setHeaderIcon(icon);
    }

    /**
     * Home header: search icon on the home fragment, back icon elsewhere.
     */
    public static void setToolbarBackOrSearch() {
        // This is a no-op unless the home activity is current.
        if (currentActivity instanceof ActivityHome)
            ((ActivityHome) currentActivity).toggleBackIcon();
    }

    public static void hideKeyboard() {
        if (currentActivity == null)
            return;
        // With nothing focused, the decor view's window token is used, so the keyboard still
        // closes.
        View view = currentActivity.getCurrentFocus();
        if (view == null)
            view = currentActivity.getWindow().getDecorView();
        // The application context only supplies the service. The window token is what ties the
        // call to the current screen.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the soft keyboard for the focused field once the current window is shown.
     */
    public static void showKeyboard() {
        if (currentActivity == null)
            return;
        // The window mode shows the keyboard when the window gains focus. The direct call below
        // only acts if a view already has focus.
        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View view = currentActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks the keyboard for English input on every field of the current screen
     * (mobile number and password take Latin characters).
     */
    public static void setEnglishKeyboard() {
        // setImeHintLocales and LocaleList need API 24 (N), so older devices keep their current
        // keyboard language.
        if (currentActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        // The hint goes on every EditText in the tree, so fields focused later also get it.
        setEnglishHint(currentActivity.getWindow().getDecorView());
        // An input method reads the hint when input starts, so the field that already has focus is
        // restarted to pick it up.
        View focused = currentActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused instanceof EditText && imm != null)
            imm.restartInput(focused);
    }

    /**
     * This is only reached through setEnglishKeyboard, after its API check.
     */
    @TargetApi(24)
    private static void setEnglishHint(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setImeHintLocales(new LocaleList(Locale.ENGLISH));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The whole tree is walked depth-first. Views that are neither EditText nor ViewGroup
            // are skipped.
            for (int i = 0; i < group.getChildCount(); i++)
                setEnglishHint(group.getChildAt(i));
        }
    }
}
