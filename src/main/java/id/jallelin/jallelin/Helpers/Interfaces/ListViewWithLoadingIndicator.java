/*
 * Contract for a list view that owns a separate loading view it can show, hide and report on.
 */
package id.jallelin.jallelin.Helpers.Interfaces;

import android.view.View;

public interface ListViewWithLoadingIndicator {
    View getLoadingView();
    void setLoadingView(View view);
    void showLoadingView();
    void hideLoadingView();
    boolean isLoadingViewVisible();
}
