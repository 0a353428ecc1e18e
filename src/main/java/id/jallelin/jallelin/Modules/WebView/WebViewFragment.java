/*
 * Loads a post by the postId in its arguments and opens the post's link in a browser as soon as
 * the details arrive. It then sets the toolbar title to the post title and wires a button to open
 * the link again. A loading dialog covers the request and is hidden on success and on failure.
 * Missing arguments or a missing postId throw at view creation.
 */
package id.jallelin.jallelin.Modules.WebView;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.SupportFiles.AppModels;

public class WebViewFragment extends Fragment {
    private AlertHelper mAlertHelper;
    private Bundle mBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mAlertHelper = AlertHelper.getInstance(getActivity());

        // These arguments are the launching activity's Intent extras. getInt falls back to -1 when
        // "postId" is absent.
        mBundle = this.getArguments();
        if (mBundle == null){
            throw  new RuntimeException("Bundle is null.");
        }

        int postId = mBundle.getInt("postId", -1);
        if (postId == -1){
            throw new RuntimeException("Post id not found.");
        }

        ContentService contentService = new ContentService(getActivity());
        mAlertHelper.showLoadingDialog();
        contentService.getPostDetailByPostId(postId, new VolleyCallback<AppModels.Content>() {
            @Override
            public void onSuccess(final AppModels.Content res) {
                mAlertHelper.hideLoadingDialog();
                // view is the layout inflated above and captured by this callback. The click
                // handler's own view parameter hides it inside onClick.
                Button openLinkBtn = view.findViewById(R.id.open_link_btn);
                openLinkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is the value of the first meta entry, whatever its key. An
                        // empty meta list makes get(0) throw IndexOutOfBoundsException.
                        // getActivity() is read again at click time.
                        GeneralHelper.startOpenWebPage(getActivity(), res.post_meta.get(0).value);
                    }
                });

                // The page opens as soon as the details load. The button above reopens it later.
                // The response can arrive after the fragment has detached, in which case
                // getActivity() is null and the page and the title update are skipped.
                if (getActivity() != null) {
                    GeneralHelper.startOpenWebPage(getActivity(), res.post_meta.get(0).value);
                    // titleToolbar lives in the activity's layout, not in this fragment's view, so
                    // it is looked up through the activity.
                    TextView title = getActivity().findViewById(R.id.titleToolbar);
                    title.setText(res.title);
                }
            }

            @Override
            public void onFailed(VolleyError e) {
                mAlertHelper.hideLoadingDialog();
            }
        });
        return  view;
    }
}
