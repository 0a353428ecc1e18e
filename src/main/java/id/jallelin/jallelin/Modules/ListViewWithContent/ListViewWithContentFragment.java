/*
 * Shows a list of content items or notifications inside a fragment, and the "templateName"
 * argument picks both the data source and the row layout. For the notification template it fetches
 * the company's notifications once and shows them in web-view rows. For any other template it
 * needs a "contentId" argument. It then loads page 1 of that content's posts, titles the host
 * toolbar from the response's "term" object, and pages in more posts as the list scrolls. Each
 * path shows a blocking loading dialog before its first request and hides it on failure or after
 * the list is filled.
 */
package id.jallelin.jallelin.Modules.ListViewWithContent;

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

public class ListViewWithContentFragment extends Fragment {

    /**
     * Fragment arguments, read once and also handed to every adapter this fragment creates.
     */
    private Bundle mBundle;
    private SimpleListViewWithLoadingIndicator mListView;
    private ContentService mContentService;
    /**
     * Decides between the notification and content paths and, on the content path, which row
     * pattern the adapter uses.
     */
    private String mTemplateName;
    private AlertHelper mAlertHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_list_view_with_content, container, false);

        mAlertHelper = AlertHelper.getInstance(getActivity());

        mBundle = getArguments();

        mListView = rootView.findViewById(R.id.listView);

        mContentService = new ContentService(getActivity());

        // Arguments are a precondition: without them, or without a non-empty templateName, the
        // fragment fails fast with a RuntimeException instead of showing an empty list.
        if (mBundle == null) {
            throw new RuntimeException("Bundle is null.");
        }

        mTemplateName = mBundle.getString("templateName", "");

        if (mTemplateName.equals("")) {
            throw new RuntimeException("Template name not found.");
        }

        // The notification template returns early, so it never needs a contentId and gets no
        // paging or item clicks.
        if (mTemplateName.equals(GeneralHelper.NOTIF_LIST_URL_PART)) {
            initNotificationListDisplayContent();
            return rootView;
        }

        // -1 is the sentinel for a missing contentId, so a stored id of -1 is rejected as well.
        int contentId = mBundle.getInt("contentId", -1);

        if (contentId == -1) {
            throw new RuntimeException("Content id not found.");
        }
        mAlertHelper.showLoadingDialog();
        // The first request always asks for page 1; later pages are requested by the scroll
        // listener below.
        mContentService.getPostListByContentId(1, contentId, new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                // A "term" object in the response describes the content itself, and its title
                // replaces the activity's toolbar text.
                if (res.optJSONObject("term") != null) {
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();

                    Type type = new TypeToken<AppModels.Content>() {}.getType();

                    AppModels.Content content = gson.fromJson(res.optJSONObject("term").toString(), type);

                    // The response can arrive after the fragment is detached, when getActivity()
                    // returns null; the toolbar update is then skipped.
                    if (getActivity() != null) {
                        TextView titleToolbar = getActivity().findViewById(R.id.titleToolbar);

                        titleToolbar.setText(content.title);
                    }
                }

                // The adapter starts with the first page's items; getPostList gives an empty list
                // when the response has neither child array.
                final ListViewWithContentAdapter<AppModels.Content> adapter = new ListViewWithContentAdapter<>(getActivity(), getPostList(res), mBundle);

                // Contact and title-post lists show titles only, the no-click template shows
                // web-view content, and the video template shows thumbnail, title and summary; any
                // other template keeps the pattern the adapter starts with.
                if (mTemplateName.equals(GeneralHelper.CONTACT_LIST_URL_PART) || mTemplateName.equals(GeneralHelper.LIST_TITLE_POST_1_URL_PART)) {
                    adapter.setViewPattern(ListViewWithContentAdapter.TITLE_ONLY_PATTERN);
                } else if (mTemplateName.equals(GeneralHelper.NO_CLICK_URL_PART)) {
                    adapter.setViewPattern(ListViewWithContentAdapter.CONTENT_WITH_WEBVIEW_PATTERN);
                } else if (mTemplateName.equals(GeneralHelper.VIDEO_LIST_1_URL_PART)) {
                    adapter.setViewPattern(ListViewWithContentAdapter.VIDEO_WITH_THUMBNAIL_AND_TITLE_AND_SUMMARY_PATTERN);
                }

                mListView.setAdapter(adapter);
                mListView.setOnScrollListener(new EndlessScrollListener() {
                    // Holds the most recent page response so each load-more decision reads the
                    // newest next_page; it starts as the page-1 response.
                    private JSONObject mLatestPage = res;

                    @Override
                    public boolean onLoadMore(int page, int totalItemsCount) {
                        // next_page is read from the latest page's response. Returning false
                        // tells the scroll listener that no more pages are coming.
                        String nextPage = mLatestPage.optString("next_page", null);
                        if (nextPage == null) {
                            return false;
                        } else {
                            // The footer loader is shown before the request, and each callback
                            // hides it again.
                            mListView.showLoadingView();
                            mContentService.getPostListByContentId(page, contentId, new VolleyCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    // Replaced only on success; after a failure the previous
                                    // response stays, so a later onLoadMore still sees its
                                    // next_page.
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

                // Rows in the web-view pattern get no click handler; every other pattern opens the
                // tapped item.
                if (!adapter.getViewPattern().equals(ListViewWithContentAdapter.CONTENT_WITH_WEBVIEW_PATTERN)) {
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            GeneralHelper.openListViewItem(getActivity(), mListView, position);
                        }
                    });
                }
                // The dialog is hidden on the first layout after the adapter is set, so it stays
                // up until rows are laid out; the listener then removes itself so later layouts,
                // such as those after paging, leave the dialog alone.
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
     * One request for the fixed company id with no paging; the dialog is hidden as soon as data
     * arrives, before layout.
     */
    private void initNotificationListDisplayContent() {
        mAlertHelper.showLoadingDialog();
        mContentService.getNotificationListByCompanyId(GeneralHelper.COMPANY_ID, new VolleyCallback<ArrayList<AppModels.Notification>>() {
            @Override
            public void onSuccess(ArrayList<AppModels.Notification> notificationList) {
                mAlertHelper.hideLoadingDialog();
                ListViewWithContentAdapter<AppModels.Notification> adapter = new ListViewWithContentAdapter<>(getActivity(), notificationList, mBundle);

                // Notifications always use the web-view pattern, and no item click listener is set
                // for them.
                adapter.setViewPattern(ListViewWithContentAdapter.CONTENT_WITH_WEBVIEW_PATTERN);

                mListView.setAdapter(adapter);
            }

            @Override
            public void onFailed(VolleyError error) {
                mAlertHelper.hideLoadingDialog();
            }
        });
    }

    /**
     * Parses the post list from a page response, with dates read as yyyy-MM-dd HH:mm:ss.
     * "term_child" wins over "term_posts": a response with both arrays yields the term_child
     * items, and one with neither yields an empty list.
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
