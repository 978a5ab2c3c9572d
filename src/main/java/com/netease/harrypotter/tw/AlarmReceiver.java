/*
 * Posts a notification that was built and scheduled earlier and carried inside this broadcast,
 * unless a cancel-all happened after it was scheduled. The intent must carry the Notification
 * under "notice", its id under "id" and its scheduling time under "now".
 */
package com.netease.harrypotter.tw;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.equals("ScheduleNotice")) {
			Notification notification = intent.getExtras().getParcelable("notice");
			int notice_id = intent.getExtras().getInt("id");
			long scheduled_time = intent.getExtras().getLong("now");
			// A cancel-all newer than the scheduling time drops this stale notice; for example,
			// scheduled at 1000 and cancelled at 1500 means nothing is shown.
			if (Client.getCancelAllTime() > scheduled_time) {
				return;
			}
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Reusing an id replaces any notification already shown with that id.
			notificationManager.notify(notice_id, notification);
		}
	}
}
