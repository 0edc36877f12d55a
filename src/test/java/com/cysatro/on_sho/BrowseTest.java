/*
 * Drives the browsing screens end to end under Robolectric against the test server: the drawer's
 * category list, a category's or tag's articles, search by words and by tag, an author's page and
 * the about page. Helpers open these screens as a user would and read back what they show.
 * firstCategory waits until loading has begun and ended. pull fakes a swipe-down and finishes the
 * spinner's animation. rows and shown walk view trees for text. Tests then check paging,
 * pull-to-refresh, server removals, a failed refresh, rotation and the intents started for links.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.fragments.SearchFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J34-J39, J41: categories, tags, search, an author's page and the about page, from the start. */
public class BrowseTest extends AppTestBase {

    /** Drawer, "categories", first group opened and tapped again: its articles. */
    private static ActivityArticle firstCategory(ActivityHome home) throws Exception {
        // The first tap expands group 0. The second tap on the same position starts the article
        // list activity that next(cats) returns.
        ActivityCategories cats = categories(home);
        ExpandableListView groups = cats.findViewById(R.id.list_tags);
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 0, 0);
        ActivityArticle articles = next(cats);
        SwipeRefreshLayout swipe = articles.findViewById(R.id.activity_article_swipe_refresh_layout);
        // Both conditions are needed. The logged count request shows loading began, and the
        // stopped spinner shows it ended, so callers get a settled list.
        waitUntil(() -> server.requestLog().contains("POST api.example /mobiles/news_new_count2") && !swipe.isRefreshing());
        return articles;
    }

    /** Opens search from the home screen and searches for these words. */
    private static ActivitySearch search(ActivityHome home, String words) throws Exception {
        home.findViewById(R.id.search_menu).performClick();
        ActivitySearch search = next(home);
        ((TextView) search.findViewById(R.id.edtSearch)).setText(words);
        search.findViewById(R.id.imgSearch).performClick();
        return search;
    }

    private static ActivityCategories categories(ActivityHome home) throws Exception {
        ListView drawer = home.findViewById(R.id.right_drawer_home);
        // Position 2 of the drawer is the categories entry. performItemClick takes the child view,
        // its position and its id.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        return next(home);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(ListView list) {
        // setSelection only moves the list. Because no real fling happens, the idle scroll-state
        // callback is sent by hand; the tests count on it to fetch older rows.
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the list down by touch. Robolectric does not end the spinner's animation; that is done as a drawn frame would. */
    private static void pull(SwipeRefreshLayout v) throws Exception {
        // Every event shares the down time t. Event times step 10 ms per move, and the up event
        // comes at t+300.
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty moves of 40 px carry the finger from y=10 to y=810, a downward drag of 800 px in
        // all.
        for (int i = 1; i <= 20; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 810, 0));
        idleFor(500);
        // The spinner circle is taken to be the layout's last child.
        View circle = v.getChildAt(v.getChildCount() - 1);
        // getMethod finds only public methods. setAccessible still lets the call go through when
        // the circle's class itself is not public.
        Method end = circle.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle);
    }

    /** Taps the shown text, or the clickable view that holds it, as a finger would. */
    private static void tap(Activity a, String text) {
        // A one-slot array again, so the lambda can hand back the view it found.
        View[] found = new View[1];
        waitUntil(() -> (found[0] = shown(a.getWindow().getDecorView(), text)) != null);
        View v = found[0];
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the given one. A
     * view that is not visible hides its whole subtree.
     */
    private static View shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The texts of every row of the list, shown or scrolled away. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // getView with a null convert view builds each row afresh, so rows scrolled out of sight
        // are read too. A missing list gives an empty result.
        for (int i = 0; list != null && i < list.getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // Invisible or gone views add nothing, and neither do their children. Texts are added
        // depth-first, so an index such as rows(list).get(2) counts text views, not rows.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static boolean shows(Activity a, String... texts) {
        // All the given texts must be shown somewhere on screen. Order and extra texts do not
        // matter.
        return visibleTexts(a).containsAll(List.of(texts));
    }

    @Test
    public void categoriesScreenListsCategoriesWithTagsAndACategoryOpensItsArticles() throws Exception {
        ActivityCategories cats = categories(homeAsGuest());
        // The three category names shown before any group is expanded.
        assertTrue(shows(cats, "تغذیه", "ورزش", "قلب"));
        ((ExpandableListView) cats.findViewById(R.id.list_tags)).performItemClick(null, 0, 0);
        idleFor(100);
        // Expanding group 0 lists its tags.
        assertTrue(shows(cats, "#ویتامین", "#رژیم غذایی"));
        ((ExpandableListView) cats.findViewById(R.id.list_tags)).performItemClick(null, 0, 0);
        ActivityArticle articles = next(cats);
        // The logged count request shows the new list has started loading.
        waitUntil(() -> server.requestLog().contains("POST api.example /mobiles/news_new_count2"));
        assertTrue(shows(articles, "تغذیه"));
        assertTrue(rows(articles.findViewById(R.id.lst_article)).containsAll(List.of("میان وعده سالم", "آب کافی بنوشید")));
    }

    @Test
    public void favouriteFromACategorysFullArticleKeepsItsAuthor() throws Exception {
        // Favourites need the signed-in run.
        ActivityArticle articles = firstCategory(homeSignedIn());
        row(articles.findViewById(R.id.lst_article), 0).findViewById(R.id.article_main).performClick();
        waitUntil(() -> articles.findViewById(R.id.lstContent) != null && ((ListView) articles.findViewById(R.id.lstContent)).getCount() > 2);
        row(articles.findViewById(R.id.lstContent), 0).findViewById(R.id.txtFavoriteHeader).performClick();
        waitUntil(() -> !query("select id from favorite").isEmpty());
        // id, name and family are joined with spaces. The favourite row for article 11 must keep
        // its author's name.
        assertEquals("11 مریم احمدی", query("select id || ' ' || name || ' ' || family from favorite"));
    }

    @Test
    public void categoryArticlesPageOlderOnesAndRefreshBringsANewOne() throws Exception {
        ActivityArticle articles = firstCategory(homeAsGuest());
        ListView list = articles.findViewById(R.id.lst_article);
        // Two rows at first. Five after reaching the end means the older page added three.
        assertEquals(2, list.getCount());
        scrollToEnd(list);
        waitUntil(() -> list.getCount() == 5);
        assertTrue(rows(list).contains("فواید صبحانه"));

        // The article is published only after the list has loaded, so only a refresh can bring it.
        server.publishArticle("روغن زیتون", "چربی مفید", 1, 501, 12);
        // The list goes back to the top first: SwipeRefreshLayout only starts a pull while its
        // child cannot scroll further up.
        list.setSelection(0);
        idleFor(100);
        pull(articles.findViewById(R.id.activity_article_swipe_refresh_layout));
        waitUntil(() -> list.getCount() == 6);
        // Index 2 of the flattened texts, so this counts text views rather than rows.
        assertEquals("روغن زیتون", rows(list).get(2));
        assertTrue(server.requestLog().contains("POST api.example /mobiles/news_new2"));
    }

    @Test
    public void categoryRefreshLeavesTheHomeFeedsDatesSoHomeStillGetsEveryNewArticle() throws Exception {
        ActivityHome home = homeAsGuest();
        server.publishArticle("دوچرخه سواری", "متن", 2, 502, 21);
        server.publishArticle("روغن زیتون", "چربی مفید", 1, 501, 12);
        // Opening the category while both new articles are on the server brings in the one it
        // holds.
        ActivityArticle articles = firstCategory(home);
        waitUntil(() -> rows(articles.findViewById(R.id.lst_article)).contains("روغن زیتون"));
        articles.findViewById(R.id.imgBack).performClick();
        ListView feed = home.findViewById(R.id.home_list);
        feed.setSelection(0);
        idleFor(100);
        pull(home.findViewById(R.id.activity_main_swipe_refresh_layout));
        // Home must still receive the other category's new article after the category screen
        // refreshed.
        waitUntil(() -> rows(feed).contains("دوچرخه سواری"));
    }

    @Test
    public void categoryRefreshDropsAnArticleTheServerRemoved() throws Exception {
        ActivityArticle articles = firstCategory(homeAsGuest());
        ListView list = articles.findViewById(R.id.lst_article);
        assertTrue(rows(list).contains("آب کافی بنوشید"));
        // Removed on the server after the list has shown it, so only the refresh can notice.
        server.removeArticle(8);
        pull(articles.findViewById(R.id.activity_article_swipe_refresh_layout));
        // One row is left. Its title is the third collected text.
        waitUntil(() -> list.getCount() == 1);
        assertEquals("میان وعده سالم", rows(list).get(2));
        // The toast still reports no new article, since this refresh only took one away.
        assertEquals("مطلب جدیدی وجود ندارد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryRefreshThatFailsStopsItsSpinnerAndALaterOneWorks() throws Exception {
        ActivityArticle articles = firstCategory(homeAsGuest());
        SwipeRefreshLayout swipe = articles.findViewById(R.id.activity_article_swipe_refresh_layout);
        // With the server stopped, the pull must fail and the spinner must still stop.
        server.stop(); // the server cannot be reached
        try {
            pull(swipe);
            waitUntil(() -> !swipe.isRefreshing());
        } finally {
            // Restarted in finally, so a failed wait does not leave the server down.
            server.start();
        }
        server.publishArticle("روغن زیتون", "چربی مفید", 1, 501, 12);
        pull(swipe);
        waitUntil(() -> rows(articles.findViewById(R.id.lst_article)).contains("روغن زیتون"));
    }

    @Test
    public void turningTheScreenKeepsACategorysArticles() throws Exception {
        // rotate returns the recreated activity, and the list must fill again there.
        ActivityArticle articles = rotate(firstCategory(homeAsGuest()));
        waitUntil(() -> rows(articles.findViewById(R.id.lst_article)).contains("آب کافی بنوشید"));
        // A null here means the rotation started no further activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void turningTheScreenOnSearchKeepsTheSearchScreen() throws Exception {
        ActivityHome home = homeAsGuest();
        ActivitySearch search = search(home, "فشار");
        waitUntil(() -> shows(search, "فشار خون بالا"));
        ActivitySearch again = rotate(search);
        idleFor(1000);
        // The pager of the recreated search screen must still be shown.
        assertTrue(again.findViewById(R.id.searchPager).isShown());
    }

    @Test
    public void searchWithoutMatchesSaysSoOnBothPages() throws Exception {
        ActivityHome home = homeAsGuest();
        ActivitySearch search = search(home, "زرافه");
        // One message for the content page and one for the tag page, both on screen.
        waitUntil(() -> shows(search, search.getString(R.string.not_found_any_content), search.getString(R.string.not_found_any_tag)));
    }

    @Test
    public void tagFromTheCategoryListShowsItsArticlesAndPagesOlderOnes() throws Exception {
        // Two extra articles carrying the tag raise the first load to five rows.
        server.publishArticle("رژیم یک", "متن", 1, 501, 12);
        server.publishArticle("رژیم دو", "متن", 1, 501, 12);
        ActivityCategories cats = categories(homeAsGuest());
        ExpandableListView groups = cats.findViewById(R.id.list_tags);
        groups.performItemClick(null, 0, 0);
        idleFor(100);
        // Flat position 2 counts the group header as 0 and "#ویتامین" as 1, so it is "#رژیم
        // غذایی".
        groups.performItemClick(null, 2, 0);
        ActivityArticle tag = next(cats);
        ListView list = tag.findViewById(R.id.lst_article);
        waitUntil(() -> list.getCount() == 5);
        assertTrue(shows(tag, "#رژیم غذایی") && rows(list).contains("رژیم دو"));
        scrollToEnd(list);
        // Reaching the end appends two older articles: 5 becomes 7.
        waitUntil(() -> list.getCount() == 7);
        assertTrue(rows(list).contains("فواید صبحانه"));
    }

    @Test
    public void tagChipOfAFullArticleOpensTheTagsArticles() throws Exception {
        ActivityHome home = homeAsGuest();
        ((ListView) home.findViewById(R.id.home_list)).getChildAt(0).findViewById(R.id.home_main_ll).performClick();
        waitUntil(() -> home.findViewById(R.id.lstContent) != null && ((ListView) home.findViewById(R.id.lstContent)).getCount() > 2);
        ListView body = home.findViewById(R.id.lstContent);
        // Tag chips sit in the last row of the article body, so the list is scrolled there before
        // tapping.
        body.setSelection(body.getCount() - 1);
        idleFor(200);
        tap(home, "#کشش");
        ActivityArticle tag = next(home);
        waitUntil(() -> ((ListView) tag.findViewById(R.id.lst_article)).getCount() == 3);
        assertTrue(shows(tag, "#کشش") && rows(tag.findViewById(R.id.lst_article)).contains("ورزش و خواب"));
    }

    @Test
    public void searchByWordsRefusesOneLetterListsMatchesAndOpensOne() throws Exception {
        ActivityHome home = homeSignedIn();
        home.findViewById(R.id.search_menu).performClick();
        ActivitySearch search = next(home);
        TextView words = search.findViewById(R.id.edtSearch);
        words.setText("ف");
        // A one-letter query only shows a toast.
        search.findViewById(R.id.imgSearch).performClick();
        assertEquals(search.getString(R.string.limit_char_length), ShadowToast.getTextOfLatestToast());
        // A refused query sends no search request at all.
        assertTrue(server.requestLog().stream().noneMatch(r -> r.contains("search_content")));

        words.setText("فشار");
        search.findViewById(R.id.imgSearch).performClick();
        waitUntil(() -> shows(search, "نمک کمتر، قلب سالم تر", "فشار خون بالا"));
        assertTrue(server.requestLog().contains("POST api.example /mobiles/search_content"));
        tap(search, "نمک کمتر، قلب سالم تر");
        waitUntil(() -> rows(search.findViewById(R.id.lstContent)).contains("مصرف زیاد نمک فشار خون را بالا می برد."));
    }

    @Test
    public void tagSearchSecondPageListsMatchingTagsAndOneOpensItsArticles() throws Exception {
        ActivityHome home = homeAsGuest();
        ActivitySearch search = search(home, "فشار");
        waitUntil(() -> shows(search, "#فشار خون"));
        // G.currentFragment is read as the live search fragment to reach its pager.
        ViewPager pages = ((SearchFragment) G.currentFragment).searchPager;
        pages.setCurrentItem(1);
        // The tag page lists the tag, its article count and its category.
        assertTrue(shows(search, "#فشار خون", "3 مطلب", "قلب"));
        tap(search, "#فشار خون");
        ActivityArticle tag = next(search);
        waitUntil(() -> ((ListView) tag.findViewById(R.id.lst_article)).getCount() == 3);
        assertTrue(shows(tag, "#فشار خون") && rows(tag.findViewById(R.id.lst_article)).contains("چربی خون"));
        // The tag's articles are loaded through the count_tag2 request.
        assertTrue(server.requestLog().contains("POST api.example /mobiles/count_tag2"));
    }

    @Test
    public void authorPageShowsBioAndLinksAndPostsWithRefreshAndOlderPosts() throws Exception {
        ActivityHome home = homeAsGuest();
        ((ListView) home.findViewById(R.id.home_list)).getChildAt(0).findViewById(R.id.home_doctor_name).performClick();
        ActivityAuthor author = next(home);
        waitUntil(() -> shows(author, "علی رضایی", "پزشک متخصص قلب و عروق.", "متخصص قلب", "http://example.org/ali", "@ali.rezaei"));
        author.findViewById(R.id.layWeb).performClick();
        // The website link is started wrapped in another intent, as Intent.createChooser does, so
        // the real view intent is read from EXTRA_INTENT.
        Intent web = shadowOf(author).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " http://example.org/ali", web.getAction() + " " + web.getData());
        author.findViewById(R.id.layInsta).performClick();
        Intent insta = shadowOf(author).getNextStartedActivity();
        // The Instagram link is started directly. The handle "@ali.rezaei" turns into an
        // instagram.com/_u/ profile link.
        assertEquals(Intent.ACTION_VIEW + " http://instagram.com/_u/ali.rezaei", insta.getAction() + " " + insta.getData());

        ListView posts = author.findViewById(R.id.lstAuthorPosts);
        // The author's first page holds five posts.
        waitUntil(() -> posts.getCount() == 5);
        scrollToEnd(posts);
        waitUntil(() -> rows(author.findViewById(R.id.lstAuthorPosts)).contains("پیاده روی روزانه"));
        server.publishArticle("ورزش در زمستان", "متن", 2, 502, 21);
        pull(author.findViewById(R.id.activity_author_swipe_refresh_layout));
        waitUntil(() -> rows(author.findViewById(R.id.lstAuthorPosts)).contains("ورزش در زمستان"));
    }

    @Test
    public void turningTheScreenOnAnAuthorsPageShowsTheAuthorAgain() throws Exception {
        ActivityHome home = homeAsGuest();
        ((ListView) home.findViewById(R.id.home_list)).getChildAt(0).findViewById(R.id.home_doctor_name).performClick();
        ActivityAuthor author = next(home);
        waitUntil(() -> shows(author, "علی رضایی"));
        ActivityAuthor again = rotate(author);
        waitUntil(() -> shows(again, "علی رضایی", "پزشک متخصص قلب و عروق."));
        idleFor(1000);
        assertFalse(again.isFinishing());
    }

    @Test
    public void authorsPostsRefreshedWhileOneIsOpenKeepItOpen() throws Exception {
        ActivityHome home = homeAsGuest();
        ((ListView) home.findViewById(R.id.home_list)).getChildAt(0).findViewById(R.id.home_doctor_name).performClick();
        ActivityAuthor author = next(home);
        waitUntil(() -> author.findViewById(R.id.lstAuthorPosts) != null && ((ListView) author.findViewById(R.id.lstAuthorPosts)).getCount() == 5);
        // The refresh and the tap on a post both happen while the store's lock is held.
        synchronized (server.store()) { // the refresh is still on its way when a post is tapped
            pull(author.findViewById(R.id.activity_author_swipe_refresh_layout));
            row(author.findViewById(R.id.lstAuthorPosts), 0).findViewById(R.id.mainSearchLayout).performClick();
            idleFor(500);
        }
        // Waits after the lock is released until the second such request has been logged.
        waitUntil(() -> server.requestLog().stream().filter(r -> r.endsWith("/feeds_author_old2")).count() == 2);
        waitUntil(() -> ((ListView) author.findViewById(R.id.lstContent)).getAdapter() != null);
        idleFor(1000);
        // The opened post must still be shown after the refreshed list arrives.
        assertTrue(author.findViewById(R.id.lstContent).isShown());
    }

    @Test
    public void aboutPageFromTheDrawerShowsItsTextsVersionAndLinks() throws Exception {
        ActivityHome home = homeAsGuest();
        ListView drawer = home.findViewById(R.id.right_drawer_home);
        // Position 5 of the drawer opens the about page.
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        Activity about = next(home);
        // The version label has a trailing space. The two about texts are joined with the platform
        // line separator.
        assertTrue(shows(about, about.getString(R.string.aboutUs), "نسخه 1.0 ", about.getString(R.string.aboutUsPart1)
                + System.getProperty("line.separator") + about.getString(R.string.aboutUsPart2)));
        about.findViewById(R.id.aboutUsEmail).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The support address must be the first recipient.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.aboutUsInstagram).performClick();
        assertEquals("http://instagram.com/_u/sample_account", shadowOf(about).getNextStartedActivity().getDataString());
        // sites and views pair up by index: each of the three images starts a wrapped view intent
        // for its own site.
        String[] sites = {"http://www.operator.example/", "http://partner.example/", "http://developer.example/"};
        int[] views = {R.id.mciImage, R.id.vaslabImage, R.id.aboutUsDeveloperTeam};
        for (int i = 0; i < 3; i++) {
            about.findViewById(views[i]).performClick();
            Intent site = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW + " " + sites[i], site.getAction() + " " + site.getDataString());
        }
    }

    @Test
    public void categoryArticlesTurnedKeepTheirScreenOrReopenItForTheSameCategory() throws Exception {
        ActivityCategories cats = categories(homeAsGuest());
        ExpandableListView groups = cats.findViewById(R.id.list_tags);
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 0, 0);
        Intent open = shadowOf(cats).getNextStartedActivity();
        // Builds the article activity from the exact intent the category screen started, then
        // recreate() stands in for a rotation.
        ActivityArticle turned = Robolectric.buildActivity(ActivityArticle.class, open).setup().recreate().get();
        Intent again = shadowOf(turned).getNextStartedActivity();
        // a screen that cannot be restored closes itself and opens a fresh one: never both at once
        assertEquals(turned.isFinishing(), again != null);
        // If a new screen was opened, it must be for the same category id as the first one.
        assertTrue(again == null || open.getStringExtra("categoryId").equals(again.getStringExtra("categoryId")));
    }
}
