/*
 * Receives each FCM message and routes it by kind. Freshchat messages go to the Freshchat SDK.
 * Other messages that carry a notification payload are shown as a local notification that opens
 * SplashScreenActivity, with any data value under "target" passed on as an extra. Messages with
 * neither are ignored. The notification is posted on the default channel that CustomApplication
 * creates, and that channel is created here too if it is missing.
 */
package id.jallelin.jallelin.SupportFiles;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.jallelin.jallelin.Modules.SplashScreenActivity;
import id.jallelin.jallelin.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Handle Freshchat notifications
		if (Freshchat.isFreshchatNotification(remoteMessage)) {
			Freshchat.getInstance(this);
			Freshchat.handleFcmMessage(this, remoteMessage);
		}
		// Handle other notifications
		else if(remoteMessage.getNotification() != null) {
			Intent intent = new Intent(this, SplashScreenActivity.class);
			// NEW_TASK lets the activity start from a service context; CLEAR_TASK, which works
			// only together with it, replaces any existing task so the app restarts at the splash
			// screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// Only messages with data get the extra; when the data has no "target" key, the extra
			// is null.
			if(remoteMessage.getData().size() > 0) {
				intent.putExtra("target",remoteMessage.getData().get("target"));
			}

			// Every such notification uses request code 0, so FLAG_UPDATE_CURRENT gives the pending
			// intent this message's target. FLAG_ONE_SHOT lets the intent be sent only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round);
			// This Notification is never shown; it only combines the vibrate and sound default
			// bits into one int for setDefaults.
			Notification defaults = new Notification();
			defaults.defaults |= Notification.DEFAULT_VIBRATE;
			defaults.defaults |= Notification.DEFAULT_SOUND;

			// Priority MAX affects Android versions before O; from O on, the channel's high
			// importance governs.
			NotificationCompat.Builder notificationBuilder =
					new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
							.setLargeIcon(bitmap)
							.setSmallIcon(R.drawable.app_small_notification_icon)
							.setDefaults(defaults.defaults)
							.setColor(this.getResources().getColor(R.color.global_notification_color))
							.setContentTitle(remoteMessage.getNotification().getTitle())
							.setContentText(remoteMessage.getNotification().getBody())
							.setPriority(NotificationCompat.PRIORITY_MAX)
							.setContentIntent(pendingIntent);

			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Since android Oreo notification channel is needed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationManager != null) {
					NotificationChannel channel = notificationManager.getNotificationChannel(getString(R.string.default_notification_channel_id));
					if (channel == null) {
						channel = new NotificationChannel(getString(R.string.default_notification_channel_id), "FCM default channel", NotificationManager.IMPORTANCE_HIGH);
						channel.setDescription("FCM default channel.");
						channel.enableVibration(true);

						notificationManager.createNotificationChannel(channel);
					}
				}
			}

			// The fixed id 0 makes each new notification replace the one still shown, in line with
			// the shared request code of the pending intent.
			if(notificationManager != null)
				notificationManager.notify(0, notificationBuilder.build());
		}
	}
}
