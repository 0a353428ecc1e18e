/*
 * Renders rows for content and notification lists from one row layout in which the code uses five
 * container sections. getView keeps the row in mView and then dispatches. AppModels.Content items
 * go by mViewPattern to one of five init methods, while AppModels.Notification items always take
 * the WebView branch. Each init method makes its section visible and shows each field only when it
 * is non-null and non-empty. WebView rows also get a touch listener that saves tapped images and a
 * MyWebViewClient that hands web links to GeneralHelper.
 */
package id.jallelin.jallelin.Modules.ListViewWithContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import id.jallelin.jallelin.Helpers.DeviceStorageHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.PhotoHelper;
import id.jallelin.jallelin.Helpers.WebViewHelper;
import id.jallelin.jallelin.Modules.ImageActivity;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.util.ArrayList;

public class ListViewWithContentAdapter<T> extends ArrayAdapter<T> {
    /**
     * Used to inflate rows, load images, save tapped images and start activities.
     */
    private final Context mContext;
    /**
     * Read on every getView call, so a pattern set with setViewPattern applies to rows built
     * afterwards. It must not be null, because getView calls equals on it.
     */
    private String mViewPattern = DEFAULT_PATTERN;
    /**
     * The row currently being built. getView sets it first and the init methods read it, so they
     * only work when called from within getView.
     */
    private View mView;

    /**
     * Patterns are matched with equals, so any other string leaves a Content row with no section
     * filled in.
     */
    public static String DEFAULT_PATTERN = "default_pattern"; // Title + Image + Published Date + Summary
    public static String VIDEO_WITH_THUMBNAIL_AND_TITLE_PATTERN = "video_with_thumbnail_and_title_pattern"; // Image + Title
    public static String CONTENT_WITH_WEBVIEW_PATTERN = "content_with_webview_pattern"; // WebView + Title
    public static String VIDEO_WITH_THUMBNAIL_AND_TITLE_AND_SUMMARY_PATTERN = "video_with_thumbnail_and_title_and_summary_pattern"; // Image + Title + Summary
    public static String TITLE_ONLY_PATTERN = "title_only_pattern"; // Title (Only)

    ListViewWithContentAdapter(final Context context, final ArrayList<T> items, final Bundle bundle) {
        super(items);
        mContext = context;
    }

    /**
     * Only stores the value; rows already on screen change only when the list asks for them again.
     */
    public void setViewPattern(String viewPattern) {
        mViewPattern = viewPattern;
    }

    public String getViewPattern() {
        return mViewPattern;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means there is no row to reuse, so the layout is inflated; otherwise the
        // recycled row is filled again.
        mView = view;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);

            mView = layoutInflater.inflate(R.layout.content_list_view_with_content_row, parent, false);
        }

        final T tempItem = getItem(position);

        // Items that are neither Content nor Notification are returned with no section filled.
        if (tempItem instanceof AppModels.Content) {
            final AppModels.Content item = (AppModels.Content)tempItem;

            if (mViewPattern.equals(DEFAULT_PATTERN)) {
                initDefaultPattern(item);
            } else if (mViewPattern.equals(VIDEO_WITH_THUMBNAIL_AND_TITLE_PATTERN)) {
                initContentWithVideoThumbnailAndTitlePattern(item);
            } else if (mViewPattern.equals(CONTENT_WITH_WEBVIEW_PATTERN)) {
                // Passes the unconverted item because initContentWithWebViewPattern checks the
                // type itself.
                initContentWithWebViewPattern(tempItem);
            } else if (mViewPattern.equals(VIDEO_WITH_THUMBNAIL_AND_TITLE_AND_SUMMARY_PATTERN)) {
                initContentWithVideoThumbnailAndTitleAndSummaryPattern(item);
            } else if (mViewPattern.equals(TITLE_ONLY_PATTERN)) {
                initContentWithTitleOnlyPattern(item);
            }
        } else if (tempItem instanceof AppModels.Notification) {
            // Notifications ignore mViewPattern and always use the WebView section (container 5).
            initContentWithWebViewPattern(tempItem);
        }

        return mView;
    }

    /**
     * Fills section 1 with title, published date, image and summary. For example, an item with a
     * title and a summary but an empty image path and date shows only those two fields, and the
     * date and image are set to GONE.
     */
    private void initDefaultPattern(final AppModels.Content item) {
        LinearLayout postContainer1Layout = mView.findViewById(R.id.post_container1);
        TextView postTitle1TextView = mView.findViewById(R.id.post_title1);
        TextView postPublishedDateTextView = mView.findViewById(R.id.post_published_date);
        ImageView postImage1ImageView = mView.findViewById(R.id.post_image1);
        TextView postSummaryTextView = mView.findViewById(R.id.post_summary);

        postContainer1Layout.setVisibility(View.VISIBLE);

        // Null and empty strings both hide the title; a title made only of spaces is still shown.
        if (item.title != null && !item.title.equals("")) {
            postTitle1TextView.setVisibility(View.VISIBLE);
            postTitle1TextView.setText(item.title);
        } else {
            postTitle1TextView.setVisibility(View.GONE);
        }

        if (item.published_date != null && !item.published_date.equals("")) {
            postPublishedDateTextView.setVisibility(View.VISIBLE);
            postPublishedDateTextView.setText(item.published_date);
        } else {
            postPublishedDateTextView.setVisibility(View.GONE);
        }

        if (item.featured_image_path != null && !item.featured_image_path.equals("")) {
            postImage1ImageView.setVisibility(View.VISIBLE);
            // PhotoHelper decodes the image from featured_image_path; tapping it opens a popup of
            // the same image captioned with the title.
            PhotoHelper.loadBase64String(mContext, item.featured_image_path, postImage1ImageView);
            postImage1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoHelper.showPopupImage(mContext, item.featured_image_path, item.title);
                }
            });
        } else {
            postImage1ImageView.setVisibility(View.GONE);
        }

        if (item.summary != null && !item.summary.equals("")) {
            postSummaryTextView.setVisibility(View.VISIBLE);
            // The summary is HTML and is rendered through Html.fromHtml rather than shown as raw
            // markup.
            postSummaryTextView.setText(Html.fromHtml(item.summary));
        } else {
            postSummaryTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same section 1 as the default pattern, but sets only the title.
     */
    private void initContentWithTitleOnlyPattern(final AppModels.Content item) {
        LinearLayout postContainer1Layout = mView.findViewById(R.id.post_container1);
        TextView postTitle1TextView = mView.findViewById(R.id.post_title1);

        postContainer1Layout.setVisibility(View.VISIBLE);

        if (item.title != null && !item.title.equals("")) {
            postTitle1TextView.setVisibility(View.VISIBLE);
            postTitle1TextView.setText(item.title);
        } else {
            postTitle1TextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills section 4 with an image that opens a popup on tap, a title and an HTML summary, each
     * hidden when empty.
     */
    private void initContentWithVideoThumbnailAndTitleAndSummaryPattern(final AppModels.Content item) {
        LinearLayout postContainer4Layout = mView.findViewById(R.id.post_container4);
        TextView postTitle4TextView = mView.findViewById(R.id.post_title4);
        ImageView postImage4ImageView = mView.findViewById(R.id.post_image4);
        TextView postSummary4TextView = mView.findViewById(R.id.post_summary4);

        postContainer4Layout.setVisibility(View.VISIBLE);

        if (item.featured_image_path != null && !item.featured_image_path.equals("")) {
            postImage4ImageView.setVisibility(View.VISIBLE);
            PhotoHelper.loadBase64String(mContext, item.featured_image_path, postImage4ImageView);
            postImage4ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoHelper.showPopupImage(mContext, item.featured_image_path, item.title);
                }
            });
        } else {
            postImage4ImageView.setVisibility(View.GONE);
        }

        if (item.title != null && !item.title.equals("")) {
            postTitle4TextView.setVisibility(View.VISIBLE);
            postTitle4TextView.setText(item.title);
        } else {
            postTitle4TextView.setVisibility(View.GONE);
        }

        if (item.summary != null && !item.summary.equals("")) {
            postSummary4TextView.setVisibility(View.VISIBLE);
            postSummary4TextView.setText(Html.fromHtml(item.summary));
        } else {
            postSummary4TextView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the raw item so one method serves both types. Content fills section 3 from title and
     * content; Notification fills section 5 from title, created_at and message. Both branches set
     * up their WebView the same way.
     */
    private void initContentWithWebViewPattern(T tempItem) {
        if (tempItem instanceof AppModels.Content) {
            LinearLayout postContainer3Layout = mView.findViewById(R.id.post_container3);
            TextView postTitle3TextView = mView.findViewById(R.id.post_title3);
            WebView postContentWebView = mView.findViewById(R.id.post_content);

            postContainer3Layout.setVisibility(View.VISIBLE);

            final AppModels.Content item = (AppModels.Content)tempItem;

            if (item.title != null && !item.title.equals("")) {
                postTitle3TextView.setVisibility(View.VISIBLE);
                postTitle3TextView.setText(item.title);
            } else {
                postTitle3TextView.setVisibility(View.GONE);
            }

            postContentWebView.setVisibility(View.VISIBLE);
            // JavaScript is enabled so the post HTML can run its scripts, and overview mode with a
            // wide viewport zooms the page out to fit its width.
            postContentWebView.getSettings().setJavaScriptEnabled(true);
            postContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            postContentWebView.setScrollContainer(false);
            postContentWebView.getSettings().setLoadWithOverviewMode(true);
            postContentWebView.getSettings().setUseWideViewPort(true);
            // Only ACTION_UP is handled, when the hit test reports what lay under the finger. When
            // that is an image with a non-null extra and external storage is writable,
            // DeviceStorageHelper saves the extra and ImageActivity is started with the file name
            // "image.png".
            postContentWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        WebView webView = (WebView)v;
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                        if (hitTestResult.getExtra() != null) {
                            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE && DeviceStorageHelper.isExternalStorageWritable()) {
                                DeviceStorageHelper deviceStorageHelper = new DeviceStorageHelper(mContext);

                                deviceStorageHelper.save(hitTestResult.getExtra());

                                Intent intent = new Intent(mContext, ImageActivity.class);
                                intent.putExtra("fileName", "image.png");

                                mContext.startActivity(intent);
                            }
                        }
                    }

                    // Returning false leaves the event unconsumed, so the WebView still processes
                    // the touch itself.
                    return false;
                }
            });
            postContentWebView.setHorizontalScrollBarEnabled(false);
            // Link navigation goes through MyWebViewClient instead of the WebView's default
            // handling.
            postContentWebView.setWebViewClient(new MyWebViewClient());

            if (item.content != null && !item.content.equals("")) {
                // The stored HTML is passed through WebViewHelper.transform and loaded with no
                // base URL. Empty content hides the WebView but keeps the title.
                String htmlData = WebViewHelper.transform(item.content);
                postContentWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
            } else {
                postContentWebView.setVisibility(View.GONE);
            }
        } else if (tempItem instanceof AppModels.Notification) {
            // Notifications use section 5, which adds created_at as a date line.
            LinearLayout postContainer5Layout = mView.findViewById(R.id.post_container5);
            TextView postTitle5TextView = mView.findViewById(R.id.post_title5);
            WebView postContentWebView = mView.findViewById(R.id.post_content5);
            TextView postPublishedDate5TextView = mView.findViewById(R.id.post_published_date5);

            postContainer5Layout.setVisibility(View.VISIBLE);

            final AppModels.Notification item = (AppModels.Notification)tempItem;

            if (item.title != null && !item.title.equals("")) {
                postTitle5TextView.setVisibility(View.VISIBLE);
                postTitle5TextView.setText(item.title);
            } else {
                postTitle5TextView.setVisibility(View.GONE);
            }

            // created_at is shown as text as received, with no date parsing.
            if (item.created_at != null && !item.created_at.equals("")) {
                postPublishedDate5TextView.setVisibility(View.VISIBLE);
                postPublishedDate5TextView.setText(item.created_at);
            } else {
                postPublishedDate5TextView.setVisibility(View.GONE);
            }

            postContentWebView.setVisibility(View.VISIBLE);
            postContentWebView.getSettings().setJavaScriptEnabled(true);
            postContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            postContentWebView.setScrollContainer(false);
            postContentWebView.getSettings().setLoadWithOverviewMode(true);
            postContentWebView.getSettings().setUseWideViewPort(true);
            // Same image-tap handling as the Content branch: when the finger lifts over an image,
            // the image is saved and ImageActivity opens.
            postContentWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        WebView webView = (WebView)v;
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                        if (hitTestResult.getExtra() != null) {
                            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE && DeviceStorageHelper.isExternalStorageWritable()) {
                                DeviceStorageHelper deviceStorageHelper = new DeviceStorageHelper(mContext);

                                deviceStorageHelper.save(hitTestResult.getExtra());

                                Intent intent = new Intent(mContext, ImageActivity.class);
                                intent.putExtra("fileName", "image.png");

                                mContext.startActivity(intent);
                            }
                        }
                    }

                    return false;
                }
            });
            postContentWebView.setHorizontalScrollBarEnabled(false);
            postContentWebView.setWebViewClient(new MyWebViewClient());

            if (item.message != null && !item.message.equals("")) {
                // The message is treated as HTML and loaded the same way as post content; an empty
                // message hides the WebView.
                String htmlData = WebViewHelper.transform(item.message);
                postContentWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
            } else {
                postContentWebView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills section 2 with a tappable image and a title, each hidden when empty.
     */
    private void initContentWithVideoThumbnailAndTitlePattern(final AppModels.Content item) {
        LinearLayout postContainer2Layout = mView.findViewById(R.id.post_container2);
        TextView postTitle2TextView = mView.findViewById(R.id.post_title2);
        ImageView postImage2ImageView = mView.findViewById(R.id.post_image2);

        postContainer2Layout.setVisibility(View.VISIBLE);

        if (item.featured_image_path != null && !item.featured_image_path.equals("")) {
            postImage2ImageView.setVisibility(View.VISIBLE);
            PhotoHelper.loadBase64String(mContext, item.featured_image_path, postImage2ImageView);
            postImage2ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoHelper.showPopupImage(mContext, item.featured_image_path, item.title);
                }
            });
        } else {
            postImage2ImageView.setVisibility(View.GONE);
        }

        if (item.title != null && !item.title.equals("")) {
            postTitle2TextView.setVisibility(View.VISIBLE);
            postTitle2TextView.setText(item.title);
        } else {
            postTitle2TextView.setVisibility(View.GONE);
        }
    }

    /**
     * Declared as an inner class so it can reach mContext for redirects.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // A URL whose text contains "http" anywhere goes to
            // GeneralHelper.determineUrlAndRedirect, and returning true stops the WebView from
            // loading it. Any other URL falls back to the default handling.
            if (url.contains("http") || url.contains("https")) {
                GeneralHelper.determineUrlAndRedirect(mContext, url);

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
