/*
 * Robolectric tests for the rules the screens depend on: how BaseService turns a failed Volley
 * request into a message or a return to the login page, how SharingService stores the session and
 * settings and checks the app version, and how AlertHelper keeps one dialog at a time. The outcome
 * helper sends each error through a fresh screen and reduces the result to one comparable string.
 * The settings test depends on call order, because the first version check uses up the first-run
 * state.
 */
package id.jallelin.jallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Modules.AuthActivity;
import id.jallelin.jallelin.Modules.JoinTrainingClassActivity;
import id.jallelin.jallelin.Services.BaseService;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the jobs rest on: how request errors are met, the stored session and settings, and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** BaseService as a screen's service meets a failed request. */
    static class Service extends BaseService {
        /**
         * Exposes the error handler to the test, so an error can be fed in without making any
         * request.
         */
        Service(Context context) {
            super(context);
        }

        void fail(VolleyError error) {
            onErrorResponseHandler(error, null);
        }
    }

    private static ServerError serverError(int status, String body) {
        // Wraps the status and the UTF-8 body in a response with notModified false, a network time
        // of 0 and no headers, which is the shape the handler reads when the server answers.
        return new ServerError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, new ArrayList<>()));
    }

    /** The message the error leaves on a fresh screen, or "login page" when it sends there instead. */
    private static String outcome(VolleyError error) throws Exception {
        // A fresh screen for each error, so that a dialog or redirect left by one case cannot
        // affect the next.
        Activity screen = Host.start(JoinTrainingClassActivity.class);
        new Service(screen).fail(error);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A started intent means the handler went to the login page instead of showing a message,
        // and the screen must then be closing.
        if (next != null) {
            assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(screen.isFinishing());
            return "login page";
        }
        AlertDialog modal = Host.modal();
        // The message is trimmed, so any whitespace around it does not affect the comparison.
        String message = shadowOf(modal).getMessage().toString().trim();
        if (message.equals(GeneralHelper.NOCONNECTION_ERROR_MESSAGE)) {
            // The no-connection dialog cannot be cancelled and offers "Try Again", so the user
            // cannot dismiss it without retrying.
            assertFalse(shadowOf(modal).isCancelable());
            assertEquals("Try Again", modal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        }
        // Dismissed so that the dialog does not remain after the case is done.
        modal.dismiss();
        return message;
    }

    @Test
    public void requestErrors() throws Exception {
        assertEquals(GeneralHelper.NOCONNECTION_ERROR_MESSAGE, outcome(new TimeoutError()));
        assertEquals(GeneralHelper.NOCONNECTION_ERROR_MESSAGE, outcome(new NoConnectionError()));
        // A 502 counts as a connection problem, while a 503 in the next line is a server error, so
        // the status code, not only the body, picks the message.
        assertEquals(GeneralHelper.NOCONNECTION_ERROR_MESSAGE, outcome(serverError(502, "<html><body><h1>502 Bad Gateway</h1></body></html>")));
        assertEquals(GeneralHelper.SERVER_ERROR_MESSAGE, outcome(serverError(503, "<html><body><h1>503 Service Unavailable</h1></body></html>")));
        assertEquals(GeneralHelper.SERVER_ERROR_MESSAGE, outcome(serverError(500, "{\"error\": \"Division by zero\"}")));
        assertEquals("login page", outcome(new AuthFailureError()));
        // A 500 is sent to the login page only when its error text is the expired-token one; the
        // 500 above with a different error shows the server message.
        assertEquals("login page", outcome(serverError(500, "{\"error\": \"Token has expired\"}")));
        // A ServerError with no response gives the global message.
        assertEquals(GeneralHelper.GLOBAL_ERROR_MESSAGE, outcome(new ServerError()));
        // A 422 lists every field's message on its own line, in the order the fields appear in the
        // body.
        assertEquals("The email field is required.\nThe password must be 6 characters.",
                outcome(serverError(422, "{\"email\": [\"The email field is required.\"], \"password\": [\"The password must be 6 characters.\"]}")));
        // A 404 shows its "error" text as it stands; the next line shows that a 404 without an
        // "error" key falls back to the server message.
        assertEquals("Post is not published yet", outcome(serverError(404, "{\"error\": \"Post is not published yet\"}")));
        assertEquals(GeneralHelper.SERVER_ERROR_MESSAGE, outcome(serverError(404, "{\"message\": \"Not found\"}")));
        assertEquals(GeneralHelper.NETWORK_ERROR_MESSAGE, outcome(new NetworkError()));
        assertEquals(GeneralHelper.GLOBAL_ERROR_MESSAGE, outcome(new ParseError()));
        assertEquals(GeneralHelper.UNKNOWN_ERROR_MESSAGE, outcome(new VolleyError()));
    }

    private static void setting(Context context, String value) {
        // The force-update option carries a JSON string as its value; with a null value only
        // contact_email is stored, which models a setting that is missing entirely.
        AppModels.Option option = new AppModels.Option();
        option.key = "force_update_compro_support";
        option.value = value;
        AppModels.Option other = new AppModels.Option();
        other.key = "contact_email";
        other.value = "help@jallelin.example";
        SharingService.setSetting(context, value == null ? new ArrayList<>(Collections.singletonList(other)) : new ArrayList<>(List.of(other, option)));
    }

    @Test
    public void storedSessionAndSettings() throws Exception {
        Activity screen = Host.start(JoinTrainingClassActivity.class);
        assertNull(SharingService.getAuthUser(screen));
        // With no stored user, the screen is expected to have started the login page already.
        assertEquals(AuthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        setting(screen, "{\"android_enabled\": \"NO\", \"android_version\": \"9.9.9\"}");
        assertEquals("help@jallelin.example", SharingService.getSettingByKey(screen, "contact_email").value);
        assertNull(SharingService.getSettingByKey(screen, "unknown"));
        // An "android_enabled" value of "NO" turns version checking off, and so does a missing
        // option in the next check.
        assertFalse(SharingService.hasAppVersionValidation(screen));
        setting(screen, null);
        assertFalse(SharingService.hasAppVersionValidation(screen));

        // The first run is let through whatever the version; after it, only the latest version passes.
        setting(screen, "{\"android_enabled\": \"YES\", \"android_version\": \"2.0.14\"}");
        assertTrue(SharingService.hasAppVersionValidation(screen));
        // The first check passes whatever the version, because the install counts as first.
        assertTrue(SharingService.validateAppVersion(screen));
        // That first check used up the first-install state, so from here the version must match.
        assertFalse(SharingService.isFirstInstall(screen));
        assertFalse(SharingService.validateAppVersion(screen));
        setting(screen, "{\"android_enabled\": \"YES\", \"android_version\": \"2.0.12\"}");
        // An older latest version, 2.0.12, also fails, so the check is an exact match, not "at
        // least".
        assertFalse(SharingService.validateAppVersion(screen));
        setting(screen, "{\"android_enabled\": \"YES\", \"android_version\": \"2.0.13\"}");
        // 2.0.13 is the only value here that passes, which ties these expectations to the version
        // the build reports.
        assertTrue(SharingService.validateAppVersion(screen));
        // A latest version that is missing or no number can't be matched.
        setting(screen, "{\"android_enabled\": \"YES\"}");
        // Without android_version there is nothing to compare, so the check fails.
        assertFalse(SharingService.validateAppVersion(screen));
    }

    @Test
    public void oneDialogAtATimeAndSettingsResetOnDismiss() throws Exception {
        Activity screen = Host.start(JoinTrainingClassActivity.class);
        AlertHelper alerts = AlertHelper.getInstance(screen);
        alerts.showLoadingDialog();
        alerts.setModalDialogMessage("First").setModalDialogCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> { }).showModalDialog();
        // Showing the modal closed the loading dialog, leaving the modal as the only dialog.
        List<Dialog> shown = Host.dialogs();
        assertEquals(1, shown.size());
        AlertDialog first = (AlertDialog) shown.get(0);
        assertFalse(first instanceof ProgressDialog);

        // Showing the loading dialog in turn replaces the modal.
        alerts.showLoadingDialog();
        assertEquals(1, Host.dialogs().size());
        assertTrue(Host.dialogs().get(0) instanceof ProgressDialog);
        alerts.hideLoadingDialog();
        // Waits until no dialog is left, because the hide may finish only after the main looper
        // runs.
        Host.idleUntil(() -> Host.dialogs().isEmpty());

        // Nothing of the first dialog is left for the next one.
        alerts.setModalDialogMessage("Second").showModalDialog();
        AlertDialog second = Host.modal();
        // Neither the cancelable setting nor the button from the first modal may carry over: the
        // dialog is cancelable again and its positive button is GONE.
        assertTrue(shadowOf(second).isCancelable());
        assertEquals(android.view.View.GONE, second.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        second.dismiss();
        Host.idleUntil(() -> Host.dialogs().isEmpty());
        alerts.showModalDialog();
        // The message was reset too, so a modal shown with no message set has an empty one.
        assertEquals("", shadowOf(Host.modal()).getMessage().toString());
    }
}
