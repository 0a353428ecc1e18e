/*
 * Sends the affiliate login request: the JSON body is POSTed to the support-affiliate-login
 * endpoint with no token in the URL, and the parsed JSON reply goes to the caller's onSuccess.
 * Failures go through onErrorResponseHandler, which BaseService provides.
 */
package id.jallelin.jallelin.Services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;

import org.json.JSONObject;

public class AuthService extends BaseService {

    public AuthService(Context mContext) {
        super(mContext);
    }

    public void login(JSONObject data, final VolleyCallback<JSONObject> callback) {
        // Unlike the ContentService calls, login does not fetch a token first, so it can run
        // before any token has been stored.
        String endPoint = generateEndPointWithoutBearerToken("support-affiliate-login");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, endPoint, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller is told of the failure, and the shared dialogs report it.
                onErrorResponseHandler(error, callback);
            }
        });

        mySingleton.addToRequestQueue(jsonObjectRequest);
    }

}
