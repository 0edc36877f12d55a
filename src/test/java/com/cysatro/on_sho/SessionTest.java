/*
 * Tests the session life cycle: a login saved in preferences and replayed at the next start, a
 * rejected re-login, the sign-in prompt from the drawer, profile editing, logout, and a guest's
 * home left open while the user signs in elsewhere. startWithStoredSession writes a session,
 * launches the app and runs LoginService by hand, because Robolectric records service starts
 * without running them. db and menu are small helpers for reading the database and tapping drawer
 * rows by position. Results are read back from PreferencesManager, the database and the stub
 * server.
 */
package com.cysatro.on_sho;

import static com.cysatro.on_sho.AccountTest.MOBILE;
import static com.cysatro.on_sho.AccountTest.prefs;
import static com.cysatro.on_sho.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.customDialog.DialogSignIn;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.LoginService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.Store.User;

/** Session jobs: J5 silent re-login, J17 sign-in from the drawer, J20 sign-in prompt, J21 edit profile, J23 logout. */
public class SessionTest extends AppTestBase {

    /** A session a login left earlier; launches the app and runs the service the start starts. */
    static Activity startWithStoredSession(String password) throws Exception {
        // The stored id must be the server's id for this user so that the replayed login matches.
        int id = server.user(MOBILE).id;
        PreferencesManager pm = prefs();
        pm.createLoginSession("1", MOBILE, password, id, "sara", "old@example.org");
        // Marks the session as signed in alongside the stored details.
        pm.setSignIn(true);
        Activity splash = launch();
        Intent service;
        // Takes started services in order, discarding each one until LoginService is reached.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(LoginService.class.getName()));
        // Creates the service and runs one start command with flags 0 and start id 1.
        Robolectric.buildService(LoginService.class, service).create().startCommand(0, 1);
        return splash;
    }

    static DataBaseHandler db() {
        // Uses the handler for the app context and opens it before returning, so callers can query
        // at once.
        DataBaseHandler db = DataBaseHandler.getInstance(G.context);
        db.openDB();
        return db;
    }

    /** Taps a row of the drawer menu. */
    static void menu(Activity a, int id, int row) {
        // The row view is built fresh from the adapter rather than taken from the screen, then
        // clicked with its index as both position and id.
        ListView list = a.findViewById(id);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void nextStartReLogsInSilentlyAndRefreshesProfileSectionsAndCategories() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "old@example.org");
        // The email is changed on the server after the account exists, so seeing it in preferences
        // shows that the re-login fetched the profile.
        server.user(MOBILE).email = "new@example.org";
        Activity splash = startWithStoredSession("secret1");
        waitUntil(() -> "new@example.org".equals(prefs().getEmail()));
        // The re-login also stores three categories and three medical sections.
        assertEquals(3, db().getCategories().size());
        assertEquals(3, db().getMedicals().size());
        // The splash screen then moves on to home.
        assertTrue(next(splash) instanceof ActivityHome);
    }

    @Test
    public void aSectionRenamedOnTheServerIsRenamedAtTheNextStartAndInTheQuestionForm() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "");
        startWithStoredSession("secret1");
        // The first start fills in the sections before one of them is renamed.
        waitUntil(() -> db().getMedicals().size() == 3);
        // The section at index 0, with id 1, gets a new name on the server.
        server.store().sections.set(0, new Store.Section(1, "بیماری های داخلی"));
        startWithStoredSession("secret1");
        // The second start replaces the stored name.
        waitUntil(() -> db().getMedicals().get(0).getName().equals("بیماری های داخلی"));

        ActivityMoshavere m = start(new Intent(RuntimeEnvironment.getApplication(), ActivityMoshavere.class));
        ConsultationTest.giveSexAndAge(m, "165", "60");
        m.findViewById(R.id.txt_new_moshavere).performClick();
        idleFor(200);
        // The question form's first spinner lists the renamed section first.
        assertEquals("بیماری های داخلی", ((MedicalSpinerTo) ((Spinner) m.findViewById(R.id.spiner_first)).getItemAtPosition(0)).getName());
    }

    @Test
    public void reLoginRejectedByTheServerResetsTheSessionToGuest() throws Exception {
        // The server password no longer matches the stored one, so the replay is rejected.
        server.addUser(MOBILE, "sara", "changed", "");
        startWithStoredSession("secret1");
        // The rejection clears the mobile number, drops the logged-in state and restores the guest
        // name.
        waitUntil(() -> prefs().getMobile().isEmpty());
        assertNull(prefs().isLogedIn());
        assertEquals(G.context.getString(R.string.guest), prefs().getUsername());
    }

    @Test
    public void guestFavouritesTapShowsTheSignInPromptAndOkLeadsToTheFirstPage() throws Exception {
        ActivityHome home = AccountTest.tap(AccountTest.firstPage(), R.id.first_page_skip);
        // Drawer row 3 needs an account, so a guest gets the sign-in prompt.
        menu(home, R.id.right_drawer_home, 3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof DialogSignIn && prompt.isShowing());
        prompt.findViewById(R.id.img_check_sign_in_ok).performClick();
        ActivityMyViewPager pager = next(home);
        // OK opens the pager on page index 2 and closes home.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestWhoSignsInFromTheDrawerGetsTheFeedAfreshWithTheirOwnLikes() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "");
        // The user liked article 12 before signing in.
        server.likeBy(MOBILE, 12);
        ActivityHome guest = feedShown(AccountTest.tap(AccountTest.firstPage(), R.id.first_page_skip));
        // As a guest, that like is not shown.
        assertTrue(shows(row(guest.findViewById(R.id.home_list), 0).findViewById(R.id.txtLikeIcon), R.drawable.like_off));
        menu(guest, R.id.right_drawer_home, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_check_sign_in_ok).performClick();
        ActivityMyViewPager pager = next(guest);
        idleFor(500);
        // The pager's login button opens the login form.
        pager.findViewById(R.id.first_page_login).performClick();
        ActivityLogin login = next(pager);
        type(login, R.id.edtMobile, MOBILE);
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.txtlogin).performClick();
        // After signing in, the feed is loaded afresh and now shows the user's like.
        ActivityHome home = feedShown(next(login));
        assertTrue(shows(row(home.findViewById(R.id.home_list), 0).findViewById(R.id.txtLikeIcon), R.drawable.like_on));
        runStarted(LoginService.class); // the user's profile and categories, fetched again
        // Waits until both the categories and the user's profile are stored.
        waitUntil(() -> db().getCategories().size() == 3 && db().getProfile(server.user(MOBILE).id) != null);
    }

    @Test
    public void editProfileChangesUsernameEmailAndPasswordWithTheOldPassword() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "sara@example.org");
        ActivityHome home = AccountTest.login(MOBILE, "secret1");
        menu(home, R.id.right_drawer_home, 4);
        ActivityProfileSetting settings = next(home);
        assertEquals("sara", ((EditText) settings.findViewById(R.id.edtUsername)).getText().toString());
        // A new name, a new email and, once the check box is ticked, a new password.
        type(settings, R.id.edtUsername, "sara2");
        type(settings, R.id.edtEmail, "sara2@example.org");
        settings.findViewById(R.id.chkChangePass).performClick();
        // A wrong old password is refused with a toast.
        type(settings, R.id.edtOldPass, "wrong");
        type(settings, R.id.edtNewPass, "secret2");
        type(settings, R.id.edtRetypeNewPass, "secret2");
        settings.findViewById(R.id.txtAccept).performClick();
        AccountTest.waitForToast(settings, R.string.password_is_not_correct);

        // With the right old password, the screen saves and closes.
        type(settings, R.id.edtOldPass, "secret1");
        settings.findViewById(R.id.txtAccept).performClick();
        waitUntil(settings::isFinishing);
        assertEquals("sara2", prefs().getUsername());
        assertEquals("sara2@example.org", prefs().getEmail());
        assertEquals("secret2", prefs().getPassword());
        User u = server.user(MOBILE);
        // The server also holds all three new values.
        assertEquals("sara2 sara2@example.org secret2", u.username + " " + u.email + " " + u.password);
    }

    @Test
    public void logoutFromTheDrawerClearsLocalDataAndReturnsToThePager() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "");
        ActivityHome home = AccountTest.login(MOBILE, "secret1");
        runStarted(LoginService.class); // the user's data, fetched again after the sign-in refresh
        waitUntil(() -> db().getCategories().size() == 3);
        // For a signed-in user, drawer row 5 is logout.
        menu(home, R.id.right_drawer_home, 5);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the alert logs out.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityMyViewPager pager = next(home);
        // Logout clears the signed-in flag and the stored categories, and opens the pager on page
        // index 2.
        assertFalse(prefs().getSignIn());
        assertEquals(0, db().getCategories().size());
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        pager.findViewById(R.id.first_page_skip).performClick(); // on as a guest: the guest's categories stay
        feedShown(next(pager));
        // Continuing as a guest brings back three categories.
        assertEquals(3, db().getCategories().size());
    }

    @Test
    public void aGuestsHomeLeftUnderASignInStillDoesWhatItsDrawerRowsSay() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "");
        ActivityHome guest = AccountTest.tap(AccountTest.firstPage(), R.id.first_page_skip);
        // Drawer row 2 opens the categories screen.
        menu(guest, R.id.right_drawer_home, 2);
        ActivityCategories cats = next(guest);
        menu(cats, R.id.right_drawer_tags, 4); // "log in"
        ActivityLogin login = next(cats);
        type(login, R.id.edtMobile, MOBILE);
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.txtlogin).performClick();
        // The sign-in ends on its next screen while the guest's home is still open.
        next(login);
        menu(guest, R.id.right_drawer_home, 5); // back on the guest's home: "about us"
        // Row 5 of that home still opens the site page, not logout.
        assertEquals(ActivityShowSitePage.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
