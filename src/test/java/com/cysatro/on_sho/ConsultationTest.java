/*
 * Tests the consultation screen ActivityMoshavere against the stub server, from the question list
 * through the question form to a thread with a doctor. Each test seeds consultations, answers,
 * documents or sections in the server's store and signs in with the user added before every test.
 * It then drives the screen and checks rows, toasts and fragments on the device, the server's
 * store, and local SQLite tables read through rows. giveSexAndAge fills the sex-and-age dialog
 * that a first new question needs, once the list has made its first consultation_list request;
 * later taps on new consultation go straight to the form. Edits made directly to the server's
 * store are done inside synchronized blocks on the store object.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.fragments.MoshavereDialog;
import com.cysatro.on_sho.fragments.MoshavereFragmentSecond;
import com.cysatro.on_sho.pushnotification.NotificationsService;
import com.cysatro.on_sho.storage.DataBaseHandler;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J54 to J57: consultation with doctors in ActivityMoshavere. */
public class ConsultationTest extends AppTestBase {
    static final String MOBILE = "09121112233", PASS = "secret1";

    @Before
    public void addUser() {
        server.addUser(MOBILE, "sara", PASS, "sara@example.org");
    }

    /** Signs in and opens consultation with the intent of the app's "doctor answered" notification. */
    private ActivityMoshavere openConsultation() throws Exception {
        // Signs in first so the consultation screen starts with a session; the plain intent
        // carries no extras.
        signIn(MOBILE, PASS);
        return start(new Intent(RuntimeEnvironment.getApplication(), ActivityMoshavere.class));
    }

    /** Taps "new consultation" and answers DialogSexAndAge: woman, birth year tenth in the list, height, weight. */
    static Dialog giveSexAndAge(Activity consult, String height, String weight) {
        // Waits for the list's first consultation_list request, and settle lets its reply be
        // handled before new consultation is tapped.
        waitUntil(() -> server.requestLog().contains("POST api.example /mobiles/consultation_list"));
        settle();
        consult.findViewById(R.id.txt_new_moshavere).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.img_check_sex_age).performClick(); // shows the form
        ((Spinner) d.findViewById(R.id.spn_sex_check_sex_age)).setSelection(1);
        ((Spinner) d.findViewById(R.id.spn_Age_check_sex_age)).setSelection(10);
        ((EditText) d.findViewById(R.id.edt_height_check_sex_age)).setText(height);
        ((EditText) d.findViewById(R.id.edt_weight_check_sex_age)).setText(weight);
        // The second tap on the same image submits the form, filled with sex position 1, year
        // position 10 and the given height and weight. The dialog closing shows the form was
        // accepted. The dialog is returned so callers can read the year spinner's chosen item.
        d.findViewById(R.id.img_check_sex_age).performClick();
        waitUntil(() -> !d.isShowing());
        settle(); // the answers are stored locally too
        return d;
    }

    private static String rows(String sql) {
        // Reads through the app's own DataBaseHandler instance, opened first, so the test sees
        // what the app wrote.
        DataBaseHandler db = DataBaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        StringBuilder s = new StringBuilder(); // rows as "a,b;"
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Each row becomes its columns joined by commas and ended by ';'. For example,
                // sex, height and weight of f, 165 and 60 give "f,165,60;", and no rows give "". A
                // NULL column appears as the text "null", because that is how a null String is
                // appended.
                for (int k = 0; k < c.getColumnCount(); k++) s.append(k == 0 ? "" : ",").append(c.getString(k));
                s.append(';');
            }
        }
        return s.toString();
    }

    private static View row(ActivityMoshavere m, int position) {
        ListView list = m.findViewById(R.id.moshavere_first_page_list);
        // Builds the row from the adapter with no view to reuse, so it works for any position,
        // shown on screen or not.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void answeredQuestionArrivesByNotificationListShowsStateSwipeReloadsAndRowOpensThreadMarkingItRead() throws Exception {
        // The question is asked in section 3 so the row's title can be checked against that
        // section's name. One doctor answer makes the answer count 1.
        int id = server.askConsultation(MOBILE, 3, "فشار خونم بالاست");
        server.doctorAnswers(id, "نمک را کم کنید");
        signIn(MOBILE, PASS);
        // Runs the notification service once after sign-in; it is expected to post a notification
        // for the answered question.
        Robolectric.buildIntentService(NotificationsService.class).create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        // Opens the screen with the intent saved inside the notification's PendingIntent, as a tap
        // on the notification would.
        ActivityMoshavere m = start(shadowOf(n.contentIntent).getSavedIntent());
        idleFor(200);
        View first = row(m, 0);
        assertEquals("قلب و عروق", ((TextView) first.findViewById(R.id.moshavere_adapter_title)).getText().toString());
        assertEquals("1 " + m.getString(R.string.pasokh), ((TextView) first.findViewById(R.id.txtMessageCount)).getText().toString());
        // The row's background colour is checked as an exact ARGB value, as the list's state
        // marker for this question.
        assertEquals(0xffcff3f3, ((ColorDrawable) first.findViewById(R.id.ll_moshavere_back).getBackground()).getColor());

        // A second answer on the server shows only if a pull reaches the server, so the count
        // moving from 1 to 2 proves the online reload.
        server.doctorAnswers(id, "و ورزش کنید");
        SwipeRefreshLayout swipe = m.findViewById(R.id.activity_moshavere_swipe_refresh_layout);
        ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        offline();
        swipe.setRefreshing(true); // a pull shows the spinner, then tells the listener
        pullToRefresh(swipe);
        // Offline, the pull must still clear the refresh spinner.
        assertFalse(swipe.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(net); // back online, the next pull loads
        // The log size before the second pull limits the search to requests made after it, since
        // the first load already made a consultation_list request.
        int before = server.requestLog().size();
        pullToRefresh(swipe);
        waitUntil(() -> server.requestLog().subList(before, server.requestLog().size()).contains("POST api.example /mobiles/consultation_list"));
        settle();
        assertEquals("2 " + m.getString(R.string.pasokh), ((TextView) row(m, 0).findViewById(R.id.txtMessageCount)).getText().toString());

        // Opening the row must show the MoshavereDialog fragment, set unReaded to 0 in the local
        // consultation table, and show the first answer's text.
        shadowOf((ListView) m.findViewById(R.id.moshavere_first_page_list)).performItemClick(0);
        idleFor(200);
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.frame_container_moshavere) instanceof MoshavereDialog);
        assertEquals("0;", rows("select unReaded from consultation where id = " + id));
        assertTrue(visibleTexts(m).contains("نمک را کم کنید"));
    }

    @Test
    public void beforeTheFirstQuestionSexAgeHeightAndWeightAreSentAndStored() throws Exception {
        ActivityMoshavere m = openConsultation();
        Dialog d = giveSexAndAge(m, "165", "60");

        // Sex position 1, height 165 and weight 60 arrive on the server as gender "f", that
        // height, and a first weight entry of 60.
        Store.User u = server.user(MOBILE);
        assertEquals("f", u.gender);
        assertEquals("165", u.height);
        assertEquals("60", u.weights.get(0).value());
        Spinner years = d.findViewById(R.id.spn_Age_check_sex_age);
        // The birth date sent is the name of the year item chosen at position 10 in the spinner.
        assertEquals(((MedicalSpinerTo) years.getSelectedItem()).getName(), u.birthdate);
        // The same answers are written to the default profile row, and the local weight row keeps
        // the id the server gave that weight entry.
        assertEquals("f,165,60;", rows("select sex, height, weight from profiles where isDefault = 1"));
        assertEquals(u.weights.get(0).id() + ",60;", rows("select id, weight from weight"));

        m.findViewById(R.id.txt_new_moshavere).performClick(); // now straight to the question form
        idleFor(200);
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.frame_container_moshavere) instanceof MoshavereFragmentSecond);
    }

    @Test
    public void newQuestionTakesSectionTextAndAPickedDocumentAndIsListedWhileAShortOneIsRefused() throws Exception {
        // A document with id 77 owned by the user is put in the store before sign-in, so the
        // document list in ActivityMadarek shows exactly this one.
        synchronized (server.store()) { // a document the user uploaded earlier
            Store.Document doc = new Store.Document();
            doc.id = 77;
            doc.userId = server.user(MOBILE).id;
            doc.name = "آزمایش خون";
            doc.provider = "آزمایشگاه";
            doc.refDate = "2024-03-01";
            doc.fileType = "jpg";
            doc.file = "doc_77.jpg";
            doc.bytes = new byte[] {1, 2, 3};
            server.store().documents.add(doc);
        }
        ActivityMoshavere m = openConsultation();
        giveSexAndAge(m, "165", "60");
        m.findViewById(R.id.txt_new_moshavere).performClick();
        idleFor(200);
        ((Spinner) m.findViewById(R.id.spiner_first)).setSelection(2); // sections from the login: 1, 2, 3
        EditText question = m.findViewById(R.id.question_consultion);
        // A two-character question is refused with a toast before anything is sent.
        question.setText("سر");
        m.findViewById(R.id.txt_accept).performClick();
        assertEquals(m.getString(R.string.questionCharacterCountMustBeMoreThanthree), ShadowToast.getTextOfLatestToast());

        // Adding a document starts ActivityMadarek for a result, and that intent is run as its own
        // activity. A tap on its only row finishes it, and its result code and intent are handed
        // back to the consultation screen, which then shows the document's name.
        m.findViewById(R.id.moshavere_add_doc).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        ActivityMadarek madarek = start(pick.intent);
        ListView docs = madarek.findViewById(R.id.lst_first_page_madarek);
        waitUntil(() -> docs.getAdapter() != null && docs.getAdapter().getCount() == 1);
        shadowOf(docs).performItemClick(0);
        assertTrue(madarek.isFinishing());
        shadowOf(m).receiveResult(pick.intent, shadowOf(madarek).getResultCode(), shadowOf(madarek).getResultIntent());
        assertTrue(visibleTexts(m).contains("آزمایش خون"));

        question.setText("سردرد دارم چه کنم؟");
        m.findViewById(R.id.txt_accept).performClick();
        // With a valid text the question is sent. The store's first consultation carries section
        // id 3 from spinner position 2, the text as its first message, and document id 77.
        waitUntil(() -> !server.store().consultations.isEmpty());
        settle();
        Store.Consultation c = server.store().consultations.get(0);
        assertEquals(3, c.sectionId);
        assertEquals("سردرد دارم چه کنم؟", c.messages.get(0).text);
        assertEquals(Integer.valueOf(77), c.messages.get(0).documentId);
        List<String> texts = visibleTexts(m);
        // The list shows the new question under its section's title.
        assertTrue(texts.contains("قلب و عروق") && texts.contains("سردرد دارم چه کنم؟"));
    }

    @Test
    public void threadShowsTheDoctorsAnswerWithNameAndPhotoAndTakesAReply() throws Exception {
        int id = server.askConsultation(MOBILE, 3, "فشار خونم بالاست");
        server.doctorAnswers(id, "نمک را کم کنید");
        signIn(MOBILE, PASS);
        // The activity is built through a controller so the test can later pause and stop it while
        // a reply is being sent.
        ActivityController<ActivityMoshavere> c = Robolectric.buildActivity(ActivityMoshavere.class).setup();
        ActivityMoshavere m = c.get();
        ListView rows = m.findViewById(R.id.moshavere_first_page_list);
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(rows).performItemClick(0);
        idleFor(200);
        ListView list = m.findViewById(R.id.dialog_list);
        List<String> texts = visibleTexts(m);
        assertTrue(texts.containsAll(List.of("فشار خونم بالاست", "حسین موسوی", "متخصص قلب", "نمک را کم کنید")));
        // Child 1 of the thread list is the doctor's answer, after the question in child 0. The
        // photo's bitmap height is waited for, since it may not be set at once.
        ImageView photo = list.getChildAt(1).findViewById(R.id.dialog_adapter_profile_image);
        waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 64); // the seed's 96x64 picture

        ((EditText) m.findViewById(R.id.dialog_message)).setText("ممنون از پاسخ شما");
        m.findViewById(R.id.dialog_send).performClick();
        waitUntil(() -> visibleTexts(m).contains("ممنون از پاسخ شما"));
        // The reply is the consultation's third message, after the question and the answer, and is
        // marked as coming from the user.
        Store.Message reply = server.store().consultation(id).messages.get(2);
        assertTrue(reply.fromUser);
        assertEquals("ممنون از پاسخ شما", reply.text);

        ((EditText) m.findViewById(R.id.dialog_message)).setText("یک سوال دیگر هم دارم");
        m.findViewById(R.id.dialog_send).performClick();
        // The dialog shown by the second send must close even though the activity was stopped
        // while sending.
        Dialog sending = ShadowDialog.getLatestDialog();
        c.pause().stop(); // Home pressed while it sends
        waitUntil(() -> !sending.isShowing());
    }

    @Test
    public void firstLoadRefusedAsAnotherSessionAsksToSignInAgainWithoutTheWaitDialog() throws Exception {
        // Signing in stores working credentials. Changing the password on the server afterwards
        // makes the next request from ActivityMoshavere be refused.
        signIn(MOBILE, PASS);
        synchronized (server.store()) {
            server.user(MOBILE).password = "changed elsewhere";
        }
        start(new Intent(RuntimeEnvironment.getApplication(), ActivityMoshavere.class));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        settle(); // the home screen left by the sign-in may be refused first
        // get() fails the test if no ProgressDialog was ever shown. So the wait dialog must have
        // appeared, and it must be closed once the sign-in alert is up.
        Dialog wait = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == ProgressDialog.class).findFirst().get();
        assertFalse(wait.isShowing());
    }

    @Test
    public void questionWithoutAnySectionStoredIsRefusedWithAMessage() throws Exception {
        synchronized (server.store()) {
            server.store().sections.clear(); // the sign-in brings no sections
        }
        ActivityMoshavere m = openConsultation();
        giveSexAndAge(m, "165", "60");
        m.findViewById(R.id.txt_new_moshavere).performClick();
        idleFor(200);
        ((EditText) m.findViewById(R.id.question_consultion)).setText("سردرد دارم چه کنم؟");
        m.findViewById(R.id.txt_accept).performClick();
        // With no section, the question is refused with the cant_send toast and no consultation
        // reaches the server.
        assertEquals(m.getString(R.string.cant_send), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().consultations.isEmpty());
    }

    private static int photoHeight(View row) {
        android.graphics.drawable.Drawable d = ((ImageView) row.findViewById(R.id.dialog_adapter_profile_image)).getDrawable();
        // Gives 0 for any drawable that is not a BitmapDrawable, null included, so waits on a
        // height keep going until a bitmap is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getHeight() : 0;
    }

    @Test
    public void reusedThreadRowsShowADocumentNamedWithoutADotAndAnAnswerWithoutADoctor() throws Exception {
        // The question gets document 78, whose name, provider, type and file are all "scan", with
        // no dot in the file name.
        int id = server.askConsultation(MOBILE, 3, "جواب آزمایشم را ببینید");
        synchronized (server.store()) { // the question carries a document whose file name has no dot
            Store.Document doc = new Store.Document();
            doc.id = 78;
            doc.userId = server.user(MOBILE).id;
            doc.name = doc.provider = doc.fileType = doc.file = "scan";
            doc.refDate = "2024-03-01";
            doc.bytes = new byte[] {1, 2, 3};
            server.store().documents.add(doc);
            server.store().consultation(id).messages.get(0).documentId = 78;
        }
        server.doctorAnswers(id, "نمک را کم کنید");
        // The second answer is given with 0 in place of a doctor, so its row has no doctor's name.
        server.doctorAnswers(id, 0, "نوبت شما ثبت شد"); // the clinic answers, no doctor named
        ActivityMoshavere m = openConsultation();
        ListView rows = m.findViewById(R.id.moshavere_first_page_list);
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(rows).performItemClick(0);
        idleFor(200);
        ListView list = m.findViewById(R.id.dialog_list);
        // One view is built for row 0 and then passed back as the reused view for rows 1, 2, 1 and
        // 0. Each position must therefore reset what the previous one set: the document block, the
        // doctor's name and the photo.
        View v = list.getAdapter().getView(0, null, list);
        // The question's row shows the document block, and the answer's row reusing that view must
        // hide it.
        assertEquals(View.VISIBLE, v.findViewById(R.id.moshavere_ll_image).getVisibility());
        list.getAdapter().getView(1, v, list); // the question's row reused for the doctor's answer
        assertEquals(View.GONE, v.findViewById(R.id.moshavere_ll_image).getVisibility());
        waitUntil(() -> photoHeight(v) == 64); // the doctor's picture
        list.getAdapter().getView(2, v, list);
        // The row without a doctor shows an empty name and the 96-pixel-high default picture
        // instead of the doctor's 64-pixel one.
        assertEquals("", ((TextView) v.findViewById(R.id.dialog_adapter_profile)).getText().toString());
        waitUntil(() -> photoHeight(v) == 96); // the default picture
        list.getAdapter().getView(1, v, list);
        // Going back to rows 1 and 0 must swap the pictures back again, rather than keep whichever
        // was loaded last.
        waitUntil(() -> photoHeight(v) == 64);
        list.getAdapter().getView(0, v, list);
        waitUntil(() -> photoHeight(v) == 96);
    }
}
