package id.jallelin.jallelin.SupportFiles;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the process, made on the application context so that no
 * activity is kept alive by it.
 */
public class MySingleton
{
    private static MySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private MySingleton(Context context)
    {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingleton getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MySingleton(context);
        }

        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request)
    {
        mRequestQueue.add(request);
    }
}
