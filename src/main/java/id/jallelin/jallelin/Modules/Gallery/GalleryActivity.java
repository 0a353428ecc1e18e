/*
 * Hosts the gallery screen: it sets up crash reporting, the layout and a toolbar with a back
 * button, then puts a GalleryFragment into the fragment container with the launching intent's
 * extras as the fragment's arguments.
 */
package id.jallelin.jallelin.Modules.Gallery;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;

public class GalleryActivity extends AppCompatActivity {
    public ToolbarHelper mToolbarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);

        setContentView(R.layout.activity_gallery);

        initDisplayContent();
    }

    public void initDisplayContent() {
        Bundle extras = getIntent().getExtras();

        mToolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        mToolbarHelper.initToolbarWithBackBtn();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        GalleryFragment fragment = new GalleryFragment();
        // The fragment throws unless these extras exist and hold an int "contentId", so callers
        // must start this activity with that extra.
        fragment.setArguments(extras);

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}
