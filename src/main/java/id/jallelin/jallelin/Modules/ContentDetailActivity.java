/*
 * Shows one post, fetched by id through ContentService, and picks its layout from the templateName
 * extra. The vision-and-mission template fills two WebViews from post meta keys. The video
 * template embeds the first meta value in an iframe, and any other template shows a featured image
 * and the post HTML. The postId and templateName extras are both required; without them the
 * activity throws at start. Each WebView gets the same settings, a touch listener that saves a
 * tapped image and opens ImageActivity, and MyWebViewClient, which passes http links to
 * GeneralHelper.
 */
package id.jallelin.jallelin.Modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.DeviceStorageHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Helpers.PhotoHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.Helpers.WebViewHelper;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

/**
 * Deprecation warnings are silenced for the class, which overrides the String form of
 * shouldOverrideUrlLoading in MyWebViewClient.
 */
@SuppressWarnings("deprecation")
public class ContentDetailActivity extends AppCompatActivity {

    /**
     * Kept in a field, not a local, so the request callbacks use whatever instance onResume last
     * set.
     */
    private AlertHelper mAlertHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_content_detail);
        initDisplayContent();
    }

    public void initDisplayContent() {
        final ToolbarHelper toolbarHelper = new ToolbarHelper(this, findViewById(R.id.container));
        toolbarHelper.initToolbarWithBackBtn();
        mAlertHelper = AlertHelper.getInstance(this);
        final ContentService service = new ContentService(this);
        Bundle extras = getIntent().getExtras();
        // The screen cannot work without its extras, so a missing bundle throws and stops the
        // activity during creation.
        if (extras == null) {
            throw new RuntimeException("Bundle not found.");
        }


        // -1 and the empty string are sentinel defaults, meaning the caller left that extra out;
        // each of them throws below.
        final int postId = extras.getInt("postId", -1);
        final String templateName = extras.getString("templateName", "");

        if (postId == -1) {
            throw new RuntimeException("Post id not found.");
        }

        if (templateName.equals("")) {
            throw new RuntimeException("Template name not found.");
        }

        // Hidden again in onFailed, at the end of onSuccess, or at the end of the
        // vision-and-mission method.
        mAlertHelper.showLoadingDialog();
        service.getPostDetailByPostId(postId, new VolleyCallback<AppModels.Content>() {
            @Override
            public void onSuccess(final AppModels.Content content) {

                final TextView title = findViewById(R.id.post_title);
                TextView date = findViewById(R.id.post_published_date);
                WebView webView = findViewById(R.id.post_content);
                ImageView featuredImgView = findViewById(R.id.post_image);
                // set toolbar title bar
                toolbarHelper.setTitleBar(content.title);

                // Vision-and-mission posts use their own container and views, so this branch
                // returns before the generic title, WebView and share button setup.
                if (templateName.equals(GeneralHelper.VISION_MISSION_1_URL_PART)) {
                    initCompanyVisionAndMissionDisplayContent(content);
                    return;
                }

                // Callers can pass contentOnly=true to leave the title and date views hidden; when
                // the extra is absent it defaults to false, and both views are filled and shown.
                if (!getIntent().getBooleanExtra("contentOnly", false)) {
                    title.setText(content.title);
                    title.setVisibility(View.VISIBLE);
                    date.setText(content.published_date);
                    date.setVisibility(View.VISIBLE);
                }

                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // The view is not registered as a scrollable container, which Android uses to
                // decide whether the window resizes or pans when the soft keyboard opens.
                webView.setScrollContainer(false);
                // Overview mode together with a wide viewport zooms the page out so its width fits
                // the screen.
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // Acts only on ACTION_UP over an image whose URL the hit test reports, and only
                // when external storage is writable. It returns false so the WebView still handles
                // the touch itself, for scrolling and link taps.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Get the element where user performed press on.
                            WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                            // Test if the press was on an image.
                            if (result.getExtra() != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                                // if file storage is available
                                if (DeviceStorageHelper.isExternalStorageWritable()) {
                                    // get device storage helper instance
                                    DeviceStorageHelper deviceStorageHelper = new DeviceStorageHelper(ContentDetailActivity.this);
                                    // save the pressed image
                                    deviceStorageHelper.save(result.getExtra());

                                    // go to image preview page
                                    Intent intent = new Intent(ContentDetailActivity.this, ImageActivity.class);
                                    // ImageActivity checks only that fileName is present; it then
                                    // reloads the just-saved bitmap through DeviceStorageHelper,
                                    // and the name value itself is not read.
                                    intent.putExtra("fileName", "image.png");
                                    startActivity(intent);

                                }
                            }
                        }
                        return false;
                    }
                });
                webView.setHorizontalScrollBarEnabled(false);
                // Sends link taps through MyWebViewClient, so web links are handed to
                // GeneralHelper rather than opened in this view.
                webView.setWebViewClient(new MyWebViewClient());

                // Expects post_meta to hold at least one entry; the value of the first one becomes
                // the iframe source.
                if (templateName.equals(GeneralHelper.VIDEO_DETAIL_1_URL_PART)) {
                    String video = WebViewHelper.transform(
                            "<iframe width='560' height='315' src='" + content.post_meta.get(0).value + "' frameborder='0' class='half-page-image' ></iframe>");
                    webView.loadDataWithBaseURL(null, video, "text/html", "UTF-8", null);

                } else {

                    // The featured image is shown only when its path is neither null nor empty.
                    // The path goes to PhotoHelper.loadBase64String as image data, and tapping the
                    // image opens a popup captioned with the post title.
                    if (content.featured_image_path != null && !content.featured_image_path.equals("")) {
                        featuredImgView.setVisibility(View.VISIBLE);
                        PhotoHelper.loadBase64String(ContentDetailActivity.this, content.featured_image_path, featuredImgView);

                        featuredImgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhotoHelper.showPopupImage(ContentDetailActivity.this, content.featured_image_path, content.title);
                            }
                        });
                    }

                    if (content.content != null && !content.content.equals("")) {
                        String html = WebViewHelper.transform(content.content);
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    } else {
                        mAlertHelper.hideLoadingDialog();
                    }
                }


                // Shown only after a successful load. The shared text holds just the link from
                // SharingService.getPlayStoreLink, not the post title or body.
                LinearLayout shareBtnContainer = findViewById(R.id.share_btn_container);
                shareBtnContainer.setVisibility(LinearLayout.VISIBLE);
                shareBtnContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "\n Read more at : \n" +
                                SharingService.getPlayStoreLink());

                        startActivity(Intent.createChooser(sendIntent, "Choose One"));
                    }
                });
                // loadDataWithBaseURL loads asynchronously, so the dialog closes once loading has
                // started, not when the page has finished rendering.
                mAlertHelper.hideLoadingDialog();
            }

            @Override
            public void onFailed(VolleyError error) {
                // On failure the dialog closes and the screen is left with no post content and no
                // toolbar title.
                mAlertHelper.hideLoadingDialog();
            }
        });
    }


    /**
     * Keys vision_title/vision fill the company_vision views, and mission_title/mission fill the
     * company_mission views.
     */
    private void initCompanyVisionAndMissionDisplayContent(final AppModels.Content content) {
        LinearLayout visionAndMissionContainer = findViewById(R.id.company_vision_and_mission_container);
        TextView visionTitle = findViewById(R.id.company_vision_title);
        WebView visionBody = findViewById(R.id.company_vision_body);
        TextView missionTitle = findViewById(R.id.company_mission_title);
        WebView missionBody = findViewById(R.id.company_mission_body);
        visionAndMissionContainer.setVisibility(View.VISIBLE);

        // Because of these empty defaults, a missing meta key leaves that title blank and its
        // WebView loading empty HTML. If a key appears twice, the later entry wins.
        String visionTitleString = "";
        String missionTitleString = "";
        String visionBodyString = "";
        String missionBodyString = "";

        for (AppModels.PostMeta postMeta : content.post_meta) {
            if (postMeta.key.equals("vision_title")) {
                visionTitleString = postMeta.value;
            } else if (postMeta.key.equals("vision")) {
                visionBodyString = postMeta.value;
            } else if (postMeta.key.equals("mission_title")) {
                missionTitleString = postMeta.value;
            } else if (postMeta.key.equals("mission")) {
                missionBodyString = postMeta.value;
            }
        }


        visionTitle.setText(visionTitleString);
        missionTitle.setText(missionTitleString);


        // Each body WebView gets the same settings, image-tap handler and client as the single
        // post WebView in initDisplayContent.
        visionBody.setVisibility(View.VISIBLE);
        visionBody.getSettings().setJavaScriptEnabled(true);
        visionBody.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        visionBody.setScrollContainer(false);
        visionBody.getSettings().setLoadWithOverviewMode(true);
        visionBody.getSettings().setUseWideViewPort(true);
        visionBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Get the element where user performed press on.
                    WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                    // Test if the press was on an image.
                    if (result.getExtra() != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        // if file storage is available
                        if (DeviceStorageHelper.isExternalStorageWritable()) {
                            // get device storage helper instance
                            DeviceStorageHelper deviceStorageHelper = new DeviceStorageHelper(ContentDetailActivity.this);
                            // save the pressed image
                            deviceStorageHelper.save(result.getExtra());

                            // go to image preview page
                            Intent intent = new Intent(ContentDetailActivity.this, ImageActivity.class);
                            // Same hand-off to the preview as the main WebView: the image has just
                            // been saved to device storage, and ImageActivity reloads it from
                            // there.
                            intent.putExtra("fileName", "image.png");
                            startActivity(intent);

                        }
                    }
                }
                return false;
            }
        });
        visionBody.setHorizontalScrollBarEnabled(false);
        visionBody.setWebViewClient(new MyWebViewClient());
        visionBody.loadDataWithBaseURL(null, WebViewHelper.transform(visionBodyString)
                , "text/html", "UTF-8", null);

        // The mission body repeats the vision body setup step for step.
        missionBody.setVisibility(View.VISIBLE);
        missionBody.getSettings().setJavaScriptEnabled(true);
        missionBody.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        missionBody.setScrollContainer(false);
        missionBody.getSettings().setLoadWithOverviewMode(true);
        missionBody.getSettings().setUseWideViewPort(true);
        missionBody.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Get the element where user performed press on.
                    WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                    // Test if the press was on an image.
                    if (result.getExtra() != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        // if file storage is available
                        if (DeviceStorageHelper.isExternalStorageWritable()) {
                            // get device storage helper instance
                            DeviceStorageHelper deviceStorageHelper = new DeviceStorageHelper(ContentDetailActivity.this);
                            // save the pressed image
                            deviceStorageHelper.save(result.getExtra());

                            // go to image preview page
                            Intent intent = new Intent(ContentDetailActivity.this, ImageActivity.class);
                            intent.putExtra("fileName", "image.png");
                            startActivity(intent);

                        }
                    }
                }
                return false;
            }
        });
        missionBody.setHorizontalScrollBarEnabled(false);
        missionBody.setWebViewClient(new MyWebViewClient());
        missionBody.loadDataWithBaseURL(null, WebViewHelper.transform(missionBodyString)
                , "text/html", "UTF-8", null);
        // This path must close the loading dialog itself, because the caller returns straight
        // after calling this method.
        mAlertHelper.hideLoadingDialog();
    }

    @Override
    protected void onResume() {
        // Resuming swaps in the AlertHelper for this activity, so later dialog calls from the
        // callbacks go through it.
        mAlertHelper = AlertHelper.getInstance(this);
        super.onResume();
    }

    /**
     * WebViewClient shared by every WebView on this screen.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // This is a substring test, so any URL with http anywhere in it is passed on.
            // Returning true tells the WebView not to load the URL; other URLs get the default
            // handling.
            if (url.contains("http") ||
                    url.contains("https")) {

                GeneralHelper.determineUrlAndRedirect(ContentDetailActivity.this, url);

                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
