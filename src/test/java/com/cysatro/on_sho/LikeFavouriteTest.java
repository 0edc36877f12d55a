/*
 * Tests liking, favouriting and the favourites screen from the home feed, where article 12 is the
 * first row. After each tap, the signed-in tests check the stub server's like count, the row icons
 * and the homeArticle, favorite and fullArticle tables. The last two tests show that a guest's
 * taps only bring up the sign-in dialog, and that a like or comments tap on an article removed
 * from the server drops it locally.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cysatro.on_sho.customDialog.DialogSignIn;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31 like, J32 favourite, J40 favourites list (signed in), and what a guest or a removed article gets. */
public class LikeFavouriteTest extends AppTestBase {

    @Test
    public void likeFromTheListAndUnlikeFromTheFullArticle() throws Exception {
        ActivityHome home = homeSignedIn();
        View row = row(home.findViewById(R.id.home_list), 0);
        row.findViewById(R.id.txtLikeIcon).performClick();
        // The server count changes first; settle then lets the row redraw before it is checked.
        waitUntil(() -> server.store().likeCount(12) == 1);
        settle();
        assertTrue(texts(row).contains("1"));
        assertTrue(shows(row.findViewById(R.id.txtLikeIcon), R.drawable.like_on));
        // myLike and likeCount are joined with a comma: 1 means liked, and the count is 1.
        assertEquals("1,1", query("select myLike || ',' || likeCount from homeArticle where id=12"));

        // Opens article 0 from home; row 0 of its list is the header, which has its own like
        // control.
        ListView page = open(home, 0);
        View header = row(page, 0);
        assertTrue(texts(header).contains("1"));
        // Unliking from the full article must update the same database row that the list uses.
        header.findViewById(R.id.txtLikeHeader).performClick();
        waitUntil(() -> server.store().likeCount(12) == 0);
        settle();
        // The header is fetched again so that the checks read the redrawn view.
        header = row(page, 0);
        assertFalse(texts(header).contains("1"));
        assertTrue(shows(header.findViewById(R.id.txtLikeHeader), R.drawable.like_off));
        // An unlike stores myLike as -1, not 0, while the count drops back to 0.
        assertEquals("-1,0", query("select myLike || ',' || likeCount from homeArticle where id=12"));
    }

    @Test
    public void favouriteKeepsAnOfflineCopyAndUnfavouriteTakesItOut() throws Exception {
        ActivityHome home = homeSignedIn();
        View favourite = row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_favorite);
        favourite.performClick();
        // Waits for the added-to-favourites toast before checking the icon and tables.
        waitUntil(() -> home.getString(R.string.addes_to_favorite).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(favourite, R.drawable.favorite_on));
        // The favourite is stored in three places: the favorite table, the homeArticle flag and a
        // fullArticle copy for offline reading.
        assertEquals("12", query("select id from favorite"));
        assertEquals("1", query("select favorite from homeArticle where id=12"));
        assertEquals("1", query("select count(*) from fullArticle where articleId=12"));

        // The icon view is fetched again because the list may redraw the row after the first tap.
        favourite = row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_favorite);
        favourite.performClick();
        // Unfavouriting has no toast to wait for, so the test idles briefly before checking.
        idleFor(200);
        assertTrue(shows(favourite, R.drawable.favorite_off));
        // Removing the favourite empties the favorite table and clears the flag.
        assertEquals("", query("select id from favorite"));
        assertEquals("0", query("select favorite from homeArticle where id=12"));
    }

    @Test
    public void favouritesListFromTheDrawerOpensOfflineSharesAndRemoves() throws Exception {
        ActivityHome home = homeSignedIn();
        row(home.findViewById(R.id.home_list), 0).findViewById(R.id.img_favorite).performClick();
        waitUntil(() -> home.getString(R.string.addes_to_favorite).equals(ShadowToast.getTextOfLatestToast()));
        // Opens the drawer menu.
        home.findViewById(R.id.menu_home).performClick();
        ListView drawer = home.findViewById(R.id.right_drawer_home);
        drawer.performItemClick(row(drawer, 3), 3, 3); // "favourites"
        ActivityFavorite favourites = next(home);
        ListView list = favourites.findViewById(R.id.favorite_list);
        assertTrue(texts(row(list, 0)).contains(title(12)));

        // Cuts the network so that the page can only come from the fullArticle copy.
        offline();
        list.performItemClick(row(list, 0), 0, 0);
        idleFor(500);
        ListView page = favourites.findViewById(R.id.lstContent);
        // Row 1 of the article page shows the media text of the article's first block.
        assertEquals(List.of(server.store().article(12).blocks.get(0).media()), texts(row(page, 1)));
        favourites.findViewById(R.id.imgBack).performClick();
        idleFor(500);

        row(list, 0).findViewById(R.id.txt_fav_share_icon).performClick();
        // Share starts a send intent whose text begins with the title.
        Intent send = shadowOf(favourites).getNextStartedActivity();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(title(12)));

        row(list, 0).findViewById(R.id.favorite_adapter_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals("", query("select id from favorite"));
        // With no favourites left, the empty label appears.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.txtEmptyFav).getVisibility());
    }

    @Test
    public void guestTappingLikeFavouriteOrCommentsIsAskedToSignIn() throws Exception {
        ActivityHome home = homeAsGuest();
        // Like, favourite and comments are tapped in turn on the first row.
        for (int id : new int[]{R.id.txtLikeIcon, R.id.img_favorite, R.id.rlyComment}) {
            row(home.findViewById(R.id.home_list), 0).findViewById(id).performClick();
            // Each tap must show the sign-in dialog; it is dismissed so that the next tap's dialog
            // becomes the latest one.
            DialogSignIn prompt = (DialogSignIn) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.dismiss();
        }
        // None of the taps reached the server: no like was counted and no comments list was
        // fetched.
        assertEquals(0, server.store().likeCount(12));
        assertFalse(server.requestLog().stream().anyMatch(r -> r.endsWith("/commentsListNew")));
    }

    @Test
    public void likeOrCommentsOnAnArticleRemovedOnTheServerDropIt() throws Exception {
        ActivityHome home = homeSignedIn();
        ListView list = home.findViewById(R.id.home_list);
        // The articles in both of the first two rows are gone from the server.
        server.removeArticle(12);
        server.removeArticle(11);
        row(list, 0).findViewById(R.id.txtLikeIcon).performClick();
        // The like's reply makes the app drop article 12 from the list and from the table.
        waitUntil(() -> !texts(row(list, 0)).contains(title(12)));
        assertEquals("", query("select id from homeArticle where id=12"));

        ShadowToast.reset(); // the like above showed the same toast
        row(list, 0).findViewById(R.id.rlyComment).performClick(); // article 11
        waitUntil(() -> home.getString(R.string.content_has_been_removed).equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        // The comments screen never opened, so its list is not found.
        assertTrue(home.findViewById(R.id.lstComments) == null);
        assertEquals("", query("select id from homeArticle where id=11"));
    }
}
