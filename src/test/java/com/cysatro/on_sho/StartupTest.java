package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.cysatro.on_sho.appUpdate.CheckUpDateActivity;
import com.cysatro.on_sho.fragments.FragmentFirstPage;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1 start and route, J2 update, J11 intro slides. */
public class StartupTest extends AppTestBase {

    @Test
    public void firstLaunchChecksThePanelAndOpensTheIntroPager() throws Exception {
        Activity splash = launch();
        ActivityMyViewPager pager = next(splash);
        assertTrue(server.requestLog().contains("POST apppanel.example /panel/mobile/getApp"));
        assertTrue(splash.isFinishing());

        ViewPager slides = pager.findViewById(R.id.pager);
        slides.setCurrentItem(0);
        slides.setCurrentItem(1);
        slides.setCurrentItem(2);
        idleFor(500);
        FragmentFirstPage first = (FragmentFirstPage) pager.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentFirstPage).findFirst().get();
        assertTrue(first.getView().isShown());
    }

    @Test
    public void newerReleaseOffersTheUpdateWhichDownloadsAndInstallsTheApk() throws Exception {
        int id = server.publishRelease(2, true);
        Activity splash = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.UpDate), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CheckUpDateActivity update = next(splash);
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertTrue(apk.getPath().contains("/appvendor/on-sho/"));
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals('P', bytes[0]);
        assertTrue(server.requestLog().contains("GET app-panel.example /panel/apps/" + id + ".apk/"));
    }

    @Test
    public void inactiveVersionShowsTheNonActiveDialogAndExitCloses() throws Exception {
        server.publishRelease(1, false);
        Activity splash = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.NonActiveVersion), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertTrue(splash.isFinishing());
    }
}
