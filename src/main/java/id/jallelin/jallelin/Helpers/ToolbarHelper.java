package id.jallelin.jallelin.Helpers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import id.jallelin.jallelin.R;

/**
 * Wraps the toolbar that a screen's layout holds inside its container. The title is shown in the
 * toolbar's own TextView titleToolbar, so the action bar's title is turned off.
 */
public class ToolbarHelper
{
    private final AppCompatActivity mActivity;
    private final Toolbar mToolbar;
    private final TextView mTitleTextView;

    public ToolbarHelper(AppCompatActivity activity, View container)
    {
        mActivity = activity;
        mToolbar = container.findViewById(R.id.toolbar);
        mTitleTextView = container.findViewById(R.id.titleToolbar);
    }

    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    public void setTitleBar(String title)
    {
        if (mActivity.getSupportActionBar() != null)
        {
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mTitleTextView.setText(title);
    }

    public void initToolbarWithBackBtn()
    {
        mActivity.setSupportActionBar(mToolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mActivity.onBackPressed();
            }
        });
    }
}
