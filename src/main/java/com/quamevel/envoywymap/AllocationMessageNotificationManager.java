/*
 * Keeps one notification in step with the number of active, unseen allocations. The count is read
 * at construction and read again on each WymapAllocation event that carries
 * "unseen-subset-changed"; a change to a positive count posts or refreshes the notification, and a
 * drop to zero cancels it. setAllocationVisibleById marks a row seen and posts that same event,
 * which drives the update.
 */
package com.quamevel.envoywymap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

import java.util.Set;

/**
 * Shows a notification while active allocations exist that the driver has not opened yet.
 */
public class AllocationMessageNotificationManager implements DatabaseObserver {

	private static AllocationMessageNotificationManager _instance;

	private final Context _context;

	/**
	 * The count from the last check; the notification changes only when a new count differs from
	 * it, so repeated events with no change post nothing.
	 */
	private long _unseenAllocationCount;

	public static void createInstance(Context context) {
		_instance = new AllocationMessageNotificationManager(context);
	}

	public static AllocationMessageNotificationManager getInstance() {
		return _instance;
	}

	private AllocationMessageNotificationManager(Context context) {
		_context = context;
		// The starting count is taken without showing a notification, so jobs already unseen at
		// start show nothing until the count next changes.
		_unseenAllocationCount = getUnseenAllocationCount();

		EnvoyApplication.addDatabaseObserver(this);
	}

	public void setAllocationVisibleById(int allocationId) {
		SQLiteDatabase db = EnvoyDatabase.lock();
		try {
			// Rows are matched on NetworkId; an id matching no row changes nothing, but the event
			// below is still posted.
			db.execSQL("UPDATE WymapAllocation SET Seen = 1 WHERE NetworkId = ?", new Object[] { allocationId });
		} finally {
			EnvoyDatabase.release();
		}

		EnvoyApplication.postDatabaseEvent("WymapAllocation", "unseen-subset-changed");
	}

	private void updateNotification() {
		// Exactly one gives the singular text; 3, for example, gives "You have 3 new jobs".
		String contentText = _unseenAllocationCount == 1 ? "You have a new job" : String.format("You have %d new jobs", _unseenAllocationCount);

		Intent intent = new Intent(_context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "allocation_notification")
			.setSmallIcon(R.drawable.run_identifier_image)
			.setContentTitle("New jobs")
			.setContentText(contentText)
			.setTicker(contentText)
			.setPriority(NotificationCompat.PRIORITY_MAX)
			.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager nm = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification channels exist only from Android 8 (API 26); creating a channel whose id
		// already exists does not fail, so this runs on every update.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("allocation_notification", "Allocation Notification", NotificationManager.IMPORTANCE_HIGH));
		}

		nm.notify(WymapConstants.ALLOCATION_MESSAGE_NOTIFICATION, builder.build());
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> operations) {
		if (table.equals("WymapAllocation") && operations.contains("unseen-subset-changed")) {
			long newAllocationCount = getUnseenAllocationCount();

			if (newAllocationCount != _unseenAllocationCount) {
				_unseenAllocationCount = newAllocationCount;

				if (newAllocationCount > 0) {
					updateNotification();
				} else {
					((NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WymapConstants.ALLOCATION_MESSAGE_NOTIFICATION);
				}
			}
		}
	}

	private int getUnseenAllocationCount() {
		SQLiteDatabase db = EnvoyDatabase.lock();
		try {
			// SQLite has no boolean type, so NOT Seen and Active test the columns as numbers: a
			// row counts when Seen is 0 and Active is non-zero.
			return (int)db.compileStatement("SELECT COUNT(*) FROM WymapAllocation WHERE NOT Seen AND Active").simpleQueryForLong();
		} finally {
			EnvoyDatabase.release();
		}
	}
}
