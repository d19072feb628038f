/*
 * Shows push notifications with a given title, text and ticker. Each call appends the text to a
 * static list that the main activity clears on start and resume. With one entry a single
 * notification is posted; from the second entry on, one inbox notification under id 666 lists the
 * earlier texts and shows the newest as summary. Both kinds use the ic_stat_gcm drawable and the
 * default sound, vibration and lights.
 */
package com.renlera.androidextensions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Vector;

public class MacroGCMNotificationManager {
    private static final String TAG = MacroGCMNotificationManager.class.getSimpleName();

    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    /**
     * Kept apart from MacroBroadcastReceiver's list, though both post their grouped notification
     * under the same id 666 and cancel all notifications on their second message.
     */
    private static Vector<String> messages = new Vector<String>();


    public static void clearMessages() {
        messages.clear();
    }

    public static void showNotification(Context context, String title, String message, String tickerText) {
        Log.v(TAG, "showNotification");

        // This intent carries no extras, so the single notification gets id 0 and the grouped
        // one's intent holds no local notification extras.
        Intent myIntent = new Intent(context, MacroMainActivity.class);

        onReceiveGroup(context, myIntent, title, message, tickerText);
    }

    private static void onReceiveSimple(Context context, Intent parameterIntent, String title, String message, String tickerText) {
        // This is 0 for every intent built by showNotification, since none carries a
        // notificationId extra.
        int id = parameterIntent.getIntExtra("notificationId", 0);
        // Request code equals the id and FLAG_UPDATE_CURRENT is set, so a new PendingIntent for
        // the same id replaces the old one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, parameterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setContentIntent(pendingIntent);
        builder.setTicker(tickerText);
        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable of that name exists.
        int defaultIcon = res.getIdentifier("ic_stat_gcm", "drawable", context.getPackageName());
        builder.setSmallIcon(defaultIcon);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }

    private static void onReceiveGroup(Context context, Intent parameterIntent, String title, String message, String tickerText) {
        int id = 666;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MacroMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtras(parameterIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        messages.add(message);
        if (messages.size() <= 1) {
            onReceiveSimple(context, parameterIntent, title, message, tickerText);
        } else {
            // Only on the second message are the app's notifications cancelled, including the
            // first single one; later messages just update id 666.
            if (messages.size() == 2)
                notificationManager.cancelAll();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            // Example with texts a, b, c: lines a and b, summary c, content info 3.
            for (int i=0; i<messages.size()-1; ++i) {
                inboxStyle.addLine(messages.get(i));
            }
            inboxStyle.setSummaryText(message);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setContentIntent(pendingIntent);
            builder.setContentInfo(Integer.toString(messages.size()));
            builder.setTicker(tickerText);
            builder.setContentText(message);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setStyle(inboxStyle);
            Resources res = context.getResources();
            int defaultIcon = res.getIdentifier("ic_stat_gcm", "drawable", context.getPackageName());
            builder.setSmallIcon(defaultIcon);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, builder.build());
            notificationManager.notify(id, builder.build());
        }
    }
}
