/*
 * Keeps one loading view, by default a ProgressBar made on first use, and shows it as a footer of
 * the list. Whether the footer is shown is read from the view's parent, not from a flag. So
 * showLoadingView and hideLoadingView can be called any number of times. setLoadingView swaps the
 * view and keeps it shown if the old one was.
 */
package id.jallelin.jallelin.Helpers.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import id.jallelin.jallelin.Helpers.Interfaces.ListViewWithLoadingIndicator;

/**
 * A ListView whose loading view is a footer: showing it adds the footer, hiding it removes it.
 */
public class SimpleListViewWithLoadingIndicator extends ListView implements ListViewWithLoadingIndicator
{
    private View mLoadingView;

    public SimpleListViewWithLoadingIndicator(Context context)
    {
        super(context);
    }

    public SimpleListViewWithLoadingIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SimpleListViewWithLoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLoadingView()
    {
        if (mLoadingView == null)
        {
            mLoadingView = new ProgressBar(getContext());
        }

        return mLoadingView;
    }

    @Override
    public void setLoadingView(View view)
    {
        // The state is read before hiding, because hiding takes the old view out of the list and
        // would turn the answer to false.
        boolean visible = isLoadingViewVisible();
        hideLoadingView();
        mLoadingView = view;

        if (visible)
        {
            showLoadingView();
        }
    }

    @Override
    public void showLoadingView()
    {
        if (!isLoadingViewVisible())
        {
            // The false argument makes the footer unselectable, and its item data is null.
            addFooterView(getLoadingView(), null, false);
        }
    }

    @Override
    public void hideLoadingView()
    {
        if (isLoadingViewVisible())
        {
            removeFooterView(mLoadingView);
        }
    }

    @Override
    public boolean isLoadingViewVisible()
    {
        // The view counts as shown while this list is its parent: showLoadingView makes it so and
        // hideLoadingView undoes it.
        return mLoadingView != null && mLoadingView.getParent() == this;
    }
}
