/*
 * Runs each article-screen test twice under Robolectric, once as a guest and once signed in,
 * against the test server and the app's local database. Each test starts from the home screen,
 * opens an article and checks what the page shows, what is stored, and which requests or intents
 * follow. Covered are reopening offline, rotation, an article removed on the server, a video
 * block's view intent and the share intent. The mode only selects how home(...) starts and which
 * request name the log check expects.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J29 full text, J30 video, J33 share; as guest and signed in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ArticleTest extends AppTestBase {
    /**
     * Set once by the constructor. True selects the guest run.
     */
    private final boolean guest;

    /**
     * The "{0}" pattern names each run after its mode string, so reports read "guest" and "signed
     * in".
     */
    @Parameters(name = "{0}")
    public static List<Object[]> modes() {
        return List.of(new Object[]{"guest"}, new Object[]{"signed in"});
    }

    public ArticleTest(String mode) {
        // Any mode string other than exactly "guest" counts as signed in.
        guest = mode.equals("guest");
    }

    @Test
    public void fullArticleShowsHeaderTextImageAndTagsAndOpensOfflineOnceFetched() throws Exception {
        ActivityHome home = home(guest);
        ListView page = open(home, 1); // article 11: a text and a picture, tag 12
        // Four rows in order: header, text block, picture and tags. The row indices below rely on
        // this order.
        assertEquals(4, page.getAdapter().getCount());
        assertTrue(texts(row(page, 0)).containsAll(List.of(title(11), "تغذیه", "مریم احمدی")));
        assertEquals(List.of(server.store().article(11).blocks.get(0).media()), texts(row(page, 1)));
        ImageView picture = row(page, 2).findViewById(R.id.imgPhoto);
        waitUntil(() -> pictureShown(picture));
        assertEquals(List.of("#رژیم غذایی"), texts(row(page, 3)));
        // The count comes back as text. "2" means both blocks of article 11 were saved locally.
        assertEquals("2", query("select count(*) from fullArticle where articleId=11"));

        home.findViewById(R.id.search_menu).performClick(); // the back icon
        idleFor(500);
        // Reopening after going offline can only be served from the rows saved by the first visit.
        offline();
        page = open(home, 1);
        assertEquals(List.of(server.store().article(11).blocks.get(0).media()), texts(row(page, 1)));
        // One full-text request across both visits shows the second came from the database. The
        // guest run expects the name ending in "2"; the signed-in run expects the one without.
        assertEquals(1, server.requestLog().stream().filter(r -> r.endsWith("/getFullDescription" + (guest ? "2" : ""))).count());
    }

    @Test
    public void turningTheScreenOnAFullArticleKeepsTheApp() throws Exception {
        ActivityHome home = home(guest);
        open(home, 1);
        rotate(home);
        idleFor(1000);
        // A null here means the rotation started no further activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void articleRemovedOnTheServerClosesItsPage() throws Exception {
        ActivityHome home = home(guest);
        // Article 12 is removed before its row, the first on the home list, is opened, so its
        // fetch finds it gone.
        server.removeArticle(12);
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.home_main_ll).performClick();
        idleFor(100);
        // The page opens first and only closes after the removal toast.
        assertTrue(home.findViewById(R.id.lstContent) != null);
        waitUntil(() -> home.getString(R.string.content_has_been_removed).equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        assertTrue(home.findViewById(R.id.lstContent) == null);
        // An empty result means the article's row was also deleted from the local home table.
        assertEquals("", query("select id from homeArticle where id=12"));
    }

    @Test
    public void videoBlockOpensTheVideoWithActionView() throws Exception {
        ActivityHome home = home(guest);
        ListView list = home.findViewById(R.id.home_list);
        row(list, 4);
        drag(list, -300); // older articles, with article 5 and its video
        // Ten rows once the older page has been appended.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        ListView page = open(home, 7);
        View video = row(page, 2);
        // A visible screenshot view marks row 2 as a video block.
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgScreenShot).getVisibility());
        video.findViewById(R.id.imgPhoto).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://api.example/videos/5.mp4", view.getData().toString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void shareSendsTheTitleAndTheText() throws Exception {
        ActivityHome home = home(guest);
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_share).performClick();
        // A one-slot array lets the lambda keep the intent it found, because a captured local must
        // be effectively final.
        Intent[] send = new Intent[1];
        waitUntil(() -> (send[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, send[0].getAction());
        String text = send[0].getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the title and also carries the text of the first block.
        assertTrue(text.startsWith(title(12)));
        assertTrue(text.contains(server.store().article(12).blocks.get(0).media()));
    }
}
