/*
 * Runs every home-feed test twice under Robolectric's parameterized runner, once as a guest and
 * once signed in, against the stub server held by the base class. Each test reaches the home
 * screen, drives the list with drags, pulls and taps, then checks the rows shown, the ids kept in
 * the homeArticle table and the requests the server logged. The mode decides which feed endpoint
 * names are expected. pull fires the refresh spinner's animation end itself, because Robolectric
 * draws no frames.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.storage.DataBaseHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

/** J25 home feed, J26 pull to refresh, J27 older articles, J28 new-contents banner; as guest and signed in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FeedTest extends AppTestBase {
    /**
     * Set once from the run's mode and passed to home(guest), so each test opens the home screen
     * as that kind of user.
     */
    private final boolean guest;
    /**
     * Appended when matching logged requests: for a guest "/mobiles/feeds_old" + two gives
     * "/mobiles/feeds_old2".
     */
    private final String two; // the guest calls end in "2"

    /**
     * The "{0}" pattern names each run after its mode string, so reports read "guest" or "signed
     * in".
     */
    @Parameters(name = "{0}")
    public static List<Object[]> modes() {
        // Two runs; each array holds the single constructor argument.
        return List.of(new Object[]{"guest"}, new Object[]{"signed in"});
    }

    public FeedTest(String mode) {
        // Only the exact string "guest" selects guest mode; any other string runs signed in.
        guest = mode.equals("guest");
        two = guest ? "2" : "";
    }

    /**
     * A pull down on a SwipeRefreshLayout. Robolectric draws no frames, so the end of the widget's
     * spinner animation, on which it calls its refresh listener, is delivered here.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The drag starts the gesture, but the listener waits on the spinner animation, which
        // never ends here without the reflective call below.
        drag(layout, 400);
        // The private field is looked up by name on SwipeRefreshLayout itself; if it is absent,
        // getDeclaredField throws NoSuchFieldException and the test errors.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        // getMethod finds only public methods, here the no-argument onAnimationEnd of the field's
        // declared type or its supertypes; setAccessible on the next line lets invoke succeed even
        // when that type is not public.
        Method end = circle.getType().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(layout));
        // Gives the refresh work started by the listener 100 ms before the caller checks anything.
        idleFor(100);
    }

    @Test
    public void homeFeedShowsTheServersArticlesAndKeepsThemInTheDatabase() throws Exception {
        ActivityHome home = home(guest);
        ListView list = home.findViewById(R.id.home_list);
        // The first page holds five articles.
        assertEquals(5, list.getAdapter().getCount());
        // Newest first: row k shows article 12 - k, so row 0 is article 12 and row 4 is article 8.
        for (int k = 0; k < 5; k++) assertTrue(texts(row(list, k)).contains(title(12 - k)));
        assertEquals("12,11,10,9,8", query("select id from homeArticle order by date desc"));
        // The first load uses the feeds_old call, with the guest suffix in guest mode.
        assertTrue(server.requestLog().contains("POST api.example /mobiles/feeds_old" + two));
        ImageView photo = row(list, 0).findViewById(R.id.home_img_image); // the server's 96x64 picture
        // The picture arrives asynchronously, so the test waits for it instead of checking at
        // once.
        waitUntil(() -> pictureShown(photo));
    }

    @Test
    public void pullToRefreshUpdatesCountsAddsNewArticlesAndDropsRemovedOnes() throws Exception {
        ActivityHome home = home(guest);
        ListView list = home.findViewById(R.id.home_list);
        // A second user likes article 12 and comments on 11, so only the server's counts for those
        // two change.
        server.addUser("09122222222", "reza", "pass22", null);
        server.likeBy("09122222222", 12);
        server.commentBy("09122222222", 11, "نظر رضا");
        // The new article gets id 13, which the id check below relies on.
        server.publishArticle("مطلب تازه", "متن تازه", 1, 501);
        server.removeArticle(10);

        pull(home.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil(() -> texts(row(list, 0)).contains("مطلب تازه"));
        assertTrue(server.requestLog().contains("POST api.example /mobiles/feeds_new" + two));
        // Still five rows: article 13 is added and article 10, removed on the server, is dropped,
        // giving 13,12,11,9,8.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("13,12,11,9,8", query("select id from homeArticle order by date desc"));
        // Row 1 is now article 12 with one like, and row 2 is article 11 with one comment.
        assertTrue(texts(row(list, 1)).contains("1"));
        assertTrue(texts(row(list, 2)).contains("1"));
        assertEquals("1", query("select likeCount from homeArticle where id=12"));
        assertEquals("1", query("select commentCount from homeArticle where id=11"));
    }

    @Test
    public void turningTheScreenKeepsTheFeedWithoutStartingTheHomeScreenAgain() throws Exception {
        ActivityHome home = rotate(home(guest));
        // Idles a full second so that any start the rotation might queue has time to happen.
        idleFor(1000);
        // Null means no activity start is pending, so the rotated screen kept its feed rather than
        // launching home again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(texts(row(home.findViewById(R.id.home_list), 0)).contains(title(12)));
    }

    @Test
    public void pullingAnEmptyFeedAgainLeavesOnePollForNewArticles() throws Exception {
        // Removing ids 1 to 12 empties the server's feed.
        for (int id = 1; id <= 12; id++) server.removeArticle(id);
        server.addUser(MOBILE, "sara", PASSWORD, null);
        // The thread from before sign-in is kept so the wait below can tell when the home screen
        // has started its own.
        Thread before = G.newCounterThread;
        ActivityHome home = guest ? AccountTest.tap(AccountTest.firstPage(), R.id.first_page_skip) : AccountTest.login(MOBILE, PASSWORD);
        waitUntil(() -> G.newCounterThread != null && G.newCounterThread != before);
        Thread first = G.newCounterThread;
        // Pulls the layout shown for an empty feed, which is a different view from the list's
        // layout.
        pullToRefresh(home.findViewById(R.id.activity_main_swipe_refresh_layout_empty));
        // The pull must both replace the thread and let the first one end, so two pollers never
        // run side by side.
        waitUntil(() -> G.newCounterThread != first);
        waitUntil(() -> !first.isAlive());
    }

    @Test
    public void eachAuthorKeepsTheExpertiseTheServerLastGave() throws Exception {
        ActivityHome home = home(guest);
        DataBaseHandler db = DataBaseHandler.getInstance(home);
        db.openDB();
        assertEquals("کارشناس تغذیه", db.getAuthorInfo(501).getExpertise());
        // The store is edited while holding its monitor, so the edit does not interleave with code
        // that locks the same store.
        synchronized (server.store()) {
            server.store().author(501).jobTitle = "متخصص قلب"; // the expertise author 502 already has
        }
        // A new article by author 501 carries the changed title to the app on the next pull.
        server.publishArticle("مطلب تازه", "متن تازه", 1, 501);
        pull(home.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil(() -> "متخصص قلب".equals(db.getAuthorInfo(501).getExpertise()));
        // Author 502 keeps its own value even though both authors now share the same text.
        assertEquals("متخصص قلب", db.getAuthorInfo(502).getExpertise());
        db.closeDB();
    }

    @Test
    public void scrollingToTheEndLoadsOlderArticles() throws Exception {
        ActivityHome home = home(guest);
        ListView list = home.findViewById(R.id.home_list);
        // Fetches the last row of the first page before the drag.
        row(list, 4);
        // A negative drag moves up past the end of the list, which asks for the next page.
        drag(list, -300);
        // The second page adds five more, giving ten.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // Row 9 is article 3, the oldest of ids 12 down to 3.
        assertTrue(texts(row(list, 9)).contains(title(3)));
        assertEquals("12,11,10,9,8,7,6,5,4,3", query("select id from homeArticle order by date desc"));
    }

    @Test
    public void newContentsBannerShowsNewerArticlesAndTappingItLoadsThem() throws Exception {
        home(guest);
        // Published after the first load, so the feed on the device lacks it.
        server.publishArticle("مطلب تازه", "متن تازه", 1, 501);
        // the app is opened again: a guest skips once more, a signed-in user lands at home
        ActivityHome home = guest ? homeAsGuest() : feedShown(next(launch()));
        View banner = home.findViewById(R.id.layNewContents);
        // The banner becomes visible some time after the screen opens, so the test waits for it.
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        TextView text = home.findViewById(R.id.txtNewContents);
        // One new article gives the text "1 " followed by the new_contents_exist string.
        assertEquals("1 " + home.getString(R.string.new_contents_exist), text.getText().toString());

        // Tapping the text loads the newer articles with the feeds_new call.
        text.performClick();
        ListView list = home.findViewById(R.id.home_list);
        waitUntil(() -> texts(row(list, 0)).contains("مطلب تازه"));
        assertTrue(server.requestLog().contains("POST api.example /mobiles/feeds_new" + two));
    }
}
