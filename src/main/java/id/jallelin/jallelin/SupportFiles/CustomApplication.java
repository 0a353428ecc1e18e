/*
 * Sets up the Freshchat SDK when the app process starts. It builds a config with the app id and
 * key, the domain, and camera, gallery and response-expectation features, then initialises the SDK
 * with it. Next it gives the same SDK instance a notification config whose taps open
 * SplashScreenActivity. Last, on Android O and later, it makes sure the default notification
 * channel exists, the channel id MyFirebaseMessagingService also posts to.
 */
package id.jallelin.jallelin.SupportFiles;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.os.Build;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;

import id.jallelin.jallelin.Modules.SplashScreenActivity;
import id.jallelin.jallelin.R;

public class CustomApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setDomain("msdk.freshchat.com");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);
        Freshchat.getInstance(this).init(freshchatConfig);
        // The sound is the device's default notification tone, and finishing the launched chat
        // screen opens SplashScreenActivity by its class name.
        FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setNotificationSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.app_small_notification_icon)
                .setLargeIcon(R.mipmap.ic_launcher_round)
                .launchActivityOnFinish(SplashScreenActivity.class.getName())
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX);
        Freshchat.getInstance(this).setNotificationConfig(freshchatNotificationConfig);
        // MyFirebaseMessagingService repeats this check, so a channel deleted after startup is
        // recreated there when the next message arrives.
        createNotificationChannelIfNeeded();
    }
    // For Android O, create NotificationChannel.
    private void createNotificationChannelIfNeeded() {
        // NotificationChannel exists only from API 26; older versions use no channels, so nothing
        // is done there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel mChannel = notificationManager.getNotificationChannel(getString(R.string.default_notification_channel_id));
                // The channel is created only when none with this id exists, so later app starts
                // leave an existing channel and the user's settings for it untouched.
                if (mChannel == null) {
                    mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), "FCM default channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("FCM default channel.");
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        }
    }
}
