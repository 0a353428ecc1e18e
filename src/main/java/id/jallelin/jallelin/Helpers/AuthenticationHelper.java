/*
 * Sends the user to the authentication screen. logout first clears the saved user and access token
 * through SharingService and resets the Freshchat user, then calls goToLoginPage. goToLoginPage
 * starts AuthActivity in a fresh task and finishes the calling activity.
 */
package id.jallelin.jallelin.Helpers;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.freshchat.consumer.sdk.Freshchat;

import id.jallelin.jallelin.Modules.AuthActivity;
import id.jallelin.jallelin.Services.SharingService;

public class AuthenticationHelper
{
    public static void goToLoginPage (Context context)
    {
        // The context must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) context;
        Intent intent = new Intent(activity, AuthActivity.class);
        // Clearing the task removes the earlier screens, so back cannot return to them after login
        // or logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void logout (Context context)
    {
        SharingService.setAuthUser(context, null);
        SharingService.setAccessToken(context,null);
        Freshchat.resetUser(context);

        goToLoginPage(context);
    }
}
