/*
 * Tests push registration, pushed messages, notices fetched when the device comes online, and the
 * update reminder. Each test fires broadcasts or launches the app, runs the service the app
 * started with runStarted, then checks the stub server's registrations and notices and the
 * notifications held by the shadow NotificationManager. Notification taps are followed either by
 * reading the saved intent of their PendingIntent or by sending it and taking the next started
 * activity.
 */
package com.cysatro.on_sho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cysatro.on_sho.pushnotification.NotificationsService;
import com.cysatro.on_sho.pushnotification.UpdateAppNotificationService;
import com.cysatro.on_sho.webservice.RequestManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** J3 push registration, J4 pushed message, J6 server notices, J7 update reminder. */
public class PushTest extends AppTestBase {

    /**
     * The application and its notification manager are shared by the tests; shadowOf(nm) gives the
     * notifications posted so far.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Creates the account on the stub server, signs in through the app, and returns the server's
     * user id for later checks.
     */
    private int addUserAndSignIn(String mobile, String password) throws Exception {
        int uid = server.addUser(mobile, "sara", password, null);
        signIn(mobile, password);
        return uid;
    }

    @Test
    public void startRegistersForPushAndTheServerKeepsTheIdAndUser() throws Exception {
        ActivitySplash.userId = "0"; // a fresh process
        Activity splash = launch();
        // Runs the registration service the launch queued; without this step nothing reaches the
        // server.
        runStarted(GCMIntentService.class);
        waitUntil(() -> !server.registrations().isEmpty());
        Store.Registration r = server.registrations().get(0);
        // The server records an add_gcm request carrying the id the registrar holds and user id
        // "0".
        assertEquals("add_gcm", r.kind());
        assertEquals(GCMRegistrar.getRegistrationId(splash), r.regId());
        assertEquals("0", r.userId());
        // Registration is complete only once the registrar also marks the id as being on the
        // server.
        waitUntil(() -> GCMRegistrar.isRegisteredOnServer(splash));
    }

    @Test
    public void signedInUserIsRegisteredUnderTheirProfileIdAndOnlyOnce() throws Exception {
        int uid = addUserAndSignIn("09121112233", "secret1");
        launch();
        runStarted(GCMIntentService.class);
        waitUntil(() -> !server.registrations().isEmpty());
        // The signed-in user is registered under their server id rather than "0".
        assertEquals(String.valueOf(uid), server.registrations().get(0).userId());
        settle();
        // the app keeps that the id is on the server; clearing the must-clear flag is its last step
        waitUntil(() -> !AccountTest.prefs().getMustClearRegId());
        // Leaves time for any late work of the first start before launching again.
        idleFor(3000);
        launch(); // the id is on the server now
        idleFor(500);
        // No start of the registration service is found, and the server still has exactly one
        // registration.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(i -> i.getComponent().getClassName().equals(GCMIntentService.class.getName())));
        assertEquals(1, server.registrations().size());
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheDialogAndEnterOpensTheApp() throws Exception {
        G.currentActivity = null; // no screen of the app is open
        // A c2dm RECEIVE broadcast aimed at the app's package carries the message in its "price"
        // extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("price", "ویزیت رایگان این هفته"));
        runStarted(GCMIntentService.class);
        // The service posts exactly one notification for the message.
        waitUntil(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent is started directly to open the dialog.
        ActivityGcmDialog dialog = start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(visibleTexts(dialog).contains("ویزیت رایگان این هفته"));
        assertEquals(0, shadowOf(nm).size()); // the dialog clears its notification
        dialog.findViewById(R.id.txtEnter).performClick();
        // Enter starts the splash screen and closes the dialog.
        assertEquals(ActivitySplash.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void comingOnlineShowsTheUsersNoticeAndTheConsultantsAnswerAndMarksThemRead() throws Exception {
        int uid = addUserAndSignIn("09121112233", "secret1");
        // Sends a consultation for the user so that there is a question the stub doctor can
        // answer.
        new RequestManager().sendConsultation(app, "0", uid, 1, "سردرد دارم", 0);
        // The first stored consultation is the one just sent.
        Store.Consultation c = server.store().consultations.get(0);
        server.doctorAnswers(c.id, "استراحت کنید");
        server.postNotice("09121112233", "مقاله تازه منتشر شد");
        server.postNotice("09121112233", "برنامه ورزشی هفته");
        // Clears earlier starts so that runStarted picks the service the connectivity broadcast
        // starts.
        shadowOf(app).clearStartedServices();

        // A connectivity broadcast without EXTRA_NO_CONNECTIVITY counts as coming online.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStarted(NotificationsService.class);
        // Two notices plus the answer give three notifications.
        waitUntil(() -> shadowOf(nm).size() == 3);
        Map<String, String> opens = new HashMap<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            n.contentIntent.send(); // a tap: each one opens its screen
            // Maps each notification's text to the activity its tap started.
            opens.put(shadowOf(n).getContentText().toString(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(ActivityHome.class.getName(), opens.get("مقاله تازه منتشر شد"));
        assertEquals(ActivityHome.class.getName(), opens.get("برنامه ورزشی هفته"));
        // The answer's notification opens the consultation screen, while both notices open home.
        assertEquals(ActivityMoshavere.class.getName(), opens.get("مشاور به سوال شما پاسخ داده است."));
        // Showing them marks the notice as read for this user and the consultation as no longer
        // unread.
        assertTrue(server.store().notices.get(0).readBy.contains(uid));
        assertFalse(c.unread);
    }

    @Test
    public void updateReminderRunsWhenOnlineAndShowsNothingWithoutAStoredPopup() throws Exception {
        // EXTRA_NO_CONNECTIVITY set to true marks the connection as lost.
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        app.sendBroadcast(lost);
        idleFor(100);
        // While offline, no service is started.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(100);
        assertEquals(1, shadowOf(app).getAllStartedServices().size()); // a guest: no notices fetched
        runStarted(UpdateAppNotificationService.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The reminder service schedules an alarm.
        waitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertEquals(UpdateAppNotificationService.class.getName(), // runs again in 6 h
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // With no stored popup, it posts no notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void afterAnUpdateIsPostponedTheReminderNotifiesAndItsTapOpensTheSplash() throws Exception {
        // The stub server offers a release that the app asks about at start.
        server.publishRelease(2, true);
        Activity splash = launch();
        // The update question is an alert dialog shown after launch.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "next"
        next(splash);
        // Postponing posts no notification right away.
        assertEquals(null, shadowOf(nm).getNotification(0));

        // Coming online runs the reminder, which now has a popup to show.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStarted(UpdateAppNotificationService.class);
        waitUntil(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        // The reminder's tap opens the splash screen.
        assertEquals(ActivitySplash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
