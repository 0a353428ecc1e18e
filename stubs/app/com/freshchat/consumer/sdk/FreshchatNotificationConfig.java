/*
 * Stand-in for the Freshchat SDK's notification settings (see Freshchat in this folder): it keeps
 * what the app sets.
 */
package com.freshchat.consumer.sdk;

import android.net.Uri;

/**
 * Keeps sound settings, icons, launch activity and priority from chained setters; only small icon
 * and launch activity have getters.
 */
public class FreshchatNotificationConfig {

    private boolean notificationSoundEnabled;
    private Uri notificationSound;
    private int smallIcon;
    private int largeIcon;
    private String launchActivity;
    private int priority;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        notificationSoundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig setNotificationSound(Uri sound) {
        notificationSound = sound;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int drawableId) {
        smallIcon = drawableId;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public FreshchatNotificationConfig setLargeIcon(int drawableId) {
        largeIcon = drawableId;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        launchActivity = activityClassName;
        return this;
    }

    public String getLaunchActivity() {
        return launchActivity;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
