/*
 * Stand-in for the Freshchat support-chat SDK, which no registry here serves. It keeps what the app
 * hands it and notes the calls that would open the chat or show a chat message, so that a test can
 * read them; it talks to no chat service.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {

    /** The data key and value by which a push message is known as a chat message. */
    public static final String MARKER_KEY = "source";
    public static final String MARKER_VALUE = "freshchat";

    /** One entry for each call of showConversations and of handleFcmMessage. */
    public static final List<Context> conversationsShown = new ArrayList<>();
    public static final List<RemoteMessage> handledMessages = new ArrayList<>();

    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String pushRegistrationToken;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatConfig getConfig() {
        return config;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public FreshchatNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public FreshchatUser getUser() {
        return user;
    }

    /** Refused, as by the SDK, before init. */
    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInitialised();
        this.user = user;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        checkInitialised();
        userProperties.putAll(properties);
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    public String getPushRegistrationToken() {
        return pushRegistrationToken;
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = new FreshchatUser();
        freshchat.userProperties.clear();
    }

    public static void showConversations(Context context) {
        conversationsShown.add(context);
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return MARKER_VALUE.equals(message.getData().get(MARKER_KEY));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        handledMessages.add(message);
    }

    private void checkInitialised() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("Freshchat.init has not been called");
        }
    }
}
