package id.jallelin.jallelin.Helpers.Listeners;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for the next page when the list comes near its end. Page 1 is loaded before the listener
 * is set, so the first request is for page 2. While a page loads, that is until the number of
 * items grows, no new request is made. Header and footer views, such as a loading footer, are not
 * counted as items.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
    private static final int VISIBLE_THRESHOLD = 5;

    private int mCurrentPage = 0;
    private int mPreviousItemCount = 0;
    private boolean mLoading = true;

    /**
     * Returns true when the page is being loaded, false when there is nothing more to load.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        int itemCount = totalItemCount;

        if (view instanceof ListView)
        {
            itemCount -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
        }

        if (itemCount < mPreviousItemCount)
        {
            mCurrentPage = 0;
            mPreviousItemCount = itemCount;
            mLoading = true;
        }

        if (mLoading && itemCount > mPreviousItemCount)
        {
            mLoading = false;
            mPreviousItemCount = itemCount;
            mCurrentPage++;
        }

        if (!mLoading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount)
        {
            mLoading = onLoadMore(mCurrentPage + 1, itemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }
}
