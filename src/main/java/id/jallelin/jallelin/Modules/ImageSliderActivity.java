/*
 * Screen whose only setup is a toolbar with a back button and the fixed title Fitur over the
 * activity_image_slider layout; the code loads nothing else into it.
 */
package id.jallelin.jallelin.Modules;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;

public class ImageSliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_image_slider);
        initDisplayContent();
    }

    public void initDisplayContent() {
        ToolbarHelper toolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        toolbarHelper.initToolbarWithBackBtn();
        toolbarHelper.setTitleBar("Fitur");


    }
}
