/*
 * Shows images that arrive as base64 text. loadBase64String decodes one into an ImageView and
 * clears the view when no bitmap comes out. showPopupImage hands the raw string and a title to the
 * full-screen image screen.
 */
package id.jallelin.jallelin.Helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import id.jallelin.jallelin.Modules.ImageActivity;

/**
 * Images arrive from the API as data URIs, e.g. data:image/png;base64,xxxx.
 */
public class PhotoHelper
{
    public static void loadBase64String(Context context, String base64, ImageView imageView)
    {
        Bitmap bitmap = null;

        if (base64 != null)
        {
            try
            {
                // Only a png, jpg or jpeg prefix is stripped. Any other prefix stays in the text,
                // so decoding throws or gives no bitmap, and either way the view is cleared.
                byte[] bytes = Base64.decode(base64.replaceFirst("^data:image/(png|jpg|jpeg);base64,", ""), Base64.DEFAULT);
                // decodeByteArray gives null for bytes that are not an image, which also clears
                // the view.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            catch (IllegalArgumentException e)
            {
                // Not base64: the view is left empty.
            }
        }

        if (bitmap == null)
        {
            imageView.setImageDrawable(null);
        }
        else
        {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void showPopupImage(Context context, String base64, String title)
    {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("base64", base64);
        intent.putExtra("imageDescription", title);
        context.startActivity(intent);
    }
}
