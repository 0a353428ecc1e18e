/*
 * Delivers the outcome of a Volley request: a typed result on success, or the VolleyError on
 * failure.
 */
package id.jallelin.jallelin.Helpers.Interfaces;

import com.android.volley.VolleyError;

public interface VolleyCallback<T> {
    void onSuccess(T result);
    void onFailed(VolleyError error);
}
