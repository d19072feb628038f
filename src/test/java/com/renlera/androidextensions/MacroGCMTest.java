/*
 * Sends push messages the way a GCM broadcast arrives and checks the notifications that
 * MacroGCMIntentService leads to, read back from the shadow NotificationManager. The first message
 * gives a plain notification with id 0 that shows its title and text. A second one leaves a single
 * active notification: a summary under id 666 whose info text counts 2 messages.
 */
package com.renlera.androidextensions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MacroGCMTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the broadcast and idles the main looper so the receiver runs. Robolectric only records
     * the service start, so the service is built and started by hand from that intent. Every
     * looper is then idled so that the IntentService worker thread finishes onMessage. Returns the
     * recorded intent for the caller to check its target.
     */
    private Intent receive(String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.qualetra.projectmacro")
                .putExtra("title", "Macro").putExtra("message", message).putExtra("tickerText", "New message"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<MacroGCMIntentService> service = Robolectric.buildService(MacroGCMIntentService.class, started);
        service.create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        return started;
    }

    @Test
    public void pushMessagesPostOneThenAnInbox() {
        // The message list lives in static state, so it is emptied here to keep earlier tests from
        // changing the counts.
        MacroGCMNotificationManager.clearMessages();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent started = receive("Crops are ready");
        assertEquals(MacroGCMIntentService.class.getName(), started.getComponent().getClassName());
        Notification single = shadowOf(notifications).getNotification(0);
        assertEquals("Macro", single.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Crops are ready", single.extras.getString(Notification.EXTRA_TEXT));

        receive("Energy is full");
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification inbox = shadowOf(notifications).getNotification(666);
        assertEquals("2", inbox.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertArrayEquals(new CharSequence[] {"Crops are ready"}, inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }
}
