/*
 * Builds the home screen. It fetches a post list for the contentId argument through
 * ContentService. For each entry in the term_child array of the response, it adds a button
 * labelled with the title and an icon chosen from icon_code, and the button opens that content
 * through GeneralHelper. A support text view switches MainActivity to the chat menu by setting its
 * selectedMenu and calling showSelectedMenu. The view is returned before the request finishes, and
 * buttons are added to it when the response arrives.
 */
package id.jallelin.jallelin.Modules;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.Enums.AppMenuEnum;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class HomeFragment extends Fragment {

    /**
     * Cast from getActivity(), so this fragment must be hosted by MainActivity, or onCreateView
     * throws ClassCastException.
     */
    private MainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        mMainActivity = (MainActivity) getActivity();
        TextView chatWithSupportTextView = view.findViewById(R.id.tv_chat_with_support);

        final ContentService service = new ContentService(getActivity());

        Bundle bundle = getArguments();
        // Arguments and a contentId are both required; without them, view creation fails with a
        // RuntimeException.
        if (bundle == null) {
            throw new RuntimeException("Bundle not found.");
        }

        int contentId = bundle.getInt("contentId", -1);

        if (contentId == -1) {
            throw new RuntimeException("Content id not found.");
        }


        service.getPostListByContentId(contentId, new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Type type = new TypeToken<ArrayList<AppModels.Content>>() {
                }.getType();

                // A response without a term_child array adds no buttons. Failures are ignored as
                // well, which leaves the container empty.
                if (result.optJSONArray("term_child") != null) {

                    ArrayList<AppModels.Content> contentList = gson.fromJson(result.optJSONArray("term_child").toString(), type);
                    LinearLayout linearLayout = view.findViewById(R.id.home_button_container);

                    for (final AppModels.Content content : contentList) {
                        // The response can arrive after the fragment has detached. getActivity()
                        // is then null, and the remaining entries are skipped.
                        if (getActivity() != null) {

                            // Inflated with a null parent, so the layout_ params on the template
                            // root are dropped and the container's defaults apply.
                            final View containerView = getActivity().getLayoutInflater().inflate(R.layout.home_btn_template, null);
                            // The label inside the template is looked up by its tag, textView, not
                            // by an id.
                            TextView textView = containerView.findViewWithTag("textView");
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    GeneralHelper.openContent(getActivity(), content);
                                }
                            });

                            // The leading spaces push the title away from the icon on its left.
                            textView.setText("    " + content.title);

                            // Only the left compound drawable is set; the 0 for the other three
                            // sides means no drawable there.
                            textView.setCompoundDrawablesWithIntrinsicBounds(GeneralHelper.getDrawableIdByIconCode(content.icon_code),
                                    0, 0, 0);

                            linearLayout.addView(containerView);
                        }
                    }
                }


            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });


        chatWithSupportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to chat with support page
                mMainActivity.selectedMenu = AppMenuEnum.CHAT.getValue();
                mMainActivity.showSelectedMenu();

            }
        });


        return view;
    }


}
