/*
 * Hosts the list-with-content screen. After setting up crash reporting and the layout, it builds a
 * toolbar with a back button and places a ListViewWithContentFragment in the fragment container,
 * handing it the launching intent's extras as its arguments. It follows the same setup steps as
 * the gallery screen, with a different layout and fragment.
 */
package id.jallelin.jallelin.Modules.ListViewWithContent;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;

public class ListViewWithContentActivity extends AppCompatActivity {
    public ToolbarHelper mToolbarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);

        setContentView(R.layout.activity_list_view_with_content);

        initDisplayContent();
    }

    public void initDisplayContent() {
        Bundle extras = getIntent().getExtras();
        mToolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        mToolbarHelper.initToolbarWithBackBtn();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ListViewWithContentFragment fragment = new ListViewWithContentFragment();
        fragment.setArguments(extras);

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}
