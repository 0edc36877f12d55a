/*
 * Drives the app's comments page under Robolectric against the stub server and checks each result
 * on up to three sides: the rows on screen, the server's store or request log, and the article's
 * commentCount in the local homeArticle table read by query. The comments and loaded helpers open
 * the page from the home feed's first row and block until its list exists and the loading dialog
 * has closed, so every test acts on a loaded list. Seed users and comments go to the server before
 * the page opens so the first load sees them. Comments by the signed-in user are added under
 * MOBILE and those of the other side under REZA.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J42 read comments, J43 post, J44 delete one's own, J45 report and withdraw. */
public class CommentsTest extends AppTestBase {
    /**
     * Mobile number of a second user, the author of the comments the signed-in user does not own.
     */
    static final String REZA = "09122222222";

    /** Taps the comments of the home feed's first article (12) and waits for the comments page. */
    static ListView comments(Activity home) {
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.rlyComment).performClick();
        return loaded(home);
    }

    /**
     * Waits for both lstComments and a dialog that has been shown and then hidden. Checking
     * getLatestDialog for null first keeps the condition from failing before any dialog has
     * appeared, so the list is returned only after the load's dialog is gone.
     */
    static ListView loaded(Activity a) {
        waitUntil(() -> a.findViewById(R.id.lstComments) != null && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return a.findViewById(R.id.lstComments);
    }

    @Test
    public void readCommentsLoadOlderOnesAndExpandALongOne() throws Exception {
        server.addUser(REZA, "reza", "pass22", null);
        // Twenty-four short comments numbered 1 to 24, plus the long one added next, make 25 in
        // all. That is more than the 20 the first page is expected to hold.
        for (int k = 1; k < 25; k++) server.commentBy(REZA, 12, "نظر " + k);
        // Thirty copies of the phrase, with the last space trimmed, give a text long enough to be
        // cut and end in "...".
        String long_ = "بسیار خوب ".repeat(30).trim();
        server.commentBy(REZA, 12, long_);
        ListView list = comments(homeSignedIn());
        // The first page holds the newest 20 of the 25, oldest first: comments 6 to 24 and then
        // the long one. So row 0 is "نظر 6" and carries the older-comments link.
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(row(list, 0).findViewById(R.id.txtPrevCom).isShown());
        assertTrue(texts(row(list, 0)).containsAll(List.of("reza", "نظر 6")));

        // Row 19 is the newest, the long comment, which stays cut until txtCommentMore is tapped.
        View last = row(list, 19);
        assertTrue(((TextView) last.findViewById(R.id.txtCommentText)).getText().toString().endsWith("..."));
        last.findViewById(R.id.txtCommentMore).performClick();
        assertEquals(long_, ((TextView) last.findViewById(R.id.txtCommentText)).getText().toString());

        // Loading older comments adds the five that are left, 1 to 5, at the top. The local
        // article count then follows the server's total of 25.
        row(list, 0).findViewById(R.id.txtPrevCom).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 25);
        assertTrue(texts(row(list, 0)).contains("نظر 1"));
        assertEquals("25", query("select commentCount from homeArticle where id=12"));
    }

    @Test
    public void commentsOpenFromTheFullArticleAndFromACategoryRow() throws Exception {
        server.addUser(REZA, "reza", "pass22", null);
        server.commentBy(REZA, 12, "نظر درباره گرم کردن");
        ActivityHome home = homeSignedIn();
        // Opens the full article from the feed row rather than from its comment icon. The first
        // row of its content list holds the comment count header, and the header's parent view is
        // the tap target.
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.home_main_ll).performClick();
        waitUntil(() -> home.findViewById(R.id.lstContent) != null);
        ListView page = home.findViewById(R.id.lstContent);
        waitUntil(() -> page.getAdapter() != null);
        ((View) row(page, 0).findViewById(R.id.txtCommentsCountHeader).getParent()).performClick();
        assertTrue(texts(row(loaded(home), 0)).contains("نظر درباره گرم کردن"));

        home.findViewById(R.id.menu_home).performClick();
        ListView drawer = home.findViewById(R.id.right_drawer_home);
        // Position 2 of the drawer list is passed both as the clicked position and as the id.
        drawer.performItemClick(row(drawer, 2), 2, 2); // "categories"
        ActivityCategories categories = next(home);
        ExpandableListView groups = categories.findViewById(R.id.list_tags);
        groups.performItemClick(row(groups, 1), 1, 1); // "sport": opens its tags
        groups.performItemClick(row(groups, 1), 1, 1); // again: its articles, 12 first
        ActivityArticle articles = next(categories);
        ListView list = articles.findViewById(R.id.lst_article);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        row(list, 0).findViewById(R.id.rlyCommentArticle).performClick();
        assertTrue(texts(row(loaded(articles), 0)).contains("نظر درباره گرم کردن"));
    }

    @Test
    public void postACommentAndNothingIsSentOffline() throws Exception {
        ActivityHome home = homeSignedIn();
        ListView list = comments(home);
        ((EditText) home.findViewById(R.id.edtComment)).setText("مطلب مفیدی بود");
        home.findViewById(R.id.txtSend).performClick();
        // The server's count for article 12 starts at 0 in this test, so reaching 1 means exactly
        // this one send arrived. settle then lets the page redraw before row 0 is read.
        waitUntil(() -> server.store().commentCount(12) == 1);
        settle();
        assertTrue(texts(row(list, 0)).containsAll(List.of("sara", "مطلب مفیدی بود")));
        // The stored author is the signed-in user's name, not anything taken from the typed text.
        assertEquals("sara", server.store().comments.get(0).username);
        assertEquals("1", query("select commentCount from homeArticle where id=12"));

        // The live NetworkInfo is kept before going offline so the same object can be put back
        // later.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        ((EditText) home.findViewById(R.id.edtComment)).setText("نظر دوم");
        home.findViewById(R.id.txtSend).performClick();
        // Offline, the send is refused on the device: a toast appears, and the request log still
        // holds the single sendComment. The input and send button stay enabled so the same text
        // can be sent again.
        assertEquals(home.getString(R.string.INTERNET_CONNECTION_FAIL), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requestLog().stream().filter(r -> r.endsWith("/sendComment")).count());
        assertTrue(home.findViewById(R.id.edtComment).isEnabled() && home.findViewById(R.id.txtSend).isEnabled());
        shadowOf(cm).setActiveNetworkInfo(network); // the network returns: the same text is sent
        home.findViewById(R.id.txtSend).performClick();
        waitUntil(() -> server.store().comments.size() == 2);
        // The server's store and the local count are each awaited separately, since each changes
        // at its own time.
        waitUntil(() -> "2".equals(query("select commentCount from homeArticle where id=12")));

        home.findViewById(R.id.search_menu).performClick(); // back to the feed
        idleFor(500);
        // Back on the feed, the article's row shows the new count "2", read after a 500 ms idle.
        assertTrue(texts(row(home.findViewById(R.id.home_list), 0)).contains("2"));
    }

    @Test
    public void leavingTheAppWhileACommentIsSentLeavesTheInputUsable() throws Exception {
        ActivityHome home = homeSignedIn();
        comments(home);
        ((EditText) home.findViewById(R.id.edtComment)).setText("مطلب مفیدی بود");
        // The send is issued and the screen is stopped while this thread holds the store's lock,
        // so any answer from the server can only come after the stop. Afterwards the input and
        // send button must be enabled again and no dialog may be left showing.
        synchronized (server.store()) { // the server is still answering when the person leaves
            home.findViewById(R.id.txtSend).performClick();
            stop(home);
        }
        waitUntil(() -> home.findViewById(R.id.txtSend).isEnabled() && home.findViewById(R.id.edtComment).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void turningTheScreenOnTheCommentsPageKeepsTheApp() throws Exception {
        ActivityHome home = homeSignedIn();
        comments(home);
        rotate(home);
        // Rotation creates the page again, so exactly two commentsListNew requests are expected.
        // Afterwards no started activity means the app did not move to another screen.
        waitUntil(() -> server.requestLog().stream().filter(r -> r.endsWith("/commentsListNew")).count() == 2);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deleteOwnCommentAfterConfirming() throws Exception {
        // The user's own comment is added after Reza's, which puts it in row 1.
        server.addUser(REZA, "reza", "pass22", null);
        server.commentBy(REZA, 12, "نظر رضا");
        ActivityHome home = homeSignedIn();
        int mine = server.commentBy(MOBILE, 12, "نظر من");
        ListView list = comments(home);
        View row = row(list, 1);
        // Own comments show the delete icon on imgUserAction, while other users' comments show the
        // report icon, as the next test checks.
        assertTrue(shows(row.findViewById(R.id.imgUserAction), R.drawable.com_delete));
        row.findViewById(R.id.imgUserAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button confirms, the list drops to the single remaining comment. The
        // server keeps the comment with its deleted flag set rather than removing it, and the
        // local count falls to 1.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(server.store().comments.stream().anyMatch(c -> c.id == mine && c.deleted));
        assertEquals(home.getString(R.string.comment_has_been_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("select commentCount from homeArticle where id=12"));
    }

    @Test
    public void reportAnotherUsersCommentAndWithdrawTheReport() throws Exception {
        server.addUser(REZA, "reza", "pass22", null);
        int theirs = server.commentBy(REZA, 12, "نظر رضا");
        ActivityHome home = homeSignedIn();
        ListView list = comments(home);
        View action = row(list, 0).findViewById(R.id.imgUserAction);
        assertTrue(shows(action, R.drawable.com_report));
        action.performClick();
        // The server records the report by user id in the comment's reportedBy set, and the row's
        // icon turns to flagged.
        waitUntil(() -> server.store().comment(theirs).reportedBy.contains(server.user(MOBILE).id));
        settle();
        assertTrue(shows(row(list, 0).findViewById(R.id.imgUserAction), R.drawable.flagged));

        // A second tap on the same icon withdraws the report: reportedBy empties and the icon
        // returns to com_report. The comment itself is not deleted.
        row(list, 0).findViewById(R.id.imgUserAction).performClick();
        waitUntil(() -> server.store().comment(theirs).reportedBy.isEmpty());
        settle();
        assertTrue(shows(row(list, 0).findViewById(R.id.imgUserAction), R.drawable.com_report));
        assertFalse(server.store().comment(theirs).deleted);
    }
}
