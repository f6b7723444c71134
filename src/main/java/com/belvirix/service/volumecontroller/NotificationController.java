/*
 * Posts and updates notifications through NotificationManager. It keeps one
 * NotificationCompat.Builder per notification id in builderMap, so later calls with the same id
 * rebuild and reissue that notification instead of creating a new one. notifyUpload posts a plain
 * notification that opens the launcher activity when tapped. notifyDown adds a progress bar and
 * removes the notification once progress reaches 100.
 */
package com.belvirix.service.volumecontroller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.belvirix.R;

public class NotificationController {
	private Context context;
	private NotificationManager mNotifyManager;
	/**
	 * Cached builders are never removed, not even by cancelAll or the cancel in notifyDown. A
	 * reused id therefore keeps its earlier intent, icon and text until they are overwritten.
	 */
	private SparseArray<NotificationCompat.Builder> builderMap = new SparseArray<NotificationCompat.Builder>();

	public NotificationController(Context context) {
		this.context = context;
		mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public void cancelAll() {
		mNotifyManager.cancelAll();
	}

	public void notifyUpload(String title, String content, int notifyId) {
		NotificationCompat.Builder builder;
		// First use of an id builds the tap intent and the fixed fields; the title and text set
		// here are set again just below when non-empty.
		if (builderMap.get(notifyId) == null) {
			builder = new NotificationCompat.Builder(context);

			Intent resultIntent = new Intent(Intent.ACTION_MAIN);

			resultIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.setComponent(new ComponentName("com.belvirix",
					"com.belvirix.activity.MainActivity"));
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(resultPendingIntent);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.logo);
			builder.setContentTitle(title);
			builder.setContentText(content);
		} else {
			builder = builderMap.get(notifyId);
		}
		// Null or empty strings leave the previous title and text in place, so an update can
		// change just one of them.
		if (title != null && !title.equals("")) {
			builder.setContentTitle(title);
		}
		if (content != null && !content.equals(""))
			builder.setContentText(content);
		builderMap.put(notifyId, builder);
		mNotifyManager.notify(notifyId, builder.build());
	}

	public void notifyDown(String title, String content, int notifyId, int max,
			int current) {
		// Only current is checked: with max 200 and current 100, the notification is cancelled
		// rather than drawn at half.
		if (current == 100) {
			mNotifyManager.cancel(notifyId);
			return;
		}
		NotificationCompat.Builder builder;
		if (builderMap.get(notifyId) == null) {
			builder = new NotificationCompat.Builder(context);

			Intent resultIntent = new Intent(Intent.ACTION_MAIN);

			resultIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.setComponent(new ComponentName("com.testupload",
					"com.testupload.DonwloadActivity"));
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(resultPendingIntent);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle("BasicNotifications Sample");
			builder.setContentText(content);
		} else {
			builder = builderMap.get(notifyId);
		}
		if (title != null && !title.equals("")) {
			builder.setContentTitle(title);
		}
		if (content != null && !content.equals(""))
			builder.setContentText(content);
		builder.setProgress(max, current, false);
		builderMap.put(notifyId, builder);
		mNotifyManager.notify(notifyId, builder.build());
	}
}
