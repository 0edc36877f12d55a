package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;

import java.text.SimpleDateFormat;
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
        server.addUser(MOBILE, "sara", PASS, "sara@example.org");
        signIn(MOBILE, PASS);
    }

    /** Opens consultation as its notification does and takes its drawer row 1 to the dashboard. */
    private ActivityMain openDashboard() throws Exception {
        return openDashboard(start(new Intent(RuntimeEnvironment.getApplication(), ActivityMoshavere.class)));
    }

    private ActivityMain openDashboard(ActivityMoshavere consult) throws Exception {
        shadowOf((ListView) consult.findViewById(R.id.right_drawer_moshavere)).performItemClick(1);
        ActivityMain main = next(consult);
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
        idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    private static String profileColumn(String column) {
        DataBaseHandler db = DataBaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDB();
        try (Cursor c = db.getReadableDatabase().rawQuery("select " + column + " from profiles where isDefault = 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long profileCalls() {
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
        assertEquals("165 60 25 زن ?", text(v, R.id.txtHeightResultNum) + " " + text(v, R.id.txtWeightResultNum) + " "
                + text(v, R.id.txtAgeResult) + " " + text(v, R.id.txtGenderResult) + " " + text(v, R.id.txtBloodTypeResult));
        assertEquals(NotificationsService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ActivityMain again = openDashboard();
        assertTrue(again.findViewById(R.id.scrolHealth).isShown());
        assertEquals(2, profileCalls());
    }

    @Test
    public void heightInRangeIsSavedOnServerAndLocallyAndShownWithItsDate() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgHeight);
        EditText edt = d.findViewById(R.id.edtCurrentHeight);
        edt.setText("90");
        d.findViewById(R.id.imgHeightUpdate).performClick();
        assertEquals(main.getString(R.string.height_range), ShadowToast.getTextOfLatestToast());
        edt.setText("175");
        d.findViewById(R.id.imgHeightUpdate).performClick();
        waitUntil(() -> !d.isShowing());

        assertEquals("175.0", server.user(MOBILE).height);
        assertEquals("175.0", profileColumn("height"));
        assertEquals("175", text(main.getWindow().getDecorView(), R.id.txtHeightResultNum));
        Dialog again = tap(main.findViewById(R.id.scrolHealth), R.id.imgHeight);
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

    @Test
    public void weightStepsUpAndDownAndTheTypedWeightIsShownWithItsBmi() throws Exception {
        ActivityMain main = openDashboardAfterSexAndAge();
        View v = main.getWindow().getDecorView();
        assertEquals("22", text(v, R.id.txtWeightRetioResult)); // 60 / 1.65²
        assertEquals("50.4 - 67.8", text(v, R.id.txtWeightIdealResult)); // BMI 18.5 to 24.9
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgWeightUpdate);
        EditText edt = d.findViewById(R.id.edtCurrentWeight);
        edt.setText("70");
        d.findViewById(R.id.imgUp).performClick();
        assertEquals("71.0", edt.getText().toString());
        d.findViewById(R.id.imgDown).performClick();
        d.findViewById(R.id.imgDown).performClick();
        assertEquals("69.0", edt.getText().toString());
        edt.setText("72.5");
        d.findViewById(R.id.imgUpdateDialog1).performClick();
        d.onBackPressed();
        idleFor(100);
        assertEquals("72.5", text(v, R.id.txtWeightResultNum));
        assertEquals("26.6", text(v, R.id.txtWeightRetioResult));
        assertEquals("72.5", profileColumn("weight"));
    }

    @Test
    public void bloodGlucoseIsShownOnTheDashboard() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgBGPUpdate);
        ((EditText) d.findViewById(R.id.edtCurrentBgp)).setText("110");
        d.findViewById(R.id.imgUpBgp).performClick();
        d.onBackPressed();
        idleFor(100);
        assertEquals("111", text(main.getWindow().getDecorView(), R.id.txtBGPResultNum));
    }

    @Test
    public void bloodPressureIsShownOnTheDashboard() throws Exception {
        ActivityMain main = openDashboard();
        Dialog d = tap(main.findViewById(R.id.scrolHealth), R.id.imgBloodPressureUpdate);
        ((EditText) d.findViewById(R.id.edtCurrentBpUp)).setText("120");
        ((EditText) d.findViewById(R.id.edtCurrentBpDown)).setText("80");
        d.findViewById(R.id.imgUpBpBala).performClick();
        d.findViewById(R.id.imgDownBpPayin).performClick();
        assertEquals("121", ((EditText) d.findViewById(R.id.edtCurrentBpUp)).getText().toString());
        d.onBackPressed();
        idleFor(100);
        assertEquals("121 / 79", text(main.getWindow().getDecorView(), R.id.txtBloodPressureResultNum));
    }

    @Test
    public void weightChartShowsTheRecordedWeightAndGlucoseChartTheNoneStored() throws Exception {
        ActivityMain main = openDashboardAfterSexAndAge(); // the weight entry the server numbers
        main.findViewById(R.id.txtWeightChart).performClick();
        LineChart chart = main.findViewById(R.id.lineChart);
        assertTrue(chart.isShown());
        assertFalse(main.findViewById(R.id.barChart).isShown());
        LineData data = chart.getDataOriginal();
        assertEquals(1, data.getDataSets().get(0).getYVals().size());
        assertEquals(60f, data.getDataSets().get(0).getYVals().get(0).getVal(), 0f);
        assertEquals(MyPersianConvertor.persianDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date())), data.getXVals().get(0));

        main.findViewById(R.id.txtBgpChart).performClick();
        assertTrue(chart.getDataOriginal().getDataSets().get(0).getYVals().isEmpty()); // glucose is never stored
    }

    @Test
    public void bloodPressureChartShowsItsUpAndDownSets() throws Exception {
        ActivityMain main = openDashboard();
        main.findViewById(R.id.txtBpChart).performClick();
        BarChart chart = main.findViewById(R.id.barChart);
        assertTrue(chart.isShown());
        assertFalse(main.findViewById(R.id.lineChart).isShown());
        List<BarDataSet> sets = chart.getDataOriginal().getDataSets();
        assertEquals("فشار بالا", sets.get(0).getLabel());
        assertEquals("فشار پایین", sets.get(1).getLabel());
        assertTrue(sets.get(0).getYVals().isEmpty()); // readings are never stored
    }
}
