package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cysatro.on_sho.customDialog.DialogSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29 full text, J30 video, J31 like, J32 favourite, J33 share, J40 favourites list. */
public class ArticleTest extends AppTestBase {

    static String title(int id) {
        return server.store().article(id).title;
    }

    /** Taps the feed row at this position and waits for the full article page. */
    static ListView open(ActivityHome home, int position) {
        row(home.findViewById(R.id.home_list), position).findViewById(R.id.home_main_ll).performClick();
        waitUntil(() -> home.findViewById(R.id.lstContent) != null
                && ((ListView) home.findViewById(R.id.lstContent)).getAdapter() != null);
        return home.findViewById(R.id.lstContent);
    }

    static boolean pictureShown(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96;
    }

    @Test
    public void fullArticleShowsHeaderTextImageAndTagsAndOpensOfflineOnceFetched() throws Exception {
        ActivityHome home = homeAsGuest();
        ListView page = open(home, 1); // article 11: a text and a picture, tag 12
        assertEquals(4, page.getAdapter().getCount());
        assertTrue(texts(row(page, 0)).containsAll(java.util.List.of(title(11), "تغذیه", "مریم احمدی")));
        assertEquals(java.util.List.of(server.store().article(11).blocks.get(0).media()), texts(row(page, 1)));
        ImageView picture = row(page, 2).findViewById(R.id.imgPhoto);
        waitUntil(() -> pictureShown(picture));
        assertEquals(java.util.List.of("#رژیم غذایی"), texts(row(page, 3)));
        assertEquals("2", query("select count(*) from fullArticle where articleId=11"));

        home.findViewById(R.id.search_menu).performClick(); // the back icon
        idleFor(500);
        offline();
        page = open(home, 1);
        assertEquals(java.util.List.of(server.store().article(11).blocks.get(0).media()), texts(row(page, 1)));
        assertEquals(1, server.requestLog().stream().filter(r -> r.endsWith("/getFullDescription2")).count());
    }

    @Test
    public void articleRemovedOnTheServerClosesItsPage() throws Exception {
        ActivityHome home = homeSignedIn();
        server.removeArticle(12);
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.home_main_ll).performClick();
        idleFor(100);
        assertTrue(home.findViewById(R.id.lstContent) != null);
        waitUntil(() -> home.getString(R.string.content_has_been_removed).equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        assertTrue(home.findViewById(R.id.lstContent) == null);
        assertEquals("", query("select id from homeArticle where id=12"));
    }

    @Test
    public void videoBlockOpensTheVideoWithActionView() throws Exception {
        ActivityHome home = homeSignedIn();
        ListView list = home.findViewById(R.id.home_list);
        row(list, 4);
        drag(list, -300); // older articles, with article 5 and its video
        waitUntil(() -> list.getAdapter().getCount() == 10);
        ListView page = open(home, 7);
        View video = row(page, 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgScreenShot).getVisibility());
        video.findViewById(R.id.imgPhoto).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/videos/5.mp4", view.getData().toString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void likeFromTheListAndUnlikeFromTheFullArticle() throws Exception {
        ActivityHome home = homeSignedIn();
        View row = row(home.findViewById(R.id.home_list), 0);
        row.findViewById(R.id.txtLikeIcon).performClick();
        waitUntil(() -> server.store().likeCount(12) == 1);
        idleFor(200);
        assertTrue(texts(row).contains("1"));
        assertTrue(shows(row.findViewById(R.id.txtLikeIcon), R.drawable.like_on));
        assertEquals("1,1", query("select myLike from homeArticle where id=12 union all select likeCount from homeArticle where id=12"));

        ListView page = open(home, 0);
        View header = row(page, 0);
        assertTrue(texts(header).contains("1"));
        header.findViewById(R.id.txtLikeHeader).performClick();
        waitUntil(() -> server.store().likeCount(12) == 0);
        idleFor(200);
        header = row(page, 0);
        assertFalse(texts(header).contains("1"));
        assertTrue(shows(header.findViewById(R.id.txtLikeHeader), R.drawable.like_off));
        assertEquals("-1,0", query("select myLike from homeArticle where id=12 union all select likeCount from homeArticle where id=12"));
    }

    @Test
    public void favouriteKeepsAnOfflineCopyAndUnfavouriteTakesItOut() throws Exception {
        ActivityHome home = homeSignedIn();
        View favourite = row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_favorite);
        favourite.performClick();
        waitUntil(() -> home.getString(R.string.addes_to_favorite).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(favourite, R.drawable.favorite_on));
        assertEquals("12", query("select id from favorite"));
        assertEquals("1", query("select favorite from homeArticle where id=12"));
        assertEquals("1", query("select count(*) from fullArticle where articleId=12"));

        favourite = row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_favorite);
        favourite.performClick();
        idleFor(200);
        assertTrue(shows(favourite, R.drawable.favorite_off));
        assertEquals("", query("select id from favorite"));
        assertEquals("0", query("select favorite from homeArticle where id=12"));
    }

    @Test
    public void shareSendsTheTitleAndTheText() throws Exception {
        ActivityHome home = homeAsGuest();
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_share).performClick();
        Intent[] send = new Intent[1];
        waitUntil(() -> (send[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, send[0].getAction());
        String text = send[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(title(12)));
        assertTrue(text.contains(server.store().article(12).blocks.get(0).media()));
    }

    @Test
    public void favouritesListFromTheDrawerOpensOfflineSharesAndRemoves() throws Exception {
        ActivityHome home = homeSignedIn();
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_favorite).performClick();
        waitUntil(() -> home.getString(R.string.addes_to_favorite).equals(ShadowToast.getTextOfLatestToast()));
        home.findViewById(R.id.menu_home).performClick();
        ListView drawer = home.findViewById(R.id.right_drawer_home);
        drawer.performItemClick(row(drawer, 3), 3, 3); // "favourites"
        ActivityFavorite favourites = next(home);
        ListView list = favourites.findViewById(R.id.favorite_list);
        assertTrue(texts(row(list, 0)).contains(title(12)));

        offline();
        list.performItemClick(row(list, 0), 0, 0);
        idleFor(500);
        ListView page = favourites.findViewById(R.id.lstContent);
        assertEquals(java.util.List.of(server.store().article(12).blocks.get(0).media()), texts(row(page, 1)));
        favourites.findViewById(R.id.imgBack).performClick();
        idleFor(500);

        row(list, 0).findViewById(R.id.txt_fav_share_icon).performClick();
        Intent send = shadowOf(favourites).getNextStartedActivity();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(title(12)));

        row(list, 0).findViewById(R.id.favorite_adapter_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals("", query("select id from favorite"));
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.txtEmptyFav).getVisibility());
    }

    @Test
    public void guestTappingLikeFavouriteOrCommentsIsAskedToSignIn() throws Exception {
        ActivityHome home = homeAsGuest();
        for (int id : new int[]{R.id.txtLikeIcon, R.id.img_favorite, R.id.rlyComment}) {
            row(home.findViewById(R.id.home_list), 0).findViewById(id).performClick();
            DialogSignIn prompt = (DialogSignIn) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.dismiss();
        }
        assertEquals(0, server.store().likeCount(12));
        assertFalse(server.requestLog().stream().anyMatch(r -> r.endsWith("/commentsListNew")));
    }
}
