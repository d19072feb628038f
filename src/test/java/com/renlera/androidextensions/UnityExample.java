/*
 * Prints the result of each call, rather than asserting it, and then every message the Unity stub
 * logged, so a run shows the whole Java side at work.
 */
package com.renlera.androidextensions;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prime31.PlayGameServicesPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric launches MacroApplication and MacroMainActivity as Android does, and this
 * class makes the calls that Unity's scripts make. Run it with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        // Lets the start-up killswitch check finish before the activity is built.
        UserAgreementTest.finishKillswitchCheck();
        ActivityController<MacroMainActivity> controller = Robolectric.buildActivity(MacroMainActivity.class).setup();
        MacroMainActivity activity = controller.get();
        System.out.println("initializationError = " + activity.initializationError);
        System.out.println("scheduleLocalNotification = " + activity.scheduleLocalNotification("Crops are ready", 5, "crops"));
        // Delivers an intent as if notification 1 had opened the game, so the next call sends
        // crops to Unity.
        controller.newIntent(new Intent(activity, MacroMainActivity.class).putExtra("notificationId", 1).putExtra("payload", "crops"));
        activity.processPendingNotificationIntent();
        System.out.println("isMusicActive = " + activity.isMusicActive());
        System.out.println("hasMinVideoRecordingAndroidSDK = " + activity.hasMinVideoRecordingAndroidSDK());
        // Signing in first makes the auth code non-null: auth-code-example-client.
        PlayGameServicesPlugin.instance().authenticate();
        System.out.println("getGamesServerAuthCode = " + activity.getGamesServerAuthCode("example-client"));
        // Runs posted main-thread work before the Unity log is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity was sent " + item.msg);
    }
}
