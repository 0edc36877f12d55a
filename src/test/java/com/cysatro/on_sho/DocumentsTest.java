/*
 * Tests the documents screen ActivityMadarek against the stub server. It covers the list and its
 * local copy, pull-to-refresh, adding a gallery photo through the crop and a details form,
 * downloading and opening a file, picking a document for a consultation, and a refused session.
 * The @Before method adds the user and makes the app's login request directly, so every test opens
 * the screen already signed in. open builds and sets up the activity with optional extras. pull,
 * returnResult and MediaStandIn play the part of a finger, the activity stack and the media store.
 * Dates are checked on screen as zero-padded Persian dates.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.imageCropper.CropImageActivity;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.webservice.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** J58 document list, J59 upload, J60 download and open, J61 pick for a consultation. */
public class DocumentsTest extends AppTestBase {
    /**
     * Credentials of the user added and signed in before each test.
     */
    static final String MOBILE = "09121234567", PASS = "secret1";

    @Before
    public void signIn() {
        server.addUser(MOBILE, "sara", PASS, "sara@mail.example");
        // A response code of "1" is the login succeeding; the test stops here otherwise.
        assertEquals("1", RequestManager.profile(MOBILE, PASS).getResponseCode()); // the app's login request
    }

    private ActivityController<ActivityMadarek> open(Intent extras) {
        Intent in = new Intent(G.context, ActivityMadarek.class);
        // Extras are copied into the intent only when given, so open(null) starts the plain list.
        if (extras != null) in.putExtras(extras);
        // setup runs create, start and resume, so the returned controller holds a visible
        // activity.
        return Robolectric.buildActivity(ActivityMadarek.class, in).setup();
    }

    private static void waitForText(Activity a, String text) {
        waitUntil(() -> visibleTexts(a).contains(text));
    }

    private static void tapRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.lst_first_page_madarek);
        // Clicks through the list's visible child at that position, so the row must be on screen.
        // The short idle lets the click's work run.
        list.performItemClick(list.getChildAt(position), position, position);
        idleFor(100);
    }

    @Test
    public void documentListLoadsFromTheServerIntoTheDatabaseAndSwipeReloads() throws Exception {
        server.addDocument(MOBILE, "آزمایش خون", "آزمایشگاه مرکزی", "2024-07-28", "jpg", new byte[] {1});
        ActivityMadarek a = open(null).get();
        waitForText(a, "آزمایش خون");
        // The Gregorian date 2024-07-28 is shown as 1403/05/07, next to the provider's name.
        assertTrue(visibleTexts(a).containsAll(List.of("آزمایشگاه مرکزی", "1403/05/07")));
        DataBaseHandler db = DataBaseHandler.getInstance(a);
        db.openDB();
        // The local table holds the server's list, with the file name the server gave, here
        // doc_1.jpg.
        assertEquals("doc_1.jpg", db.getAllDocuments("sara").get(0).getFileName());
        db.closeDB();

        // The second document's date comes already in Persian form without padding, and must show
        // as 1403/06/01.
        server.addDocument(MOBILE, "نوار قلب", "دکتر احمدی", "1403/6/1", "pdf", new byte[] {1});
        idleFor(1000);
        SwipeRefreshLayout swipe = a.findViewById(R.id.activity_madarek_swipe_refresh_layout);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        offline();
        // Offline, the pull shows the connection toast and ends refreshing without loading
        // anything.
        pull(swipe);
        assertEquals(a.getString(R.string.INTERNET_CONNECTION_FAIL), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(net); // back online, the next pull loads
        pull(swipe);
        waitForText(a, "نوار قلب");
        assertTrue(visibleTexts(a).containsAll(List.of("آزمایش خون", "دکتر احمدی", "1403/06/01")));
    }

    /** A finger pulls the list down past the refresh point. */
    private static void pull(View swipe) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then a move every 30 pixels from 30 to 900 (thirty moves in all), then up
        // at 900.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 900, 0));
        // the host runs no view animations: the end of the spinner's animation, which tells the listener, is played
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
    }

    /** The calendar's cell showing this day, or null when the month shown has no such day. */
    private static View day(Dialog calendar, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // The result is therefore filtered to exact matches, so "۳۱" cannot pick a cell whose text
        // only contains it.
        calendar.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(v -> ((TextView) v).getText().toString().equals(text)).findFirst().orElse(null);
    }

    /** The started activity returns its result: this one stops meanwhile and resumes after it. */
    private static void returnResult(ActivityController<?> c, Intent request, int code, Intent data) {
        // The result arrives between stop and restart, the order Android uses, so the activity's
        // onActivityResult runs before its onResume.
        c.pause().stop();
        shadowOf(c.get()).receiveResult(request, code, data);
        c.restart().resume();
        idleFor(100);
    }

    /** Android's media store with the one picture the gallery returns; byIdOnly: it answers only a look-up by id. */
    public static class MediaStandIn extends ContentProvider {
        static File picture;
        static boolean byIdOnly;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            // When byIdOnly is set, a query with no selection throws, so only a look-up that
            // passes a selection gets the path.
            if (byIdOnly && s == null) throw new UnsupportedOperationException("look it up by its id");
            // Returns one row holding the picture's path under whatever column was asked for.
            // MatrixCursor.addRow needs as many values as there are columns, so the projection
            // must have exactly one column.
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[] {picture.getPath()});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The list's add, then the gallery, which returns its picture 7; gives the next request (the crop's). */
    private static Intent pickFromGallery(ActivityController<ActivityMadarek> c, boolean byIdOnly) throws Exception {
        ActivityMadarek a = c.get();
        // Waits for the list's documents request and its handling before tapping add, so the add
        // dialog opens on a loaded screen.
        waitUntil(() -> server.requestLog().contains("POST api.example /mobiles/documents"));
        settle();
        a.findViewById(R.id.txtAddFile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAddFromGallery).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A 600 by 400 blue JPEG is written to the cache directory as the file the media store
        // hands back. Its non-square shape lets the upload test check that the crop cut it square.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        MediaStandIn.picture = new File(a.getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(MediaStandIn.picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The static fields are set before the provider is created under the authority "media",
        // which is the authority of the returned content URI.
        MediaStandIn.byIdOnly = byIdOnly;
        Robolectric.buildContentProvider(MediaStandIn.class).create("media");
        returnResult(c, gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryAnsweringOnlyByIdStillGivesThePhotoToTheCrop() throws Exception {
        // With byIdOnly, the URI resolves only through a query with a selection, yet the next
        // request must still target CropImageActivity.
        Intent cropRequest = pickFromGallery(open(null), true);
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
    }

    @Test
    public void galleryPhotoGoesThroughCropAndDetailsWithPersianDateAndUploads() throws Exception {
        ActivityController<ActivityMadarek> c = open(null);
        ActivityMadarek a = c.get();
        Intent cropRequest = pickFromGallery(c, false);
        // The crop activity is run with the request it was given, and its result code and intent
        // are handed back the same way the gallery's were.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        returnResult(c, cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        TextView confirm = a.findViewById(R.id.txtConfirmUpload);
        confirm.performClick(); // no name yet
        assertEquals(a.getString(R.string.enterFileName), ShadowToast.getTextOfLatestToast());

        TextView date = a.findViewById(R.id.txtDate1);
        date.performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Taps calender_imgNext up to 12 times, until some cell reads ۳۱ in Persian digits. Only
        // the first six Persian months have 31 days, which is why the chosen date must match a
        // month from 1 to 6.
        for (int k = 0; k < 12 && day(calendar, "۳۱") == null; k++)
            calendar.findViewById(R.id.calender_imgNext).performClick(); // a month back
        day(calendar, "۳۱").performClick();
        calendar.findViewById(R.id.imageView_ok).performClick();
        String persian = date.getText().toString();
        assertTrue(persian, persian.matches("14\\d\\d/[1-6]/31"));
        ((TextView) a.findViewById(R.id.edtFileName)).setText("عکس رادیولوژی");
        ((TextView) a.findViewById(R.id.edtFor)).setText("بیمارستان امام");
        confirm.performClick();

        waitUntil(() -> a.findViewById(R.id.lst_first_page_madarek) != null); // back on the list
        waitForText(a, "عکس رادیولوژی");
        // Pads a one-digit month or day with a zero, so 1403/5/31 becomes 1403/05/31, the form the
        // list shows.
        String padded = persian.replaceAll("/(\\d)(?=/|$)", "/0$1");
        assertTrue(visibleTexts(a).containsAll(List.of("بیمارستان امام", padded)));
        synchronized (server.store()) {
            Store.Document d = server.store().documents.get(0);
            // The server keeps the name, the provider, and a Gregorian refDate that converts back
            // to the same padded Persian date.
            assertEquals(List.of("عکس رادیولوژی", "بیمارستان امام", padded), List.of(d.name, d.provider, MyPersianConvertor.persianDate(d.refDate)));
            assertTrue(d.refDate, d.refDate.matches("20\\d\\d-\\d\\d-\\d\\d")); // sent as the Gregorian date
            Bitmap sent = BitmapFactory.decodeByteArray(d.bytes, 0, d.bytes.length);
            // The decoded upload is square even though the picked photo was 600 by 400.
            assertEquals(sent.getWidth(), sent.getHeight()); // cut square by the crop
        }
    }

    @Test
    public void documentPageDownloadsThroughDownloadManagerThenOpensTheFile() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes();
        // Stored with type pdf, the file later opens as application/pdf.
        int id = server.addDocument(MOBILE, "گزارش سونوگرافی", "دکتر رضایی", "1403/2/10", "pdf", pdf);
        ActivityController<ActivityMadarek> c = open(null);
        ActivityMadarek a = c.get();
        waitForText(a, "گزارش سونوگرافی");
        tapRow(a, 0);
        // Tapping the row opens its page, showing the provider and the padded Persian date.
        assertTrue(visibleTexts(a).containsAll(List.of("دکتر رضایی", "1403/02/10")));

        a.findViewById(R.id.txtDownload).performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request req = shadowOf(dm).getRequest(0);
        ShadowDownloadManager.ShadowRequest sr = shadowOf(req);
        // The download is asked of DownloadManager at an address built from the document id,
        // files/<id>/doc_<id>.pdf.
        String url = "https://docs-server.example/files/files/" + id + "/doc_" + id + ".pdf";
        assertEquals(url, sr.getUri().toString());
        // Android's download service fetches the file into the request's destination
        File dest = new File(sr.getDestination().getPath());
        // The destination's folder is created before the bytes fetched from the same address are
        // written there.
        dest.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.write(dest.toPath(), in.readAllBytes());
        }
        Dialog spinner = ShadowDialog.getLatestDialog();
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(a.getPackageName());
        // While the screen is stopped, the completion broadcast leaves the spinner showing. The
        // same broadcast after start and resume closes it and sends the screen back to the
        // reloaded list.
        c.pause().stop(); // Home pressed during the download: the screen hears nothing
        a.sendBroadcast(complete);
        idleFor(100);
        assertTrue(spinner.isShowing());
        c.start().resume();
        a.sendBroadcast(complete);
        idleFor(100);
        assertFalse(spinner.isShowing());
        waitUntil(() -> a.findViewById(R.id.lst_first_page_madarek) != null); // back on the reloaded list
        waitForText(a, "گزارش سونوگرافی");
        tapRow(a, 0);
        // Offline, tapping download on the downloaded document starts an ACTION_VIEW of the file
        // at the download's destination, with the PDF type.
        offline(); // the downloaded copy opens without a network
        a.findViewById(R.id.txtDownload).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(dest, new File(view.getData().getPath()));
    }

    @Test
    public void consultationPicksADocumentAndGetsItsIdAndName() throws Exception {
        int id = server.addDocument(MOBILE, "آزمایش ادرار", "آزمایشگاه پارس", "1403/3/3", "jpg", new byte[] {1});
        // The extra add=1 opens the list for picking. A tap on a row finishes the activity with
        // RESULT_OK, the document's id in docId and its name in filename.
        Intent extras = new Intent().putExtra("add", 1);
        ActivityMadarek a = open(extras).get();
        waitForText(a, "آزمایش ادرار");
        tapRow(a, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(id, result.getIntExtra("docId", 0));
        assertEquals("آزمایش ادرار", result.getStringExtra("filename"));
    }

    @Test
    public void listWithARefusedSessionAsksToSignInAgain() throws Exception {
        synchronized (server.store()) {
            // Changing the password on the server after the @Before login makes the list request
            // be refused. That must end in an alert titled "ورود دوباره".
            server.user(MOBILE).password = "changed elsewhere";
        }
        open(null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "ورود دوباره".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
    }
}
