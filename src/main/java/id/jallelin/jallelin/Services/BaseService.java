/*
 * Shared base for the app's HTTP services. It builds URLs from baseUrl, gets a fresh access token
 * by logging in with fixed guest credentials, and stores that token through SharingService. It
 * also turns Volley failures into dialogs, login redirects or retry prompts. The two request
 * methods here and each ContentService call follow one pattern: call getAndSetNewAccessToken, then
 * in its onSuccess build the URL and queue a JsonObjectRequest on mySingleton, sending any failure
 * to onErrorResponseHandler. Every call made this way costs two requests, and the token request
 * must succeed before the real one is queued.
 */
package id.jallelin.jallelin.Services;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.AuthenticationHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Modules.AuthActivity;
import id.jallelin.jallelin.Modules.ContentDetailActivity;
import id.jallelin.jallelin.Modules.Gallery.GalleryActivity;
import id.jallelin.jallelin.Modules.ImageActivity;
import id.jallelin.jallelin.Modules.ImageSliderActivity;
import id.jallelin.jallelin.Modules.JoinTrainingClassActivity;
import id.jallelin.jallelin.Modules.ListViewWithContent.ListViewWithContentActivity;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageActivity;
import id.jallelin.jallelin.Modules.MainActivity;
import id.jallelin.jallelin.Modules.MapView.MapViewActivity;
import id.jallelin.jallelin.Modules.SplashScreenActivity;
import id.jallelin.jallelin.Modules.WebView.WebViewActivity;
import id.jallelin.jallelin.SupportFiles.MySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {

    // The system property jallelin.apiBaseUrl points the app at another server.
    protected String baseUrl = System.getProperty("jallelin.apiBaseUrl", "https://api.service.example/v1/");

    /**
     * Context handed in by the caller; it backs the preference reads, the AlertHelper dialogs and
     * login navigation, and the retry button only re-runs content loading when this is one of the
     * activities checked in showRetryConnectionModal.
     */
    private final Context mContext;

    /**
     * Obtained from MySingleton.getInstance when the service is built; every request made here is
     * handed to its addToRequestQueue.
     */
    protected final MySingleton mySingleton;

    public BaseService(Context mContext) {
        this.mContext = mContext;
        this.mySingleton = MySingleton.getInstance(mContext);
    }

    /**
     * Generate API Token
     * @param callback
     */
    public void getAndSetNewAccessToken(final VolleyCallback<JSONObject> callback) {
        try {
            // The token endpoint is built without a token because this request is what produces
            // one.
            String endPoint = generateEndPointWithoutBearerToken("generate-token");

            // If any put throws JSONException, the catch below only prints it, so no request is
            // sent and the callback is never called.
            JSONObject tokenRequestParameter = new JSONObject();
            tokenRequestParameter.put("email", "guest@service.example");
            tokenRequestParameter.put("password", "YOUR_PASSWORD");
            tokenRequestParameter.put("company_id", GeneralHelper.COMPANY_ID);

            // Volley's constructor without a method argument uses POST when a body is given, so
            // this is a POST.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(endPoint, tokenRequestParameter, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The token is saved before onSuccess runs, so generateEndPoint, when called
                    // inside the caller's onSuccess, already reads the new value; a reply without
                    // "token" stores an empty string.
                    SharingService.setAccessToken(mContext, response.optString("token"));
                    callback.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The given callback is told, and each caller's onFailed hands the error to
                    // onErrorResponseHandler, so it is handled once.
                    callback.onFailed(error);
                }
            });

            mySingleton.addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate api endpoit by baseUrl with endpoint
     * @param endPoint
     * @return
     */
    protected String generateEndPoint(String endPoint) {
        // Adds the stored token as a query parameter, e.g. baseUrl + "posts/5" + "?token=" +
        // token; if no token was ever saved the URL ends in "?token=null". Callers that add more
        // parameters must start them with "&".
        return baseUrl + endPoint + "?token=" + SharingService.getAccessToken(mContext);
    }

    /**
     * Generate api endpoit without bearertoken with endpoint
     * @param endPoint
     * @return
     */
    protected String generateEndPointWithoutBearerToken(String endPoint) {
        // Plain concatenation with no query part: baseUrl supplies the trailing slash and endPoint
        // adds the path.
        return baseUrl + endPoint;
    }

    /**
     * handling volley error response
     * @param error
     */
    protected void onErrorResponseHandler(final VolleyError error, VolleyCallback volleyCallback) {

        // Log.e throws on a null message, hence the check; many Volley errors carry no message.
        if(error.getMessage() != null) {
            Log.e("wew", error.getMessage());
        }

        // The caller hears of the failure before any dialog or navigation starts; passing null, as
        // registerDevice does, leaves only the dialogs.
        if(volleyCallback != null) {
            volleyCallback.onFailed(error);
        }

        AlertHelper alertHelper = AlertHelper.getInstance(mContext);

        // Show modal retry retry connection
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            showRetryConnectionModal();
        }
        // AuthFailureError | AutentikasiError
        else if (error instanceof AuthFailureError) {
            // A Volley auth failure sends the user to the login page without any dialog.
            AuthenticationHelper.goToLoginPage(mContext);
        }
        // ServerError
        else if (error instanceof ServerError) {
            // A server error carries an HTTP response, so its body decides the message; see
            // parseServerError.
            parseServerError(error);
        }
        // NetworkError
        else if (error instanceof NetworkError) {
            alertHelper.setModalDialogMessage(GeneralHelper.NETWORK_ERROR_MESSAGE).showModalDialog();
        }
        // ParseError
        else if (error instanceof ParseError) {
            // Volley raises ParseError when the reply cannot be read as JSON.
            alertHelper.setModalDialogMessage(GeneralHelper.GLOBAL_ERROR_MESSAGE).showModalDialog();
        }
        // Unknown Error
        else {
            // Any other VolleyError subtype, or a plain VolleyError, ends here.
            alertHelper.setModalDialogMessage(GeneralHelper.UNKNOWN_ERROR_MESSAGE).showModalDialog();
        }
    }

    /**
     * Parse Rendered Error From Server
     * @param error
     */
    private void parseServerError(VolleyError error) {
        AlertHelper alertHelper = AlertHelper.getInstance(mContext);
        NetworkResponse response = error.networkResponse;

        // Without a network response there is no body to inspect, so the generic message is shown
        // and nothing else.
        if(response == null) {
            alertHelper.setModalDialogMessage(GeneralHelper.GLOBAL_ERROR_MESSAGE).showModalDialog();
            return;
        }

        // The raw body bytes become a string so they can be checked for HTML or parsed as JSON.
        String errorMessageFromServer = new String(response.data);

        // An HTML body is a page, not an API reply. Only one containing "502 Bad Gateway" gets the
        // retry prompt; any other gets the server message.
        if(hasHTMLTags(errorMessageFromServer)) {
            /**
             * todo : handle error from proxy
             */

            // handle bad gateway error
            if(errorMessageFromServer.contains("502 Bad Gateway")) {
                // show modal to retry connection
                showRetryConnectionModal();
            } else {
                alertHelper.setModalDialogMessage(GeneralHelper.SERVER_ERROR_MESSAGE).showModalDialog();
            }
        } else {
            /**
             * todo : handle server error suck as user error
             */
            try {
                // The body is read as a JSON object; an array or other non-object text throws and
                // lands in the catch below.
                JSONObject messageError = new JSONObject(errorMessageFromServer);

                // [API-Validation]
                // server side validation error message
                if(response.statusCode == 422 ) {
                    // For 422, the whole object is treated as field names mapped to arrays of
                    // messages. The status is checked before "error", so a 422 body with an
                    // "error" key still comes here.
                    parseServerSideValidationErrorMessage(messageError);
                    Log.e("BaseService", messageError.toString());
                }
                // [API-ERROR]
                // error message from server except 422 ( server side validation)
                else if(messageError.has("error")) {
                    // For 500 the "error" text is matched exactly. Unlisted texts are logged and met
                    // with the generic server message, and other statuses show the text directly.
                    if(response.statusCode == 500) {
                        // This text gets no dialog at all; the caller, when one was passed, has
                        // already had onFailed.
                        if(messageError.getString("error").equals("Class 'Memcached' not found")) {
                            // ignored
                        }
                        else if(messageError.getString("error").equals("Token has expired")) {
                            // An expired token leads to the login page rather than a dialog.
                            AuthenticationHelper.goToLoginPage(mContext);
                        }
                        else if(messageError.getString("error").equals("Failed to connect to pro.rajaongkir.com port 80: Network is unreachable")) {
                            alertHelper.setModalDialogMessage("Oops, Something wrong !!!, Try to check delivery cost again").showModalDialog();
                        }
                        else {
                            Log.e("BaseService", messageError.getString("error"));
                            alertHelper.setModalDialogMessage(GeneralHelper.SERVER_ERROR_MESSAGE).showModalDialog();
                        }
                    } else {
                        alertHelper.setModalDialogMessage(messageError.getString("error")).showModalDialog();
                    }
                }
                // [API-ERROR]
                // without error message
                else {
                    // A JSON body with neither a 422 status nor an "error" key shows the generic
                    // server message.
                    alertHelper.setModalDialogMessage(GeneralHelper.SERVER_ERROR_MESSAGE).showModalDialog();
                }
            } catch (JSONException e) {
                // A body that is neither HTML nor JSON is printed and met with the generic message.
                e.printStackTrace();
                alertHelper.setModalDialogMessage(GeneralHelper.SERVER_ERROR_MESSAGE).showModalDialog();
            }
        }
    }

    /**
     * Check is string has HTML tags
     * @param string
     * @return boolean
     */
    public boolean hasHTMLTags(String string) {
        // Delegates wholly to GeneralHelper.isHtml; the result decides between the HTML and JSON
        // branches of parseServerError.
        return GeneralHelper.isHtml(string);
    }

    /**
     * Parse rendered server side validation error message to single message text
     * @param jsonObject
     */
    public void parseServerSideValidationErrorMessage(JSONObject jsonObject) {
        AlertHelper alertHelper = AlertHelper.getInstance(mContext);
        // Messages from every field are joined into one HTML string, each followed by <br>.
        // Example: {"email":["is required","is invalid"],"name":["too short"]} gives "is
        // required<br>is invalid<br>too short<br>", shown as three lines; field order follows
        // names().
        String validationErrorMessage = "";

        // The loop runs jsonObject.length() times; an empty object leaves the message empty and
        // still shows the dialog.
        for(int i = 0; i < jsonObject.length(); i++) {
            try {
                String keyName = jsonObject.names().getString(i);
                // A key whose value is not an array throws here; the catch skips that key and the
                // loop goes on to the next one.
                JSONArray errorJsonArray = jsonObject.getJSONArray(keyName);

                for (int j = 0; j < errorJsonArray.length(); ++j) {
                    validationErrorMessage += errorJsonArray.getString(j) + "<br>";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Html.fromHtml turns the <br> separators into line breaks and also renders any markup
        // inside the server's messages.
        alertHelper.setModalDialogMessage(Html.fromHtml(validationErrorMessage)).showModalDialog();
    }

    /**
     * Show retry connection modal with retry action.
     * Retrying calls initDisplayContent() on the current activity
     */
    private void showRetryConnectionModal() {
        final AlertHelper alertHelper = AlertHelper.getInstance(mContext);

        alertHelper.setModalDialogMessage(GeneralHelper.NOCONNECTION_ERROR_MESSAGE);
        alertHelper.setModalDialogCancelable(false);
        alertHelper.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry re-runs initDisplayContent only when the context is one of these
                // activities; for any other context, such as an application context, pressing Try
                // Again calls nothing. A new activity that wants retry must be added to this
                // chain.
                if(mContext instanceof MainActivity) {
                    ((MainActivity) mContext).initDisplayContent();
                } else if(mContext instanceof JoinTrainingClassActivity) {
                    ((JoinTrainingClassActivity) mContext).initDisplayContent();
                } else if(mContext instanceof ListViewWithImageActivity) {
                    ((ListViewWithImageActivity) mContext).initDisplayContent();
                } else if(mContext instanceof ListViewWithContentActivity) {
                    ((ListViewWithContentActivity) mContext).initDisplayContent();
                } else if(mContext instanceof SplashScreenActivity) {
                    ((SplashScreenActivity) mContext).initDisplayContent();
                } else if(mContext instanceof ContentDetailActivity) {
                    ((ContentDetailActivity) mContext).initDisplayContent();
                } else if(mContext instanceof ImageSliderActivity) {
                    ((ImageSliderActivity) mContext).initDisplayContent();
                } else if(mContext instanceof AuthActivity) {
                    ((AuthActivity) mContext).initDisplayContent();
                } else if(mContext instanceof ImageActivity) {
                    ((ImageActivity) mContext).initDisplayContent();
                } else if(mContext instanceof GalleryActivity) {
                    ((GalleryActivity) mContext).initDisplayContent();
                } else if(mContext instanceof MapViewActivity) {
                    ((MapViewActivity) mContext).initDisplayContent();
                } else if(mContext instanceof WebViewActivity) {
                    ((WebViewActivity) mContext).initDisplayContent();
                }
            }
        });
        alertHelper.showModalDialog();
    }

    /**
     * Register device Modul
     * @param tokenFirebase
     * @param callback
     */
    public void registerDevice(final String tokenFirebase, final VolleyCallback<JSONObject> callback) {
        // Registering a device needs a fresh token first, though the register-device URL itself
        // carries none.
        getAndSetNewAccessToken(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject registerDeviceParameter = new JSONObject();
                    // device_id is this device's Settings.Secure.ANDROID_ID and registration_id is
                    // the tokenFirebase argument.
                    registerDeviceParameter.put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                    registerDeviceParameter.put("registration_id", tokenFirebase);
                    registerDeviceParameter.put("device_type", "android");
                    registerDeviceParameter.put("company_id", GeneralHelper.COMPANY_ID);

                    String endPoint = generateEndPointWithoutBearerToken("register-device");

                    // Explicit POST to register-device; a successful reply goes to the caller's
                    // onSuccess.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, endPoint, registerDeviceParameter, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            callback.onSuccess(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // With null as the callback, the caller's onFailed is never called;
                            // failures only show dialogs or navigate.
                            onErrorResponseHandler(error, null);
                        }
                    });
                    mySingleton.addToRequestQueue(jsonObjectRequest);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                // A failed token request is treated the same way, so the caller does not hear of
                // it either.
                onErrorResponseHandler(error, null);
            }
        });
    }

    /**
     * Get Company Setting List
     * @param callback
     */
    public void getCompanySettingList(final VolleyCallback<JSONObject>  callback) {
        // The settings fetch follows the token-first pattern, though the company URL is built
        // without the token.
        getAndSetNewAccessToken(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                String endPoint = generateEndPointWithoutBearerToken("company/" + GeneralHelper.COMPANY_ID);

                // With a null body, Volley's constructor uses GET.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(endPoint, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The caller's callback is passed here and in onFailed below, so the
                        // caller's onFailed runs before the dialogs for both the token failure and
                        // this request's failure.
                        onErrorResponseHandler(error, callback);
                    }
                });

                mySingleton.addToRequestQueue(jsonObjectRequest);
            }

            @Override
            public void onFailed(VolleyError error) {
                onErrorResponseHandler(error, callback);
            }
        });
    }
}
