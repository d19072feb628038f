/*
 * Runs MacroMainActivity under Robolectric and checks the calls that Unity's scripts make on it,
 * through system-service shadows and the logs that the Unity and FMOD stubs write. It covers the
 * Play services check, local notifications that go either to Unity or to the tray, the
 * notification that opened the game, the Play Games auth code, the video recording state, the
 * music check and the system bars. Each test first lets the start-up killswitch check finish.
 */
package com.renlera.androidextensions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.prime31.PlayGameServicesPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MacroMainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Collects the messages logged under a tag; the UnityPlayer stub logs under Unity and the FMOD
     * stub under FMOD, so this is how the tests see what Java sent.
     */
    static List<String> unityMessages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Before
    public void finishUserAgreementCheck() throws Exception {
        UserAgreementTest.finishKillswitchCheck();
        // The check started UserAgreementActivity; clearing that start keeps it out of these
        // tests' lists of started activities.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void launchKeepsIsRunningAndAsksForPlayServices() {
        // setup runs create, start and resume, so the Play services check has run. No
        // com.google.android.gms package is installed yet, so the stub reports SERVICE_MISSING and
        // an error dialog shows.
        ActivityController<MacroMainActivity> controller = Robolectric.buildActivity(MacroMainActivity.class).setup();
        assertTrue(MacroMainActivity.isRunning);
        assertEquals("SERVICE_MISSING", controller.get().initializationError);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.pause().stop();
        assertFalse(MacroMainActivity.isRunning);

        // Installing com.google.android.gms makes the stub report SUCCESS, and resetting
        // ShadowAlertDialog lets the null check below see only what the restart shows.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        ShadowAlertDialog.reset();
        controller.restart().resume();
        assertNull(controller.get().initializationError);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void localNotificationsGoToUnityOrTheInbox() throws Exception {
        ActivityController<MacroMainActivity> controller = Robolectric.buildActivity(MacroMainActivity.class).setup();
        MacroMainActivity activity = controller.get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        long now = System.currentTimeMillis();
        // Schedules a notification 90 seconds ahead, so the alarm should fire at now + 90 × 1000
        // ms; it is checked with a 1000 ms tolerance for the time the call takes.
        int first = activity.scheduleLocalNotification("Crops are ready", 90, "crops");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 90000, alarm.getTriggerAtMs(), 1000);
        // Firing the alarm while the activity runs sends the payload to Unity instead of posting a
        // notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("NotificationsManager.OnAndroidLocalNotificationMessage(crops)"), unityMessages("Unity"));

        controller.pause().stop();
        // The same alarm fired after stop posts a notification under the id that
        // scheduleLocalNotification returned.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification single = shadowOf(notifications).getNotification(first);
        assertEquals("Crops are ready", single.extras.getString(Notification.EXTRA_TEXT));

        int second = activity.scheduleLocalNotification("Energy is full", 60, "energy");
        // peek, unlike getNextScheduledAlarm, leaves the alarm in the shadow's list, so
        // removeLocalNotification(second) still has it to cancel. Firing it while the first
        // notification shows merges both into one summary with id 666 and info text 2.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification inbox = shadowOf(notifications).getNotification(666);
        assertEquals("2", inbox.extras.getString(Notification.EXTRA_INFO_TEXT));

        activity.removeLocalNotification(first);
        activity.removeLocalNotification(second);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        activity.clearLocalNotifications();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void recreatedActivityKeepsEarlierAlarms() {
        // Each activity instance schedules once. Two alarms mean the second instance neither
        // cancels nor replaces the first one's alarm, as an equal PendingIntent would.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Robolectric.buildActivity(MacroMainActivity.class).setup().get().scheduleLocalNotification("Crops are ready", 90, "crops");
        Robolectric.buildActivity(MacroMainActivity.class).setup().get().scheduleLocalNotification("Energy is full", 60, "energy");
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationThatOpenedTheGameIsSentToUnity() {
        ActivityController<MacroMainActivity> controller = Robolectric.buildActivity(MacroMainActivity.class).setup();
        // The launch intent has no notification extras, so nothing is sent.
        controller.get().processPendingNotificationIntent();
        assertTrue(unityMessages("Unity").isEmpty());

        // newIntent delivers an intent as if notification 3 had opened the game; its payload then
        // reaches Unity.
        controller.newIntent(new Intent(app, MacroMainActivity.class).putExtra("notificationId", 3).putExtra("payload", "crops"));
        controller.get().processPendingNotificationIntent();
        assertEquals(List.of("NotificationsManager.OnAndroidLocalNotificationMessage(crops)"), unityMessages("Unity"));
    }

    @Test
    public void serverAuthCodeOnceSignedIn() {
        MacroMainActivity activity = Robolectric.buildActivity(MacroMainActivity.class).setup().get();
        // No player is signed in yet, so the Games stub gives a null code. Once the shared plugin
        // instance signs in, the code is auth-code- plus the client id.
        assertNull(activity.getGamesServerAuthCode("client-1"));
        PlayGameServicesPlugin.instance().authenticate();
        assertEquals("auth-code-client-1", activity.getGamesServerAuthCode("client-1"));
    }

    @Test
    public void videoRecordingFollowsOverlayAndFrontCamera() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", front);
        MacroMainActivity activity = Robolectric.buildActivity(MacroMainActivity.class).setup().get();
        AndroidVideoHelper helper = AndroidVideoHelper.instance();
        // A fresh plugin, not the shared instance, so availability depends only on this plugin's
        // sign-in.
        PlayGameServicesPlugin plugin = new PlayGameServicesPlugin();
        helper.setPlayGamesServicePlugin(plugin);
        assertTrue(activity.hasMinVideoRecordingAndroidSDK());
        assertFalse(helper.isAndroidVideoRecordingAvailable());
        // Recording is not available yet, so no overlay activity is started.
        activity.startVideoRecording();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        plugin.authenticate();
        assertTrue(helper.isAndroidVideoRecordingAvailable());
        activity.startVideoRecording();
        activity.startVideoRecording();
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AndroidVideoHelper.REQUEST_CODE_GOOGLE_PLAY_VIDEO, overlay.requestCode);
        // The overlay's result sets the recording state: RESULT_OK starts it and RESULT_CANCELED
        // ends it.
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertTrue(helper.isRecording());
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertFalse(helper.isRecording());
        // Camera availability changes arrive as callbacks on the main looper, hence the idling.
        // Losing the front camera counts as recording, and getting it back counts as stopped.
        shadowOf(cameras).removeCamera("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isRecording());
        shadowOf(cameras).addCamera("1", front);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.isRecording());
        // Four state changes, two from the results and two from the camera, give four identical
        // messages to Unity.
        assertEquals(Collections.nCopies(4, "Replay Kit.checkIfVideoKitIsRunning()"), unityMessages("Unity"));
    }

    @Test
    public void musicCheckPausesFmod() {
        MacroMainActivity activity = Robolectric.buildActivity(MacroMainActivity.class).setup().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each call stops and restarts the FMOD device, which the stub logs, so the two calls
        // leave four entries.
        assertFalse(activity.isMusicActive());
        shadowOf(audio).setIsMusicActive(true);
        assertTrue(activity.isMusicActive());
        assertEquals(List.of("stop", "start", "stop", "start"), unityMessages("FMOD"));
    }

    @Test
    public void barsStayWithoutTranslucentDecor() {
        MacroMainActivity activity = Robolectric.buildActivity(MacroMainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // After a volume key and a focus gain, a second of looper time lets any delayed work run,
        // and the decor view still has no system UI flags.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
