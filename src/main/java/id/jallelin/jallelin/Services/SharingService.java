/*
 * Keeps the app's shared state in the private "share" preferences file: the logged-in user and the
 * settings list as Gson JSON, the access token, and a first-install flag. All methods are static;
 * those touching stored state reach that file through the given Context, and every write is saved
 * with apply(). The version helpers combine a stored setting with the installed package version to
 * decide whether the app may run. validateAppVersion reads isFirstInstall, which clears the flag
 * as a side effect, so the first call behaves differently from all later ones.
 */
package id.jallelin.jallelin.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.AuthenticationHelper;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingService {

    public static AppModels.User getAuthUser(Context mContext) {
        // A missing or empty stored value sends the user to the login page and returns null, so
        // callers must still check for null after navigation starts.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);

        String authUserJsonString = sharedPreferences.getString("authUser", "");

        if (authUserJsonString.equals("")) {
            AuthenticationHelper.goToLoginPage(mContext);
            return null;
        } else {
            AppModels.User authUser = new Gson().fromJson(authUserJsonString, AppModels.User.class);

            // A value that Gson reads as null is treated like a missing user.
            if (authUser == null) {
                AuthenticationHelper.goToLoginPage(mContext);
                return null;
            }

            return authUser;
        }
    }

    public static void setAuthUser(Context mContext, AppModels.User user) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (user == null) {
            // Putting null removes the key, so getAuthUser later reads the empty default and
            // redirects to login.
            editor.putString("authUser", null);
        } else {
            Gson gson = new Gson();
            editor.putString("authUser", gson.toJson(user, AppModels.User.class));
        }

        editor.apply();
    }


    public static String getAccessToken(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);

        // Null is returned when no token has been stored yet; otherwise it returns the last value
        // saved by setAccessToken.
        String accessToken = sharedPreferences.getString("access_token", null);

        if(accessToken != null) {
            /**
             * todo
             * validate if token has expired
             */
            return accessToken;
        } else {
            return null;
        }

    }

    public static void setAccessToken(Context mContext, String token) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Each call overwrites the previous token; getAndSetNewAccessToken calls this on every
        // successful token reply.
        editor.putString("access_token", token);
        editor.apply();
    }

    public static void setSetting(Context mContext, ArrayList<AppModels.Option> settingList) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (settingList == null) {
            // As with the user, null removes the key, and getSettingByKey then returns null for
            // every key.
            editor.putString("settings", null);
        } else {
            Gson gson = new Gson();
            editor.putString("settings", gson.toJson(settingList, ArrayList.class));
        }

        editor.apply();
    }

    public static AppModels.Option getSettingByKey(Context mContext, String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);

        String optionListJson = sharedPreferences.getString("settings", null);

        if(optionListJson == null) {
            return null;
        }

        GsonBuilder gsonBuilder = new GsonBuilder();

        Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        Type typeOfResponse = new TypeToken<ArrayList<AppModels.Option>>(){}.getType();

        ArrayList<AppModels.Option> optionList = gson.fromJson(optionListJson, typeOfResponse);

        // The whole list is parsed again on every lookup; the first option whose key matches wins,
        // and no match gives null.
        for(AppModels.Option option : optionList) {
            if(option.key.equals(key)) {
                return option;
            }
        }

        return null;
    }

    /**
     * Validate app version from setting
     * @param mContext
     * @return boolean
     */
    public static boolean hasAppVersionValidation(Context mContext) {
        AppModels.Option setting = getSettingByKey(mContext, "force_update_compro_support");

        if(setting != null) {
            try {
                // The setting's value is itself a JSON string; text that does not parse falls to
                // the catch and then to false.
                JSONObject settingValue = new JSONObject(setting.value);

                // Only the exact string YES enables the check; NO, a missing key and any other
                // text all give false.
                String hasValidationByVersion = settingValue.optString("android_enabled", "");

                // no version validation
                if(hasValidationByVersion.equals("")) {
                    return false;
                }
                // has app version validation
                else if(hasValidationByVersion.equals("YES")) {
                    return true;
                } else if(hasValidationByVersion.equals("NO")) {
                    return false;
                }
            } catch (JSONException e) {
            }
        }

        return false;
    }

    /**
     * Get Latest Version App from setting
     * @param mContext
     * @return Integer version
     */
    public static Integer getLatestAppVersion(Context mContext) {
        AppModels.Option setting = getSettingByKey(mContext, "force_update_compro_support");

        if(setting != null) {
            try {
                JSONObject settingValue = new JSONObject(setting.value);
                // "android_version" is numeric once dots are removed, else null is returned.
                // Example: "1.2.3" becomes 123.
                return Integer.valueOf(settingValue.optString("android_version").replace(".", ""));
            } catch (JSONException | NumberFormatException e) {
                // A missing android_version becomes an empty string, which Integer.valueOf
                // rejects, so null is returned.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Get Current Version App
     * @param mContext
     * @return Integer version
     */
    public static Integer getCurrentAppVersion(Context mContext) {

        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;

        try {
            // If the package info cannot be found, info stays null and the method returns null.
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // versionName loses its dots the same way as the setting, e.g. "2.0.1" becomes 201, so
        // both numbers compare on the same scale.
        return info != null ? Integer.valueOf(info.versionName.replace(".", "")) : null;
    }

    /**
     * Validate App version beetwen Current app and paremeter
     * @param mContext
     * @return
     */
    public static boolean validateAppVersion(Context mContext) {
        Integer currentAppVersion = getCurrentAppVersion(mContext);
        Integer latestAppVersion = getLatestAppVersion(mContext);
        // Calling isFirstInstall here clears the flag, so only the first call to isFirstInstall
        // after install, from here or elsewhere, makes this return true without comparing
        // versions.
        Boolean isFisrtInstall = isFirstInstall(mContext);
        boolean applicationIsValid = false;

        // check version
        if(isFisrtInstall) {
            applicationIsValid = true;
        }
        // validate version
        else if (currentAppVersion != null && latestAppVersion != null) {
            // The three tests reduce to equality: the app is valid only when the current and
            // latest numbers are equal, e.g. 123 and 123, while 124 or 122 against 123 fails. A
            // null on either side leaves the result false.
            if(currentAppVersion >= latestAppVersion && currentAppVersion <= latestAppVersion && Objects.equals(currentAppVersion, latestAppVersion)) {
                applicationIsValid = true;
            }
        }

        return applicationIsValid;
    }

    /**
     * Check is first time install, and then update is_first_instal to false
     * @param mContext
     * @return boolean
     */
    public static Boolean isFirstInstall(Context mContext) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
        Boolean isFisritInstall = true;

        // Defaults to true when the key has never been written, which is what marks a first
        // install.
        isFisritInstall = sharedPreferences.getBoolean("is_first_install", isFisritInstall);

        // The flag is written as false on the first read, so each later call returns false.
        if(isFisritInstall) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("is_first_install", false);
            editor.apply();
        }

        return isFisritInstall;
    }

    /**
     * Get Play Store app link url
     * @return String
     */
    public static String getPlayStoreLink() {
        // Fixed store page for this package id; it reads neither a Context nor any setting.
        return "https://play.google.com/store/apps/details?id=id.jallelin.jallelin&hl=in";
    }

}
