/*
 * Receives the alarm broadcasts for scheduled local notifications. While the main activity is
 * between onStart and onStop, the payload goes straight to Unity and nothing is shown. Otherwise
 * the text is added to a static list that the activity clears on start and resume, and the list's
 * size decides between a single notification and one inbox notification that gathers them all.
 */
package com.renlera.androidextensions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Vector;

public class MacroBroadcastReceiver extends BroadcastReceiver {
	private String TAG = getClass().getSimpleName();
	/**
	 * Static so texts collect across broadcasts, each of which gets a new receiver instance; the
	 * list lasts only as long as the process.
	 */
	private static Vector<String> messages = new Vector<String>();
	
	public static void clearMessages() {
		messages.clear();
	}
	
	@Override
	public void onReceive(Context context, Intent parameterIntent) {
		if (MacroMainActivity.isRunning) {
			UnityPlayer.UnitySendMessage("NotificationsManager", "OnAndroidLocalNotificationMessage", parameterIntent.getStringExtra("payload"));
		} else {
			onReceiveGroup(context, parameterIntent);
		}
	}
	
	/**
	 * Uses the alarm's notificationId as both request code and notification id, so each single
	 * notification keeps its own PendingIntent extras. The extras are copied onto the activity
	 * intent, so a tap delivers notificationId and payload to MacroMainActivity.
	 */
	private void onReceiveSimple(Context context, Intent parameterIntent) {
        int id = parameterIntent.getIntExtra("notificationId", 0);
        Intent notificationIntent = new Intent(context, MacroMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtras(parameterIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context).
        	setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).
        	setContentText(parameterIntent.getStringExtra("text")).
        	setSmallIcon(context.getResources().getIdentifier(parameterIntent.getStringExtra("icon"), "drawable", context.getPackageName())).
        	setContentIntent(pendingIntent).
        	setAutoCancel(true).
        	build();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
	}
	
	private void onReceiveGroup(Context context, Intent parameterIntent) {
		// Fixed id for the grouped notification, so each later message updates it in place.
		int id = 666;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MacroMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtras(parameterIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        messages.add(parameterIntent.getStringExtra("text"));
        // Example with texts a, b, c: the first posts a simple notification. The second cancels
        // all of the app's notifications, including that one, and posts the inbox under 666. The
        // third shows a and b as lines, c as summary and content text, and 3 as content info.
        if (messages.size() <= 1) {
        	onReceiveSimple(context, parameterIntent);
        } else {
        	if (messages.size() == 2)
        		notificationManager.cancelAll();
	        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
	        inboxStyle.setBigContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	        for (int i=0; i<messages.size()-1; ++i) {
	        	inboxStyle.addLine(messages.get(i));
	        }
	        inboxStyle.setSummaryText(messages.get(messages.size()-1));
	        Notification notification = new NotificationCompat.Builder(context).
	        	setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).
	        	setContentText(messages.get(messages.size()-1)).
	        	setContentInfo(Integer.toString(messages.size())).
	        	setStyle(inboxStyle).
	        	setSmallIcon(context.getResources().getIdentifier(parameterIntent.getStringExtra("icon"), "drawable", context.getPackageName())).
	        	setContentIntent(pendingIntent).
	        	setAutoCancel(true).
	        	setGroup(context.getPackageName()).
	        	setGroupSummary(false).
	        	build();
	        notificationManager.notify(id, notification);
        }
	}
}
