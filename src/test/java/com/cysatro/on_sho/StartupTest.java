/*
 * Exercises the app's start-up path under Robolectric against the server that AppTestBase
 * provides. Each test first sets what the server publishes, through publishRelease or by editing
 * the Store's current release in place. It then launches the splash and checks which dialog or
 * activity follows, what was written to storage or preferences, and which requests appear in the
 * server's request log. Dialogs are reached through ShadowDialog.getLatestDialog and their buttons
 * are clicked directly. Started activities are read with shadowOf(...).getNextStartedActivity,
 * polled through waitUntil wherever the result only appears later.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cysatro.on_sho.appUpdate.CheckUpDateActivity;
import com.cysatro.on_sho.classes.PopupItem;
import com.cysatro.on_sho.customDialog.DialogDownloadAppOrAdvertisment;
import com.cysatro.on_sho.fragments.FragmentFirstPage;
import com.cysatro.on_sho.storage.PreferencesManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** J1 start and route, J2 update, J8 start-up popup, J11 intro slides. */
public class StartupTest extends AppTestBase {

    @Test
    public void firstLaunchChecksThePanelAndOpensTheIntroPager() throws Exception {
        Activity splash = launch();
        ActivityMyViewPager pager = next(splash);
        // Log entries read as method, host and path, so this checks that the splash posted to the
        // panel's getApp endpoint before it routed on.
        assertTrue(server.requestLog().contains("POST apppanel.example /panel/mobile/getApp"));
        assertTrue(splash.isFinishing());

        // Stepping the pager through every slide and then idling lets its slide fragments be
        // added, so the first-page fragment can be found among the attached ones; get() fails the
        // test with an exception if none is there.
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
        // The returned id is the one the apk request path must carry at the end of the test.
        int id = server.publishRelease(2, true);
        Activity splash = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is compared with the string resource, not a literal, so the check holds
        // whatever text that resource holds.
        assertEquals(splash.getString(R.string.UpDate), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CheckUpDateActivity update = next(splash);
        // A one-element array lets the lambda hand back the intent it found, since a lambda may
        // only capture effectively final locals.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertTrue(apk.getPath().contains("/appvendor/on-sho/"));
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // An apk is a zip archive, whose data begins with 'P','K', so a leading 'P' shows an
        // archive was saved and not an empty or text reply.
        assertEquals('P', bytes[0]);
        // This update path expects the app-panel host and a slash after the file name, unlike the
        // apppanel.vendor host the download prompt below uses.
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
        // The short idle lets the click's work run before the splash is checked.
        idleFor(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void publishedAdShowsOverTheSplashWithItsTextAndImageAndCloseGoesOnUnlessInactive() throws Exception {
        server.publishRelease(1, true);
        // The release is edited after publishing, so the next panel reply carries the ad fields;
        // isAds and isActive hold the strings "1" and "0".
        Store.Release ad = server.store().currentRelease();
        ad.isAds = "1";
        ad.text = "هفته سلامت قلب";
        ad.image = "https://api.example/images/articles/1.png";
        Activity splash = launch();
        // Waiting for the ad dialog's own class skips any other dialog shown first.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogDownloadAppOrAdvertisment);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(ad.text, ((TextView) d.findViewById(R.id.textView_message)).getText().toString());
        // The picture comes from a URL, so it shows only some time after the text does.
        waitUntil(() -> pictureShown(d.findViewById(R.id.imageView1)));
        assertFalse(d.findViewById(R.id.imageView_ok).isShown()); // an ad offers no download
        // While the ad is up, the preference of the last popup holds its text; the skip click
        // below must clear it to an empty string.
        assertTrue(new PreferencesManager(splash).getLastPopUp().contains(ad.text));

        d.findViewById(R.id.imageView_skip).performClick();
        assertEquals("", new PreferencesManager(splash).getLastPopUp());
        ActivityMyViewPager pager = next(splash);
        assertTrue(pager.findViewById(R.id.pager).isShown());

        // The second launch reads the same store, so only isActive differs from the first ad.
        ad.isActive = "0"; // an ad for an inactive version: close stops the app
        Activity again = launch();
        // Waiting for a dialog other than d ensures the skip click goes to the ad of the second
        // launch.
        waitUntil(() -> ShadowDialog.getLatestDialog() != d);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView_skip).performClick();
        assertTrue(again.isFinishing());
        // A null next activity shows that closing the inactive version's ad opens nothing after
        // the splash.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void downloadPromptSavesTheServersApkAndInstallsIt() throws Exception {
        int id = server.publishRelease(1, true);
        Activity splash = launch();
        // the splash shows a popup only for an ad, so the download prompt is opened over it here
        new DialogDownloadAppOrAdvertisment(splash, new PopupItem("", "نسخه 1.1",
                "https://apppanel.vendor.example/panel/apps/" + id + ".apk", false, true, "1.1", String.valueOf(id), "1"), 480).show();
        Dialog d = ShadowDialog.getLatestDialog();
        // The ok button exists only on a download prompt; clicking it finishes the splash and
        // starts the download activity.
        d.findViewById(R.id.imageView_ok).performClick();
        assertTrue(splash.isFinishing());

        DownloadActivity download = next(splash);
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(download).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved file must match the server's apk byte for byte.
        assertArrayEquals(server.store().currentRelease().apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertTrue(server.requestLog().contains("GET apppanel.vendor.example /panel/apps/" + id + ".apk"));
    }

    @Test
    public void aPanelReplyWithoutOneOfItsFieldsStillGoesOnPastTheSplash() throws Exception {
        server.publishRelease(2, true);
        server.store().currentRelease().image = null; // the reply lacks "image"
        // The assertion shows that a missing field only changes the reply and does not stop the
        // routing.
        assertTrue(next(launch()) instanceof ActivityMyViewPager);
    }

    @Test
    public void withoutThePhoneStatePermissionTheSplashStillGoesOn() throws Exception {
        shadowOf(G.telephonyManager).setReadPhoneStatePermission(false); // reading the device id throws
        assertTrue(next(launch()) instanceof ActivityMyViewPager);
    }

    @Test
    public void anApkLeftHalfDownloadedIsDownloadedAgainInFull() throws Exception {
        server.publishRelease(2, true);
        Activity splash = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The two bytes are written to the exact path the update saves to, before the update
        // starts; the final check then requires the full apk, so an existing file must not be
        // taken as finished.
        File partial = new File(Environment.getExternalStorageDirectory() + "/appvendor/on-sho/" + G.VersionUpDate);
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[]{'P', 'K'});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckUpDateActivity update = next(splash);
        waitUntil(() -> shadowOf(update).getNextStartedActivity() != null);
        assertArrayEquals(server.store().currentRelease().apk, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void introPagerOpenedWithoutExtrasShowsItsSlidesAndKeepsThemOnARotation() throws Exception {
        // The intent carries no extras, as if the pager were opened other than by the splash;
        // setup() takes the activity through create, start and resume.
        ActivityController<ActivityMyViewPager> c = Robolectric.buildActivity(ActivityMyViewPager.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyViewPager.class)).setup();
        assertEquals(1, ((ViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
        // recreate() rebuilds the activity as a configuration change does, so the same item and
        // the slide's image must still be shown after it.
        ActivityMyViewPager turned = c.recreate().get();
        assertEquals(1, ((ViewPager) turned.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(turned.findViewById(R.id.imageView1).isShown());
    }
}
