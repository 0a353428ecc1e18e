/*
 * Hosts WebViewFragment under a toolbar with a back button. It passes the launching Intent's
 * extras to the fragment unchanged, so the fragment gets the postId it needs.
 */
package id.jallelin.jallelin.Modules.WebView;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;

public class WebViewActivity extends AppCompatActivity {
    private ToolbarHelper mToolbarHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_web_view);
        initDisplayContent();
    }

    public void initDisplayContent(){
        // These extras must contain "postId". The fragment throws if they are null or lack it.
        Bundle args = getIntent().getExtras();

        mToolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        mToolbarHelper.initToolbarWithBackBtn();

        // Uses the platform FragmentManager, because WebViewFragment extends android.app.Fragment.
        // replace swaps out any fragment already in the container.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }
}
