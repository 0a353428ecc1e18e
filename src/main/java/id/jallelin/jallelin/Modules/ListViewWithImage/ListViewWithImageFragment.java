/*
 * Loads the posts of the content given by the "contentId" argument into a paged list of image
 * rows. Page 1 is fetched when the view is created. When the response has a "term" object, that
 * object sets the activity's toolbar title, and the posts seed the adapter. Further pages are
 * appended when the scroll listener asks for more and the latest response still has a next_page. A
 * blocking loading dialog covers the first request and is hidden on failure or after the filled
 * list's first layout.
 */
package id.jallelin.jallelin.Modules.ListViewWithImage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.CustomViews.SimpleListViewWithLoadingIndicator;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Helpers.Listeners.EndlessScrollListener;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ListViewWithImageFragment extends Fragment {

    private SimpleListViewWithLoadingIndicator mListView;
    /**
     * Read once from the arguments and reused by every page request, including those from the
     * scroll listener.
     */
    private int mContentId;
    private ContentService mContentService;
    private AlertHelper mAlertHelper;
    private Bundle mBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view_with_image, container, false);

        mListView = rootView.findViewById(R.id.listView);

        mBundle = getArguments();

        mContentService = new ContentService(getActivity());

        mAlertHelper = AlertHelper.getInstance(getActivity());

        // Arguments and a contentId are preconditions; -1 marks a missing id and makes the
        // fragment throw rather than request nothing.
        if (mBundle == null) {
            throw new RuntimeException("Bundle is null.");
        }

        mContentId = mBundle.getInt("contentId", -1);

        if (mContentId == -1) {
            throw new RuntimeException("Content id not found.");
        }
        mAlertHelper.showLoadingDialog();
        // The first request asks for page 1.
        mContentService.getPostListByContentId(1, mContentId, new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {

                if (res.optJSONObject("term") != null) {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();

                    Type type = new TypeToken<AppModels.Content>() {}.getType();

                    AppModels.Content content = gson.fromJson(res.optJSONObject("term").toString(), type);

                    // The response may land after the fragment is detached, when getActivity() is
                    // null; the title is then left unset.
                    if (getActivity() != null) {

                        TextView titleToolbar = getActivity().findViewById(R.id.titleToolbar);

                        titleToolbar.setText(content.title);
                    }
                }
                // The adapter shares the fragment's bundle, whose templateName picks the title
                // text view in each row and must be non-empty.
                final ListViewWithImageAdapter<AppModels.Content> adapter = new ListViewWithImageAdapter<>(getActivity(), getPostList(res), mBundle);
                mListView.setAdapter(adapter);
                // Every row is clickable here, and a tap opens the item at that position.
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GeneralHelper.openListViewItem(getActivity(), mListView, position);
                    }
                });
                mListView.setOnScrollListener(new EndlessScrollListener() {
                    // Latest page response, starting with page 1; each successful load replaces it
                    // so the next_page check reads the newest page.
                    private JSONObject mLatestPage = res;

                    @Override
                    public boolean onLoadMore(int page, int totalItemsCount) {
                        // next_page comes from the latest page's response. Returning false stops
                        // further loading.
                        String nextPage = mLatestPage.optString("next_page", null);
                        if (nextPage == null) {
                            return false;
                        } else {
                            // The footer loader shows during the request, and each callback hides
                            // it again.
                            mListView.showLoadingView();
                            mContentService.getPostListByContentId(page, mContentId, new VolleyCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    // Left unchanged on failure, so the previous next_page still
                                    // permits another load.
                                    mLatestPage = res;
                                    for (AppModels.Content item : getPostList(res)) {
                                        adapter.add(item);
                                    }
                                    mListView.hideLoadingView();
                                }

                                @Override
                                public void onFailed(VolleyError error) {
                                    mListView.hideLoadingView();
                                }
                            });

                            // true reports that a load was started.
                            return true;
                        }
                    }
                });
                // Hides the loading dialog once the filled list is laid out, then unregisters so
                // later layouts from appended pages leave the dialog alone.
                mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        mAlertHelper.hideLoadingDialog();
                        mListView.removeOnLayoutChangeListener(this);
                    }
                });
            }

            @Override
            public void onFailed(VolleyError error) {
                mAlertHelper.hideLoadingDialog();
            }
        });

        return rootView;
    }

    /**
     * "term_child" takes precedence over "term_posts", and a response with neither gives an empty
     * list. Item dates are parsed as yyyy-MM-dd HH:mm:ss.
     */
    private ArrayList<AppModels.Content> getPostList(JSONObject res) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        Type type = new TypeToken<ArrayList<AppModels.Content>>() {}.getType();

        ArrayList<AppModels.Content> postList = new ArrayList<>();

        if (res.optJSONArray("term_child") != null) {
            postList = gson.fromJson(res.optJSONArray("term_child").toString(), type);
        } else if (res.optJSONArray("term_posts") != null) {
            postList = gson.fromJson(res.optJSONArray("term_posts").toString(), type);
        }

        return postList;
    }
}
