/*
 * Holds the app's fixed values and its navigation rule. A home button (openContent), a list row
 * (openListViewItem) and a link URL (determineUrlAndRedirect) all end in redirect, which picks the
 * screen and its extras from a template name. The first two take the name from the item through
 * getTemplateName. The third reads the name from the URL path, and a URL without a known name
 * opens in the browser. The class also decides whether text holds HTML tags and maps icon codes to
 * drawables.
 */
package id.jallelin.jallelin.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import id.jallelin.jallelin.Modules.ContentDetailActivity;
import id.jallelin.jallelin.Modules.Gallery.GalleryActivity;
import id.jallelin.jallelin.Modules.ImageSliderActivity;
import id.jallelin.jallelin.Modules.JoinTrainingClassActivity;
import id.jallelin.jallelin.Modules.ListViewWithContent.ListViewWithContentActivity;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageActivity;
import id.jallelin.jallelin.Modules.MapView.MapViewActivity;
import id.jallelin.jallelin.Modules.WebView.WebViewActivity;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class GeneralHelper
{
    /**
     * Sent as company_id when a device is registered, as registerDevice in the test checks.
     */
    public static final int COMPANY_ID = 4381;

    public static final String NETWORK_ERROR_MESSAGE = "Network error, please check your connection.";
    public static final String GLOBAL_ERROR_MESSAGE = "Something went wrong, please try again.";
    public static final String UNKNOWN_ERROR_MESSAGE = "An unknown error occurred.";
    public static final String SERVER_ERROR_MESSAGE = "The server could not process the request, please try again later.";
    /**
     * Text of the retry dialog shown when the server can't be reached at all.
     */
    public static final String NOCONNECTION_ERROR_MESSAGE = "Cannot reach the server. Check your internet connection and try again.";
    /**
     * Title of the dialog that Back raises on the Home screen.
     */
    public static final String EXIT_APPLICATION_QUESTION = "Do you want to exit the application?";

    /**
     * Template names: the path segment that the company's web pages use for each kind of page, and
     * the name that the API returns as term_template.name or post_template.name.
     */
    public static final String HOME_13_URL_PART = "home-13";
    public static final String HOME_17_URL_PART = "home-17";
    public static final String HOME_3_2_URL_PART = "home-3-2";
    public static final String CONTACT_LIST_URL_PART = "contact-list";
    public static final String NOTIF_LIST_URL_PART = "notif-list";
    public static final String NO_CLICK_URL_PART = "no-click";
    public static final String VISION_MISSION_1_URL_PART = "vision-mission-1";
    public static final String VIDEO_DETAIL_1_URL_PART = "video-detail-1";
    public static final String LIST_TITLE_POST_1_URL_PART = "list-title-post-1";
    public static final String VIDEO_LIST_1_URL_PART = "video-list-1";
    public static final String GALLERY_1_URL_PART = "gallery-1";
    public static final String CONTACT_DETAIL_1_URL_PART = "contact-detail-1";
    public static final String WEB_LINK_1_URL_PART = "web-link-1";
    public static final String JOIN_TRAINING_CLASS_URL_PART = "join-training-class";
    public static final String IMAGE_SLIDER_URL_PART = "image-slider";

    /**
     * Only these names are recognised in a link's path. A template constant missing from this list
     * leaves its links opening in the browser.
     */
    private static final List<String> TEMPLATE_NAMES = Arrays.asList(HOME_13_URL_PART, HOME_17_URL_PART,
            HOME_3_2_URL_PART, CONTACT_LIST_URL_PART, NOTIF_LIST_URL_PART, NO_CLICK_URL_PART,
            VISION_MISSION_1_URL_PART, VIDEO_DETAIL_1_URL_PART, LIST_TITLE_POST_1_URL_PART,
            VIDEO_LIST_1_URL_PART, GALLERY_1_URL_PART, CONTACT_DETAIL_1_URL_PART, WEB_LINK_1_URL_PART,
            JOIN_TRAINING_CLASS_URL_PART, IMAGE_SLIDER_URL_PART);

    /**
     * Matches a DOCTYPE, or an opening or closing tag that starts with a letter followed by
     * letters or digits, with optional attributes and a self-closing slash. So "<p>" and "<br/>"
     * count as HTML. "a < b" and "3<4>" do not, since no letter follows the "<".
     */
    private static final Pattern HTML_TAG = Pattern.compile("<(!DOCTYPE|/?[a-zA-Z][a-zA-Z0-9]*)(\\s[^<>]*)?/?>", Pattern.CASE_INSENSITIVE);

    public static boolean isHtml(String text)
    {
        // find, not matches, so one tag anywhere in the text is enough. Null text is not HTML.
        return text != null && HTML_TAG.matcher(text).find();
    }

    /**
     * The icon of a term's icon_code; 0, no icon, for null or an unknown code.
     */
    public static int getDrawableIdByIconCode(String iconCode)
    {
        if (iconCode == null)
        {
            return 0;
        }

        switch (iconCode)
        {
            case "home":
                return R.drawable.icon_home;
            case "newspaper":
                return R.drawable.icon_newspaper;
            case "map-marker":
                return R.drawable.icon_map_marker;
            case "calendar":
                return R.drawable.icon_calendar;
            case "gift":
                return R.drawable.icon_gift;
            default:
                return 0;
        }
    }

    /**
     * A home button opens the screen of its content.
     */
    public static void openContent(Activity activity, AppModels.Content content)
    {
        // An item with neither template name opens nothing, because redirect ignores a null name.
        redirect(activity, getTemplateName(content), content.id);
    }

    public static void openListViewItem(Activity activity, ListView listView, int position)
    {
        // A footer, such as the loading view, has no item.
        Object item = listView.getItemAtPosition(position);

        // instanceof also rejects the null data of a footer, so a tap on the loading view does
        // nothing.
        if (item instanceof AppModels.Content)
        {
            redirect(activity, getTemplateName((AppModels.Content) item), ((AppModels.Content) item).id);
        }
    }

    public static void showGridViewItemImage(Activity activity, GridView gridView, int position)
    {
        // The tile's featured image, a data URI, and its title go to the full-screen image screen.
        AppModels.Content content = (AppModels.Content) gridView.getItemAtPosition(position);
        PhotoHelper.showPopupImage(activity, content.featured_image_path, content.title);
    }

    /**
     * A URL whose path holds a template name followed by an id, e.g. https://host/home-17/124746,
     * opens that template's screen for that id. Any other URL opens in the browser.
     */
    public static void determineUrlAndRedirect(Context context, String url)
    {
        // For a path /id/home-17/2001 the segments are id, home-17 and 2001. The scan finds
        // home-17 followed by digits and opens ListViewWithImageActivity with contentId 2001.
        List<String> segments = Uri.parse(url).getPathSegments();

        // i + 1 < size leaves room for an id after the name, so a name in the last segment is
        // never matched.
        for (int i = 0; i + 1 < segments.size(); i++)
        {
            // At most nine digits keeps parseInt inside int range. A longer number, or a name
            // followed by something else, lets the scan move on to later segments.
            if (TEMPLATE_NAMES.contains(segments.get(i)) && segments.get(i + 1).matches("\\d{1,9}"))
            {
                redirect(context, segments.get(i), Integer.parseInt(segments.get(i + 1)));
                return;
            }
        }

        // Reached when no name-and-id pair is found, including for a URL with no path.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void startOpenWebPage(Activity activity, String url)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * An item's template is its term template when it has one, else its post template.
     */
    private static String getTemplateName(AppModels.Content content)
    {
        // A term template with a null name falls through to the post template. An item with
        // neither template gives null.
        if (content.term_template != null && content.term_template.name != null)
        {
            return content.term_template.name;
        }

        return content.post_template != null ? content.post_template.name : null;
    }

    /**
     * The one navigation rule: the screen that shows an item of a template, and its extras.
     */
    private static void redirect(Context context, String templateName, int id)
    {
        // Switching on a null String would throw, so a null name opens nothing instead.
        if (templateName == null)
        {
            return;
        }

        Intent intent;

        switch (templateName)
        {
            // List screens get the id as contentId plus the template name. Detail, map and web
            // screens get it as postId.
            case HOME_17_URL_PART:
            case HOME_3_2_URL_PART:
                intent = new Intent(context, ListViewWithImageActivity.class);
                intent.putExtra("contentId", id);
                intent.putExtra("templateName", templateName);
                break;
            case CONTACT_LIST_URL_PART:
            case LIST_TITLE_POST_1_URL_PART:
            case NO_CLICK_URL_PART:
            case VIDEO_LIST_1_URL_PART:
            case NOTIF_LIST_URL_PART:
                intent = new Intent(context, ListViewWithContentActivity.class);
                intent.putExtra("contentId", id);
                intent.putExtra("templateName", templateName);
                break;
            case GALLERY_1_URL_PART:
                intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("contentId", id);
                break;
            case CONTACT_DETAIL_1_URL_PART:
                intent = new Intent(context, MapViewActivity.class);
                intent.putExtra("postId", id);
                break;
            case WEB_LINK_1_URL_PART:
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("postId", id);
                break;
            // These two screens take no extras, so the id is dropped.
            case JOIN_TRAINING_CLASS_URL_PART:
                intent = new Intent(context, JoinTrainingClassActivity.class);
                break;
            case IMAGE_SLIDER_URL_PART:
                intent = new Intent(context, ImageSliderActivity.class);
                break;
            // Any unlisted name, such as home-13, news-1 or vision-mission-1, opens the detail
            // screen with postId and the name.
            default:
                intent = new Intent(context, ContentDetailActivity.class);
                intent.putExtra("postId", id);
                intent.putExtra("templateName", templateName);
                break;
        }

        context.startActivity(intent);
    }
}
