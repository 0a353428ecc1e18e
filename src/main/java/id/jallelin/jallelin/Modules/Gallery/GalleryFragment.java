/*
 * Loads one content item's posts into a grid, page by page. onCreateView inflates the layout and
 * calls initDisplayContent, which needs the "contentId" argument, shows a loading dialog and
 * requests page 1 from ContentService. The first response sets the toolbar title from its "term"
 * object and fills a GalleryAdapter through getPostList. It then installs the click,
 * endless-scroll and layout listeners; the scroll listener requests further pages and appends them
 * to the same adapter. The loading dialog is hidden either on failure or on the grid's first
 * layout after the adapter is set.
 */
package id.jallelin.jallelin.Modules.Gallery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Helpers.Listeners.EndlessScrollListener;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class GalleryFragment extends Fragment {
    private View mView;
    private AlertHelper mAlertHelper;
    private GridView mGridView;
    private Bundle mBundle;

    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be set before initDisplayContent runs, because that method looks up the grid
        // inside it.
        this.mView = mLayoutInflater.inflate(R.layout.fragment_gallery, container, false);

        this.initDisplayContent();

        return this.mView;
    }

    public void initDisplayContent() {
        this.mAlertHelper = AlertHelper.getInstance(getActivity());

        this.mBundle = getArguments();

        this.mGridView = this.mView.findViewById(R.id.gridView);

        // Missing arguments, or a missing "contentId" (which reads as the default -1), throw a
        // RuntimeException, so the fragment never sends a request without an id.
        if (this.mBundle == null) {
            throw new RuntimeException("Bundle is null.");
        }

        final int contentId = this.mBundle.getInt("contentId", -1);

        if (contentId == -1) {
            throw new RuntimeException("Content id not found.");
        }

        final ContentService contentService = new ContentService(getActivity());
        // Pages are numbered from 1; later page numbers are supplied by the scroll listener.
        final int firstCallApi = 1;

        mAlertHelper.showLoadingDialog();
        contentService.getPostListByContentId(firstCallApi, contentId, new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject res) {
                // Only a response that holds a "term" object updates the title. The title view
                // lives in the activity's toolbar, and getActivity() is checked because the
                // fragment may be detached by the time the reply arrives.
                if (res.optJSONObject("term") != null) {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    Type type = new TypeToken<AppModels.Content>() {}.getType();
                    AppModels.Content content = gson.fromJson(res.optJSONObject("term").toString(), type);

                    if (getActivity() != null) {
                        TextView titleToolbar = getActivity().findViewById(R.id.titleToolbar);

                        titleToolbar.setText(content.title);
                    }
                }

                // The first page's list becomes the adapter's backing list; later pages are
                // appended to it with add.
                final GalleryAdapter adapter = new GalleryAdapter(getActivity(), getPostList(res), mBundle);
                mGridView.setAdapter(adapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                        GeneralHelper.showGridViewItemImage(getActivity(), mGridView, position);
                    }
                });
                mGridView.setOnScrollListener(new EndlessScrollListener() {
                    // Starts as the first response and is replaced by each later page that
                    // arrives, so the stop decision uses the newest page received.
                    private JSONObject mLatestPage = res;

                    @Override
                    public boolean onLoadMore(int page, int totalItemsCount) {
                        // The latest page's "next_page" decides whether another page is
                        // requested.
                        String nextPage = mLatestPage.optString("next_page", null);

                        if (nextPage == null) {
                            return false;
                        }

                        // Requests the page number the listener passes in. A failed request is
                        // ignored and leaves the grid as it is, and an empty page adds nothing.
                        contentService.getPostListByContentId(page, contentId, new VolleyCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                mLatestPage = res;
                                ArrayList<AppModels.Content> contents = getPostList(res);

                                if (contents.size() > 0) {
                                    for (AppModels.Content content : contents) {
                                        adapter.add(content);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(final VolleyError error) {}
                        });

                        return true; // ONLY if more data is actually being loaded; false otherwise.
                    }
                });

                // Hiding the dialog waits until the grid has laid out the adapter's items, rather
                // than happening as soon as the data arrives.
                mGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int oldLeft, int oldTop, int oldRight, int oldBottom, int newLeft, int newTop, int newRight, int newBottom) {
                        mAlertHelper.hideLoadingDialog();
                        // Remove listener so it does not fire every time content loads and layout changes
                        mGridView.removeOnLayoutChangeListener(this);
                    }
                });
            }

            @Override
            public void onFailed(final VolleyError error) {
                // On failure the dialog is hidden and the grid stays empty with no adapter set.
                mAlertHelper.hideLoadingDialog();
            }
        });

    }

    /**
     * Reads the list from "term_child" if present, otherwise from "term_posts", otherwise returns
     * an empty list; for example, a response that holds both arrays yields only the children.
     * Dates are parsed with the same pattern used for the "term" object.
     */
    private ArrayList<AppModels.Content> getPostList(final JSONObject res) {
        Type type = new TypeToken<ArrayList<AppModels.Content>>(){}.getType();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        ArrayList<AppModels.Content> contents = new ArrayList<>();

        if (res.optJSONArray("term_child") != null) {
            contents = gson.fromJson(res.optJSONArray("term_child").toString(), type);
        } else if (res.optJSONArray("term_posts") != null) {
            contents = gson.fromJson(res.optJSONArray("term_posts").toString(), type);
        }

        return contents;
    }
}
