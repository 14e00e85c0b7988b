package com.quamevel.envoywymap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

import java.util.Set;

public class ChatMessageNotificationManager implements DatabaseObserver {

	private static final String _logTag = "ChatNotification";

	private static final int _notificationId = 1;

	private static ChatMessageNotificationManager _instance;

	private final Context _context;
	private boolean _messagesVisible;

	private long _unseenMessageCount;

	public static void createInstance(Context context) {
		_instance = new ChatMessageNotificationManager(context);
	}

	public static ChatMessageNotificationManager getInstance() {
		return _instance;
	}

	private ChatMessageNotificationManager(Context context) {
		_context = context;
		_unseenMessageCount = getUnseenMessageCount();

		EnvoyApplication.addDatabaseObserver(this);
	}

	public boolean getMessagesVisible() {
		return _messagesVisible;
	}

	void setMessagesVisible(boolean messagesVisible) {
		if (messagesVisible == _messagesVisible) {
			return;
		}

		_messagesVisible = messagesVisible;

		if (messagesVisible && _unseenMessageCount > 0) {
			markMessagesSeen();
		}
	}

	private void markMessagesSeen() {
		Log.d(_logTag, "Mark Messages As Seen");
		SQLiteDatabase db = EnvoyDatabase.lock();
		db.execSQL("UPDATE ChatMessage SET Seen = 1 WHERE NOT Seen");
		EnvoyDatabase.release();

		EnvoyApplication.postDatabaseEvent("ChatMessage", "unseen-subset-changed");
	}

	private void updateNotification() {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "message_notification");
		builder.setSmallIcon(R.drawable.message_notification_action);

		String contentTitle;
		String contentText;

		if (_unseenMessageCount == 1) {
			contentTitle = "New message";
			contentText = "You have an unread message";
		} else {
			contentTitle = "New messages";
			contentText = String.format("You have %d unread messages", _unseenMessageCount);
		}

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

		style.setBigContentTitle(contentTitle);
		style.bigText(contentText);
		style.setSummaryText(contentText);

		builder.setContentTitle(contentTitle)
			.setContentText(contentText)
			.setSmallIcon(R.drawable.message_notification_action)
			.setTicker(contentText)
			.setPriority(Notification.PRIORITY_MAX)
			.setStyle(style);

		// The sound is chosen from the user's "notification_type" preference, defaulting to the alarm sound
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		String notificationType = prefs.getString("notification_type", "alarm");

		if (notificationType != null) {
			if (notificationType.toLowerCase().contains("ringtone")) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			} else if (notificationType.toLowerCase().contains("notification")) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} else if (notificationType.toLowerCase().contains("alarm")) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			} else {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			}
		} else {
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		}

		Intent intent = new Intent(_context, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			Intent.FLAG_ACTIVITY_SINGLE_TOP |
			Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("SHOW_MESSAGES", true);
		builder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager nm = (NotificationManager)_context.getSystemService(_context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel notificationChannel = new NotificationChannel("message_notification",
				"Message Notification", NotificationManager.IMPORTANCE_HIGH);

			nm.createNotificationChannel(notificationChannel);
		}

		nm.notify(_notificationId, builder.build());
	}

	private void clearNotification() {
		NotificationManager nm = (NotificationManager)_context.getSystemService(_context.NOTIFICATION_SERVICE);
		nm.cancel(_notificationId);
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> operations) {
		if (table.equals("ChatMessage") && operations.contains("unseen-subset-changed")) {
			long newMessageCount = getUnseenMessageCount();

			if (newMessageCount != _unseenMessageCount) {
				_unseenMessageCount = newMessageCount;

				if (newMessageCount > 0) {
					updateNotification();
				} else {
					clearNotification();
				}
			}
		}
	}

	private int getUnseenMessageCount() {
		int count = 0;
		SQLiteDatabase db = EnvoyDatabase.lock();
		try {
			count = (int)db.compileStatement("SELECT COUNT(*) " +
				"FROM ChatMessage " +
				"WHERE NOT Seen").simpleQueryForLong();
		} finally {
			EnvoyDatabase.release();
		}

		return count;
	}
}
