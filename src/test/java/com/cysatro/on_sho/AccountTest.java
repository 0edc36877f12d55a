/*
 * Drives the account screens end to end in Robolectric against the stub server. Each test reaches
 * the intro pager's last page through firstPage, taps a button with tap, fills fields with type
 * and follows the screens with next. It then checks the server's users and SMS, the latest toast
 * and the stored preferences. Every test starts from the launcher activity, so the real path
 * through the screens is exercised each time.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cysatro.on_sho.fragments.FragmentFirstPage;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Account jobs: J12 guest, J13-J15 sign-up by SMS code, J16 web sign-up, J17 login, J18 password reset. */
public class AccountTest extends AppTestBase {
    /**
     * Hides AppTestBase's MOBILE inside this class; every server lookup here uses this number.
     */
    static final String MOBILE = "09121234567";

    /** Launches the app and pages to the intro pager's last page, FragmentFirstPage. */
    static FragmentFirstPage firstPage() throws Exception {
        // next waits until the launched activity starts another one, the intro pager, and starts
        // it.
        ActivityMyViewPager pager = next(launch());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 is the pager's last page; idling lets the page change run and its fragment attach
        // before the search below.
        idleFor(500);
        // The fragment list also holds the other pages, so it is searched by type; get() fails the
        // test if the page never attached.
        return (FragmentFirstPage) pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentFirstPage).findFirst().get();
    }

    /** Taps a view of the first page and returns the screen it opens. */
    static <T extends Activity> T tap(FragmentFirstPage first, int id) throws Exception {
        // The click starts an activity only as an intent; next waits for that intent and starts
        // the screen.
        first.getView().findViewById(id).performClick();
        return next(first.getActivity());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls because the toast appears only after the request finishes on its worker thread and
     * posts back to the main looper.
     */
    static void waitForToast(Activity a, int string) {
        waitUntil(() -> a.getString(string).equals(ShadowToast.getTextOfLatestToast()));
    }

    static PreferencesManager prefs() {
        return new PreferencesManager(RuntimeEnvironment.getApplication());
    }

    /** Logs in from the first page with mobile and password; returns the home screen. */
    static ActivityHome login(String mobile, String password) throws Exception {
        ActivityLogin login = tap(firstPage(), R.id.first_page_login);
        type(login, R.id.edtMobile, mobile);
        type(login, R.id.edtPassword, password);
        // next waits for the home screen, so login returns only after the server accepted the
        // credentials.
        login.findViewById(R.id.txtlogin).performClick();
        return next(login);
    }

    @Test
    public void guestSkipLoadsCategoriesAndOpensHome() throws Exception {
        FragmentFirstPage first = firstPage();
        Activity home = tap(first, R.id.first_page_skip);
        assertTrue(home instanceof ActivityHome);
        assertFalse(prefs().getSignIn());
        // Checked without waiting, so the three categories must already be stored by the time home
        // has been started.
        DataBaseHandler db = DataBaseHandler.getInstance(home);
        db.openDB();
        assertEquals(3, db.getCategories().size());
    }

    @Test
    public void leavingWhileCategoriesOrTheFirstFeedsLoadClosesTheWaitDialog() throws Exception {
        FragmentFirstPage first = firstPage();
        // The click and the stop both happen while the store's lock is held.
        synchronized (server.store()) { // the server is still answering when the person leaves
            first.getView().findViewById(R.id.first_page_skip).performClick();
            stop(first.getActivity());
        }
        // The wait dialog must close even though its screen stopped before the request ended.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The same check again one step later: home is started from a new skip, then stopped while
        // loading its first feeds.
        Activity pager = firstPage().getActivity();
        pager.findViewById(R.id.first_page_skip).performClick();
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] home = new Intent[1];
        // Unlike next, this only waits for the intent, so home can be started and stopped inside
        // the lock.
        waitUntil(() -> (home[0] = shadowOf(pager).getNextStartedActivity()) != null);
        synchronized (server.store()) {
            stop(start(home[0]));
        }
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signUpWithTheSmsCodeLogsInAndOpensHome() throws Exception {
        ActivitySignUpFirst step1 = tap(firstPage(), R.id.first_page_signup);
        type(step1, R.id.edtUserMobile, MOBILE);
        step1.findViewById(R.id.txtAcceptSignUp).performClick();
        ActivitySignUpSecond step2 = next(step1);
        type(step2, R.id.edtUsernameSignUp, "نگار");
        type(step2, R.id.edt_signup_second_mail, "negar@example.org");
        type(step2, R.id.edt_signup_second_password, "secret1");
        type(step2, R.id.edt_signup_second_retype_password, "secret1");

        // a wrong code typed by hand: the server's error shows, no account
        type(step2, R.id.edtCode, "00000");
        step2.findViewById(R.id.txtAcceptCode).performClick();
        waitForToast(step2, R.string.error_5);
        assertNull(server.user(MOBILE));
        assertFalse(step2.isFinishing());

        // the phone network delivers the server's SMS to the manifest's receiver, which fills the code
        Store.Sms sms = server.lastSms(MOBILE);
        // Shaped like the platform's incoming-SMS broadcast: "pdus" holds the raw PDUs, and
        // "format" names how they are encoded.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(sms.from(), sms.text())}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        // Gives the main looper time to deliver the broadcast so the receiver fills the field
        // before it is read.
        idleFor(100);
        // The field must hold the server's code, proving the receiver pulled it from the SMS text.
        assertEquals(server.lastSmsCode(MOBILE), ((EditText) step2.findViewById(R.id.edtCode)).getText().toString());

        step2.findViewById(R.id.txtAcceptCode).performClick();
        assertTrue(next(step2) instanceof ActivityHome);
        assertTrue(prefs().getSignIn());
        // isLogedIn holds the string "1", while getSignIn holds a boolean.
        assertEquals("1", prefs().isLogedIn());
        assertEquals(server.user(MOBILE).id, prefs().getProfileId());
        assertEquals("نگار", server.user(MOBILE).username);
    }

    @Test
    public void signUpRefusesATakenMobileAndATakenUsername() throws Exception {
        // One user holds both the mobile and the username. The mobile is refused at step 1, then a
        // fresh mobile with the taken username is refused at step 2.
        server.addUser(MOBILE, "sara", "secret1", "");
        ActivitySignUpFirst step1 = tap(firstPage(), R.id.first_page_signup);
        type(step1, R.id.edtUserMobile, MOBILE);
        step1.findViewById(R.id.txtAcceptSignUp).performClick();
        waitForToast(step1, R.string.error_3);
        assertFalse(step1.isFinishing());

        type(step1, R.id.edtUserMobile, "09127654321");
        step1.findViewById(R.id.txtAcceptSignUp).performClick();
        ActivitySignUpSecond step2 = next(step1);
        // Here the code comes straight from the server, without the SMS receiver.
        type(step2, R.id.edtCode, server.lastSmsCode("09127654321"));
        type(step2, R.id.edtUsernameSignUp, "sara");
        type(step2, R.id.edt_signup_second_password, "secret2");
        type(step2, R.id.edt_signup_second_retype_password, "secret2");
        step2.findViewById(R.id.txtAcceptCode).performClick();
        waitForToast(step2, R.string.reserved_username);
        assertNull(server.user("09127654321"));
    }

    /** An SMS-DELIVER PDU (GSM 03.40) from a numeric sender, text in UCS-2. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0); // no service centre
        o.write(0x04);
        // The sender length counts digits, not bytes: 11 for the test number.
        o.write(from.length());
        o.write(0x81);
        // Digits go as swapped pairs, with F padding an odd count. "09121234567" becomes
        // "09121234567F"; its first pair "09" is written as 0x90 and its last pair "7F" as 0xF7.
        String d = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < d.length(); i += 2)
            o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        o.write(0);
        o.write(0x08); // UCS-2
        o.writeBytes(new byte[] {0x42, 0x30, 0x10, 0, 0, 0, 0}); // 2024-03-01
        // The length byte is the UTF-16 byte count, two per character, so a 20-character text
        // writes 40; it fits one byte for texts of up to 127 characters.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        o.write(ud.length);
        o.writeBytes(ud);
        return o.toByteArray();
    }

    @Test
    public void enterCodeResumesAnInterruptedSignUp() throws Exception {
        ActivitySignUpFirst step1 = tap(firstPage(), R.id.first_page_signup);
        type(step1, R.id.edtUserMobile, MOBILE);
        step1.findViewById(R.id.txtAcceptSignUp).performClick();
        // Going back from step 2 leaves the sign-up unfinished with the code already sent.
        next(step1).onBackPressed();

        FragmentFirstPage first = firstPage();
        // Once a sign-up is pending, the first page offers the enter-code link that reopens step
        // 2.
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.txtEnterCode).getVisibility());
        ActivitySignUpSecond step2 = tap(first, R.id.txtEnterCode);
        type(step2, R.id.edtCode, server.lastSmsCode(MOBILE));
        type(step2, R.id.edtUsernameSignUp, "negar");
        type(step2, R.id.edt_signup_second_password, "secret1");
        type(step2, R.id.edt_signup_second_retype_password, "secret1");
        step2.findViewById(R.id.txtAcceptCode).performClick();
        assertTrue(next(step2) instanceof ActivityHome);
        assertEquals("negar", server.user(MOBILE).username);
    }

    @Test
    public void webSignUpClosesWhenThePageReachesTheAccount() throws Exception {
        ActivityLogin login = tap(firstPage(), R.id.first_page_login);
        login.findViewById(R.id.txtRegister).performClick();
        ActivityWebviewRegister web = next(login);
        WebView view = web.findViewById(R.id.webviewRegister);
        assertEquals("https://health.partner.example/users/pre_registration", shadowOf(view).getLastLoadedUrl());
        // The page-finished callback is called directly: the pre-registration page keeps the
        // screen open, and only the account page closes it.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://health.partner.example/users/pre_registration");
        assertFalse(web.isFinishing());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://health.partner.example/users/account");
        assertTrue(web.isFinishing());
    }

    @Test
    public void loginWithMobileAndPasswordOpensHomeAndAWrongPasswordShowsTheError() throws Exception {
        int id = server.addUser(MOBILE, "sara", "secret1", "sara@example.org");
        ActivityLogin login = tap(firstPage(), R.id.first_page_login);
        type(login, R.id.edtMobile, MOBILE);
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.txtlogin).performClick();
        waitForToast(login, R.string.wrong_mobile_or_pass);
        // A refused login stores nothing, so isLogedIn is still null.
        assertNull(prefs().isLogedIn());

        // The same screen is reused after the error, so retrying must work without reopening it.
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.txtlogin).performClick();
        assertTrue(next(login) instanceof ActivityHome);
        assertTrue(prefs().getSignIn());
        assertEquals(id, prefs().getProfileId());
        assertEquals("sara", prefs().getUsername());
    }

    @Test
    public void loginHelpOpensTheIntroSlides() throws Exception {
        ActivityLogin login = tap(firstPage(), R.id.first_page_login);
        login.findViewById(R.id.swipe_help).performClick();
        ActivityMyViewPager pager = next(login);
        // Help opens the pager at item 1, not at its last page.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void passwordResetSendsANewPasswordAndAnUnknownMobileShowsTheError() throws Exception {
        server.addUser(MOBILE, "sara", "secret1", "");
        ActivityLogin login = tap(firstPage(), R.id.first_page_login);
        login.findViewById(R.id.txt_forgot_password).performClick();
        ActivityResetPass reset = next(login);
        type(reset, R.id.edtResetPass, "09120000000");
        reset.findViewById(R.id.txtAcceptReset).performClick();
        waitForToast(reset, R.string.error_mobile_not_found);

        type(reset, R.id.edtResetPass, MOBILE);
        reset.findViewById(R.id.txtAcceptReset).performClick();
        waitUntil(reset::isFinishing);
        // The new password reaches the user only by SMS, so it must appear in the text and differ
        // from the old one.
        assertTrue(server.lastSms(MOBILE).text().contains(server.user(MOBILE).password));
        assertFalse(server.user(MOBILE).password.equals("secret1"));
    }
}
