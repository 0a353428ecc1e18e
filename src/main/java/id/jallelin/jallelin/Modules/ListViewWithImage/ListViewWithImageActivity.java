/*
 * Hosts a ListViewWithImageFragment under a toolbar with a back button, and passes the launching
 * intent's extras straight through as the fragment's arguments.
 */
package id.jallelin.jallelin.Modules.ListViewWithImage;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;

public class ListViewWithImageActivity extends AppCompatActivity {

    public ToolbarHelper mToolbarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_list_view_with_image);
        initDisplayContent();
    }

    public void initDisplayContent() {

        Bundle bundle = getIntent().getExtras();

        mToolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        mToolbarHelper.initToolbarWithBackBtn();

        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        ListViewWithImageFragment listViewWithImageFragment = new ListViewWithImageFragment();
        // The extras become the fragment's arguments unchanged; the fragment throws if they are
        // null or lack a contentId, so callers must supply them.
        listViewWithImageFragment.setArguments(bundle);

        // replace rather than add keeps a single list fragment in the container.
        fragTransaction.replace(R.id.fragment_container, listViewWithImageFragment);
        fragTransaction.commit();
    }
}
