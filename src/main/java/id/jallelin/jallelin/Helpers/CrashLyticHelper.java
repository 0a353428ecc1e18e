/*
 * Exposes a static init method that takes a Context and has an empty body.
 */
package id.jallelin.jallelin.Helpers;

import android.content.Context;

public class CrashLyticHelper
{
    public static void init(Context context)
    {
    }
}
