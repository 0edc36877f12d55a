package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysatro.on_sho.calender.MyPersianConvertor;
import com.cysatro.on_sho.fragments.FragmentHomePage;
import com.cysatro.on_sho.pushnotification.NotificationsService;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J46 to J53: the health dashboard (ActivityMain, FragmentHomePage) and its dialogs and charts. */
public class HealthTest extends AppTestBase {
    static final String MOBILE = "09121112233", PASS = "secret1";

    @Before
    public void signInFirst() throws Exception {
        // The account must exist on the server before signIn can reach the dashboard.
        server.addUser(MOBILE, "sara", PASS, "sara@example.org");
        signIn(MOBILE, PASS);
    }

    /** Opens consultation as its notification does and takes its drawer row 1 to the dashboard. */
    private ActivityMain openDashboard() throws Exception {
        return openDashboard(start(new Intent(RuntimeEnvironment.getApplication(), ActivityMoshavere.class)));
    }

    private ActivityMain openDashboard(ActivityMoshavere consult) throws Exception {
        // Row 1 of the consultation drawer opens ActivityMain.
        shadowOf((ListView) consult.findViewById(R.id.right_drawer_moshavere)).performItemClick(1);
        ActivityMain main = next(consult);
        // The home fragment is added after the activity starts, so it is polled for.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame_container) != null);
        idleFor(100);
        return main;
    }

    /** As above, after giving sex, age (a woman of 25), height 165 and weight 60 before a first question. */
    private ActivityMain openDashboardAfterSexAndAge() throws Exception {
        ActivityMoshavere consult = start(new Intent(RuntimeEnvironment.getApplication(), ActivityMoshavere.class));
        ConsultationTest.giveSexAndAge(consult, "165", "60");
        return openDashboard(consult);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog tap(View root, int id) {
        root.findViewById(id).performClick();
        // The returned dialog is the latest one shown; if the tap shows none, it is an earlier
        // dialog.
        idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null when no profile row has isDefault = 1.
     */
    private static String profileColumn(String column) {
        DataBaseHandler db = DataBaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        // The column name goes into the SQL text unquoted, so pass only a plain column name.
        try (Cursor c = db.getReadableDatabase().rawQuery("select " + column + " from profiles where isDefault = 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long profileCalls() {
        // Only exact matches count, so calls to other /mobiles paths are not included.
        return server.requestLog().stream().filter(s -> s.equals("POST api.example /mobiles/profile")).count();
    }

    @Test
    public void dashboardFetchesTheProfileOnceThenOpensDirectlyWithTheStoredValues() throws Exception {
        ActivityMain main = openDashboardAfterSexAndAge();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_container) instanceof FragmentHomePage);
        assertTrue(main.findViewById(R.id.scrolHealth).isShown());
        assertEquals(2, profileCalls()); // the login, then the dashboard's own fetch
        assertTrue(new PreferencesManager(main).getProfileGeted());
        View v = main.getWindow().getDecorView();
        // "?" is what an unset blood type shows.
        assertEquals("165 60 25 زن ?", text(v, R.id.txtHeightResultNum) + " " + text(v, R.id.txtWeightResultNum) + " "
                + text(v, R.id.txtAgeResult) + " " + text(v, R.id.txtGenderResult) + " " + text(v, R.id.txtBloodTypeResult));
        // Opening the dashboard also starts the notifications service.
        assertEquals(NotificationsService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The second open relies on the stored profile flag and makes no profile call; the count
        // stays at 2.
        ActivityMain again = openDashboard();
        assertTrue(again.findViewById(R.id.scrolHealth).isShown());
        assertEquals(2, profileCalls());
    }

    @Test
    public void heightInRangeIsSavedOnServerAndLocallyAndShownWithItsDate() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgHeight);
        EditText edt = d.findViewById(R.id.edtCurrentHeight);
        // 90 is outside the allowed height range: a toast appears and the dialog stays open.
        edt.setText("90");
        d.findViewById(R.id.imgHeightUpdate).performClick();
        assertEquals(main.getString(R.string.height_range), ShadowToast.getTextOfLatestToast());
        edt.setText("175");
        d.findViewById(R.id.imgHeightUpdate).performClick();
        waitUntil(() -> !d.isShowing());

        // The server and the database keep "175.0", while the screen shows "175".
        assertEquals("175.0", server.user(MOBILE).height);
        assertEquals("175.0", profileColumn("height"));
        assertEquals("175", text(main.getWindow().getDecorView(), R.id.txtHeightResultNum));
        Dialog again = tap(main.findViewById(R.id.scrolHealth), R.id.imgHeight);
        // The last-update line shows the server's update date converted to the Persian calendar.
        assertEquals(main.getString(R.string.lastUpdateDialog) + MyPersianConvertor.persianDate(server.user(MOBILE).heightUpdated),
                text(again.getWindow().getDecorView(), R.id.txtLastUpdateDialogHeight));
    }

    @Test
    public void bloodTypeIsSavedOnServerAndLocallyAndShown() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.txtBloodTypeResult);
        ((Spinner) d.findViewById(R.id.spiner)).setSelection(6);
        d.findViewById(R.id.imgBloodUpdate).performClick();
        waitUntil(() -> !d.isShowing());

        assertEquals("O+", server.user(MOBILE).bloodType);
        assertEquals("O+", profileColumn("bloodType"));
        assertEquals("O+", text(main.getWindow().getDecorView(), R.id.txtBloodTypeResult));
    }

    /** The texts a chart draws: its x labels and the value of each entry. */
    private static List<String> drawnTexts(View chart) {
        List<String> texts = new ArrayList<>();
        // The Canvas subclass records each drawText call instead of painting. createBitmap throws
        // if the chart has zero width or height, so the chart must be laid out first.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static String today() {
        return MyPersianConvertor.persianDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /** Opens the dialog, types each value in turn and taps update, then closes it. */
    private static Dialog record(View dashboard, int open, int update, int field, String... values) {
        Dialog d = tap(dashboard, open);
        for (String value : values) {
            ((EditText) d.findViewById(field)).setText(value);
            d.findViewById(update).performClick();
        }
        // Back closes the dialog; its views can still be read afterwards.
        d.onBackPressed();
        idleFor(100);
        return d;
    }

    @Test
    public void weightStepsUpAndDownAndTypedWeightsAreKeptShownWithTheirBmiAndCharted() throws Exception {
        ActivityMain main = openDashboardAfterSexAndAge(); // the weight entry the server numbers
        View v = main.getWindow().getDecorView();
        // 1.65² = 2.7225, so 60 / 2.7225 = 22.04, shown as 22. The ideal range is 18.5 × 2.7225 =
        // 50.4 to 24.9 × 2.7225 = 67.8.
        assertEquals("22", text(v, R.id.txtWeightRetioResult)); // 60 / 1.65²
        assertEquals("50.4 - 67.8", text(v, R.id.txtWeightIdealResult)); // BMI 18.5 to 24.9
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgWeightUpdate);
        EditText edt = d.findViewById(R.id.edtCurrentWeight);
        assertEquals("60", edt.getText().toString()); // the stored weight
        edt.setText("");
        d.findViewById(R.id.imgUp).performClick(); // an empty field stays empty
        assertEquals("", edt.getText().toString());
        edt.setText("70");
        d.findViewById(R.id.imgUp).performClick();
        // Up adds 1, and the result is shown with one decimal.
        assertEquals("71.0", edt.getText().toString());
        d.findViewById(R.id.imgDown).performClick();
        d.findViewById(R.id.imgDown).performClick();
        assertEquals("69.0", edt.getText().toString());
        // Closing with back saves nothing: 69 never reaches the weight table below.
        d.onBackPressed();
        // The blank " " entry is skipped, so only 74.5 and 72.5 are added.
        record(main.findViewById(R.id.scrolHealth), R.id.imgWeightUpdate, R.id.imgUpdateDialog1, R.id.edtCurrentWeight, "74.5", " ", "72.5");
        assertEquals("72.5", text(v, R.id.txtWeightResultNum));
        // 72.5 / 2.7225 = 26.63, shown as 26.6.
        assertEquals("26.6", text(v, R.id.txtWeightRetioResult));
        assertEquals("72.5", profileColumn("weight"));
        // The first row, 60, is the weight given before the first question.
        assertEquals("60,74.5,72.5", query("select weight from weight order by id"));
        Dialog again = tap(main.findViewById(R.id.scrolHealth), R.id.imgWeightUpdate);
        assertEquals(main.getString(R.string.lastUpdateDialog) + today(), text(again.getWindow().getDecorView(), R.id.txtLastUpdateDialog));
        again.onBackPressed();

        main.findViewById(R.id.txtWeightChart).performClick();
        idleFor(100);
        // Weights are drawn as a line chart, and the bar chart stays hidden.
        assertTrue(main.findViewById(R.id.lineChart).isShown());
        assertFalse(main.findViewById(R.id.barChart).isShown());
        List<String> drawn = drawnTexts(main.findViewById(R.id.lineChart));
        assertTrue(drawn.toString(), drawn.containsAll(List.of("60", "74.5", "72.5", today())));
    }

    @Test
    public void bloodGlucoseReadingsAreKeptShownAndCharted() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgBGPUpdate);
        // Before any reading exists, the last update shows "?".
        assertEquals(main.getString(R.string.lastUpdateDialog) + "?", text(d.getWindow().getDecorView(), R.id.txtLastUpdateDialog));
        d.findViewById(R.id.imgUpBgp).performClick(); // nothing typed yet: nothing happens
        ((EditText) d.findViewById(R.id.edtCurrentBgp)).setText("104");
        // Up turns 104 into 105, which is the value then saved.
        d.findViewById(R.id.imgUpBgp).performClick();
        d.findViewById(R.id.imgUpdateBgpDialog).performClick();
        d.onBackPressed();
        idleFor(100);
        assertEquals("105", text(main.getWindow().getDecorView(), R.id.txtBGPResultNum));
        // "98" is saved; the blank " " that follows raises the fill_edt toast.
        Dialog again = record(main.findViewById(R.id.scrolHealth), R.id.imgBGPUpdate, R.id.imgUpdateBgpDialog, R.id.edtCurrentBgp, "98", " ");
        assertEquals(main.getString(R.string.fill_edt), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.lastUpdateDialog) + today(), text(again.getWindow().getDecorView(), R.id.txtLastUpdateDialog));
        assertEquals("105,98", query("select value from blood_suger order by id"));

        main.findViewById(R.id.txtBgpChart).performClick();
        idleFor(100);
        List<String> drawn = drawnTexts(main.findViewById(R.id.lineChart));
        assertTrue(drawn.toString(), drawn.containsAll(List.of("105", "98", today())));
        // The glucose chart draws only glucose readings, not the weight of 60.
        assertFalse(drawn.contains("60"));
        // A fresh dashboard shows the latest reading.
        assertEquals("98", text(openDashboard().getWindow().getDecorView(), R.id.txtBGPResultNum));
    }

    @Test
    public void bloodPressureReadingsAreKeptShownAndChartedAsUpAndDownBars() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgBloodPressureUpdate);
        assertEquals(main.getString(R.string.lastUpdateDialog) + "?", text(d.getWindow().getDecorView(), R.id.txtLastUpdateDialog));
        d.findViewById(R.id.imgDownBpBala).performClick(); // nothing typed yet: nothing happens
        ((EditText) d.findViewById(R.id.edtCurrentBpUp)).setText("126");
        ((EditText) d.findViewById(R.id.edtCurrentBpDown)).setText("84");
        // The upper value goes from 126 to 127 and the lower from 84 to 83.
        d.findViewById(R.id.imgUpBpBala).performClick();
        d.findViewById(R.id.imgDownBpPayin).performClick();
        assertEquals("127", ((EditText) d.findViewById(R.id.edtCurrentBpUp)).getText().toString());
        d.findViewById(R.id.imgUpdateBpDialog).performClick();
        d.onBackPressed();
        idleFor(100);
        assertEquals("127 / 83", text(main.getWindow().getDecorView(), R.id.txtBloodPressureResultNum));
        Dialog again = tap(main.findViewById(R.id.scrolHealth), R.id.imgBloodPressureUpdate);
        assertEquals(main.getString(R.string.lastUpdateDialog) + today(), text(again.getWindow().getDecorView(), R.id.txtLastUpdateDialog));
        ((EditText) again.findViewById(R.id.edtCurrentBpDown)).setText("76");
        again.findViewById(R.id.imgUpdateBpDialog).performClick(); // the upper value is empty
        assertEquals(main.getString(R.string.fill_edt), ShadowToast.getTextOfLatestToast());
        ((EditText) again.findViewById(R.id.edtCurrentBpUp)).setText("117");
        again.findViewById(R.id.imgUpdateBpDialog).performClick();
        again.onBackPressed();
        idleFor(100);
        // The rejected update stored nothing, so there are only two rows.
        assertEquals("127/83,117/76", query("select up || '/' || down from blood_pressure order by id"));

        main.findViewById(R.id.txtBpChart).performClick();
        idleFor(100);
        // Blood pressure uses the bar chart, with the line chart hidden.
        assertTrue(main.findViewById(R.id.barChart).isShown());
        assertFalse(main.findViewById(R.id.lineChart).isShown());
        List<String> drawn = drawnTexts(main.findViewById(R.id.barChart));
        assertTrue(drawn.toString(), drawn.containsAll(List.of("127", "83", "117", "76", today())));
        assertEquals("117 / 76", text(openDashboard().getWindow().getDecorView(), R.id.txtBloodPressureResultNum));
    }
}
