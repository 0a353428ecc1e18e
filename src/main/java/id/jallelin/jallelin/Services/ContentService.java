/*
 * Fetches content from the API: a single post, a term's post list (optionally paged) and a
 * company's notification list. Each method first calls getAndSetNewAccessToken, and only in its
 * onSuccess builds a token-carrying URL with generateEndPoint and queues a GET request, since
 * these JSON requests have no body. Post details and notifications are turned into AppModels
 * objects with Gson before they reach the caller, while post lists are passed on as raw JSON.
 * Every failure, from the token step or the request, goes to onErrorResponseHandler with the
 * caller's callback.
 */
package id.jallelin.jallelin.Services;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContentService extends BaseService {

    public ContentService(Context mContext) {
        super(mContext);
    }

    /**
     * Get Detail Post By post_id
     * @param postId
     * @param callback
     */
    public void getPostDetailByPostId(final int postId, final VolleyCallback<AppModels.Content> callback) {
        getAndSetNewAccessToken(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Built inside onSuccess so that the token just saved by getAndSetNewAccessToken
                // is the one in the URL, e.g. baseUrl + "posts/12?token=" + token.
                String endPoint = generateEndPoint("posts/" + postId);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(endPoint, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Date fields in the reply are read with the pattern yyyy-MM-dd HH:mm:ss.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Type typeOfResponse = new TypeToken<AppModels.Content>(){}.getType();
                        // Only the "post" object of the reply is mapped; the rest of the envelope
                        // is dropped.
                        AppModels.Content post = gson.fromJson(response.optJSONObject("post").toString(), typeOfResponse);
                        callback.onSuccess(post);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callback is typed for Content, but onErrorResponseHandler only calls
                        // onFailed, so its type parameter does not matter here.
                        onErrorResponseHandler(error, callback);
                    }
                });

                mySingleton.addToRequestQueue(jsonObjectRequest);
            }

            @Override
            public void onFailed(VolleyError error) {
                // A failed token request stops here, and the post request is never queued.
                onErrorResponseHandler(error, callback);
            }
        });
    }

    /**
     * Get Post List by taxonomy_id
     * @param contentId
     * @param callback
     */
    public void getPostListByContentId(final int contentId, final VolleyCallback<JSONObject> callback) {
        getAndSetNewAccessToken(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Same flow as the paged version below, but the URL carries no page parameter.
                String endPoint = generateEndPoint("terms/" + contentId);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(endPoint, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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

    /**
     * Get post list by page
     * @param page
     * @param contentId
     * @param callback
     */
    public void getPostListByContentId(final int page, final int contentId, final VolleyCallback<JSONObject> callback) {
        getAndSetNewAccessToken(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The page is appended with "&" because generateEndPoint already ends in
                // "?token=...": contentId 7 and page 2 give baseUrl + "terms/7?token=" + token +
                // "&page=2".
                String endPoint = generateEndPoint("terms/" + contentId) + "&page=" + page;

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(endPoint, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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

    /**
     * Get Notification List by company_id
     * @param companyId
     * @param callback
     */
    public void getNotificationListByCompanyId(final int companyId, final VolleyCallback<ArrayList<AppModels.Notification>> callback) {
        getAndSetNewAccessToken(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The companyId argument, not GeneralHelper.COMPANY_ID, picks the notification
                // list.
                String endPoint = generateEndPoint("notification/" + companyId);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(endPoint, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        Type typeOfResponse = new TypeToken<ArrayList<AppModels.Notification>>(){}.getType();
                        // The list is read from notifications.data, so the reply is expected to
                        // wrap the array as {"notifications":{"data":[...]}}; other fields of that
                        // wrapper are not passed on.
                        ArrayList<AppModels.Notification> notificationList = gson.fromJson(response.optJSONObject("notifications").optJSONArray("data").toString(), typeOfResponse);
                        callback.onSuccess(notificationList);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
