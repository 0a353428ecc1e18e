/*
 * Full-screen image viewer with pinch zoom. Its intent carries either a base64 extra, drawn
 * through PhotoHelper, or a fileName extra, in which case the bitmap is reloaded from
 * DeviceStorageHelper's stored file. The close button goes back to the previous screen, and in the
 * file case it deletes the stored file first. Every touch is offered to ImageZoomHelper before
 * normal dispatch.
 */
package id.jallelin.jallelin.Modules;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.viven.imagezoom.ImageZoomHelper;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.DeviceStorageHelper;
import id.jallelin.jallelin.Helpers.PhotoHelper;
import id.jallelin.jallelin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class ImageActivity extends AppCompatActivity {

    /**
     * Created in initDisplayContent, which onCreate calls, so it is set before dispatchTouchEvent
     * uses it.
     */
    private ImageZoomHelper imageZoomHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        // Lets the layout draw under the system bars while keeping insets stable; these flags need
        // API 16 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_image);
        initDisplayContent();
    }

    public void initDisplayContent() {

        String base64 = this.getIntent().getStringExtra("base64");
        String fileName = this.getIntent().getStringExtra("fileName");
        String description = this.getIntent().getStringExtra("imageDescription");
        Button button = findViewById(R.id.close_btn);
        ImageView photoView = findViewById(R.id.photo_view);
        LinearLayout shareBtnContainer = findViewById(R.id.share_btn_container);

        // If both extras are present, the stored-file branch runs second, and its bitmap and close
        // handler replace the ones set here.
        if (base64 != null) {
            PhotoHelper.loadBase64String(this, base64, photoView);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // The value of fileName is never read; load() takes no name and returns the image the
        // helper stored.
        if (fileName != null) {
            final DeviceStorageHelper deviceStorageHelper = new DeviceStorageHelper(this);
            // When storage can't be read, the view stays empty, but the close button still deletes
            // the file.
            if (DeviceStorageHelper.isExternalStorageReadable()) {
                Bitmap bitmap = deviceStorageHelper.load();
                photoView.setImageBitmap(bitmap);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deviceStorageHelper.deleteFile();
                    onBackPressed();
                }
            });
        }

        imageZoomHelper = new ImageZoomHelper(this);
        // setViewZoomable is static and only marks the view; the helper instance created above
        // handles the gestures in dispatchTouchEvent.
        ImageZoomHelper.setViewZoomable(photoView);

    }

    /**
     * Writes the bitmap as a PNG named share_image_ plus the current milliseconds in the app's
     * external Pictures directory. It returns a file Uri, or null if writing throws IOException.
     * The quality value 90 has no effect on PNG, which is lossless.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Let the zoom helper handle the touch first

        return imageZoomHelper.onDispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
