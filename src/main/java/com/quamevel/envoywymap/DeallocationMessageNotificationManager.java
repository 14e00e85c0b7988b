/*
 * Registers itself as a database observer when built and, for each WymapAllocation event that
 * includes "deallocated-job", posts a notification that opens MainActivity; other events are
 * ignored. It keeps no count, so every such event posts again.
 */
package com.quamevel.envoywymap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.database.DatabaseObserver;

import java.util.Set;

/**
 * Shows a notification when the back office takes a job away from this terminal.
 */
public class DeallocationMessageNotificationManager implements DatabaseObserver {

	private static DeallocationMessageNotificationManager _instance;

	private final Context _context;

	public static void createInstance(Context context) {
		_instance = new DeallocationMessageNotificationManager(context);
	}

	private DeallocationMessageNotificationManager(Context context) {
		_context = context;

		EnvoyApplication.addDatabaseObserver(this);
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> operations) {
		if (!table.equals("WymapAllocation") || !operations.contains("deallocated-job")) {
			return;
		}

		Intent intent = new Intent(_context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
		// new one; NEW_TASK lets the activity start from the notification, outside any task of
		// this app.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "deallocation_notification")
			.setSmallIcon(R.drawable.run_identifier_image)
			.setContentTitle("Job deallocated")
			.setContentText("A job has been deallocated")
			.setPriority(NotificationCompat.PRIORITY_MAX)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager nm = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from Android 8 (API 26); creating an existing channel id again does
		// not fail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("deallocation_notification", "Deallocation Notification", NotificationManager.IMPORTANCE_HIGH));
		}

		// The fixed id makes a new deallocation replace a notification still showing instead of
		// adding another, and auto-cancel removes it when tapped.
		nm.notify(WymapConstants.DEALLOCATION_MESSAGE_NOTIFICATION, builder.build());
	}
}
