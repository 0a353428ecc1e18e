/*
 * Robolectric tests that drive the app's screens and GeneralHelper routing entirely in-process and
 * check the result through the intents each screen starts, the toasts and dialogs it shows, and
 * the views it fills. The item helper builds Content objects that carry only an id and template
 * names, and those objects feed the routing tests. Started intents are read from the host screen's
 * shadow one at a time, so each check must consume the intent its own call started before the next
 * call runs. Screens are started through the test's Host class.
 */
package id.jallelin.jallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import id.jallelin.jallelin.Helpers.DeviceStorageHelper;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Modules.AuthActivity;
import id.jallelin.jallelin.Modules.ContentDetailActivity;
import id.jallelin.jallelin.Modules.Gallery.GalleryActivity;
import id.jallelin.jallelin.Modules.ImageActivity;
import id.jallelin.jallelin.Modules.ImageSliderActivity;
import id.jallelin.jallelin.Modules.JoinTrainingClassActivity;
import id.jallelin.jallelin.Modules.ListViewWithContent.ListViewWithContentActivity;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageActivity;
import id.jallelin.jallelin.Modules.MapView.MapViewActivity;
import id.jallelin.jallelin.Modules.SplashScreenActivity;
import id.jallelin.jallelin.Modules.WebView.WebViewActivity;
import id.jallelin.jallelin.SupportFiles.AppModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs that need no web API: the start, the login form's check, navigation and the plain screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * A PNG data URI that the image test passes as the "base64" extra; the test expects the
     * decoded bitmap to be 3 pixels wide and pixel (1, 1) to have a fixed red.
     */
    static final String PNG_3X2 = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR42mM4IScHQQxwFgBBAAYZ1ETuGQAAAABJRU5ErkJggg==";

    @Test
    public void startWithoutSessionLandsOnLoginPage() {
        // setup() runs the splash screen through its create, start and resume steps, so it can
        // decide on its next screen with no session stored in the fresh test app.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = Host.nextStarted();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // The CLEAR_TASK flag must be set, so that Back from the login page cannot return to the
        // splash screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginWithEmptyFieldToastsAndSendsNothing() throws Exception {
        // Only the email is filled, which leaves the password empty.
        AuthActivity auth = Host.start(AuthActivity.class);
        ((EditText) auth.findViewById(R.id.input_email)).setText("someone@example.com");
        auth.findViewById(R.id.login_btn).performClick();
        // The expected text ends in a space and must match the app's message character for
        // character.
        assertEquals("Email or password can't be empty ", ShadowToast.getTextOfLatestToast());
        // No dialog of any kind, such as a loading one, may appear, which shows the click stopped
        // before any request began.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Builds a minimal Content with only an id and the template names; a null name leaves that
     * template object null, so item(5, null, X) has a post template only and no term template.
     */
    static AppModels.Content item(int id, String termTemplate, String postTemplate) {
        AppModels.Content content = new AppModels.Content();
        content.id = id;
        if (termTemplate != null) {
            content.term_template = new AppModels.TermTemplate();
            content.term_template.name = termTemplate;
        }
        if (postTemplate != null) {
            content.post_template = new AppModels.PostTemplate();
            content.post_template.name = postTemplate;
        }
        return content;
    }

    @Test
    public void eachTemplateOpensItsScreenWithItsExtras() throws Exception {
        Activity host = Host.start(JoinTrainingClassActivity.class);
        // Each row gives the template URL part, the screen it must open, and the extra that
        // carries the item id, or null where the id is not checked.
        Object[][] cases = {
                {GeneralHelper.HOME_17_URL_PART, ListViewWithImageActivity.class, "contentId"},
                {GeneralHelper.HOME_3_2_URL_PART, ListViewWithImageActivity.class, "contentId"},
                {GeneralHelper.CONTACT_LIST_URL_PART, ListViewWithContentActivity.class, "contentId"},
                {GeneralHelper.LIST_TITLE_POST_1_URL_PART, ListViewWithContentActivity.class, "contentId"},
                {GeneralHelper.NO_CLICK_URL_PART, ListViewWithContentActivity.class, "contentId"},
                {GeneralHelper.VIDEO_LIST_1_URL_PART, ListViewWithContentActivity.class, "contentId"},
                {GeneralHelper.NOTIF_LIST_URL_PART, ListViewWithContentActivity.class, "contentId"},
                {GeneralHelper.GALLERY_1_URL_PART, GalleryActivity.class, "contentId"},
                {GeneralHelper.CONTACT_DETAIL_1_URL_PART, MapViewActivity.class, "postId"},
                {GeneralHelper.WEB_LINK_1_URL_PART, WebViewActivity.class, "postId"},
                {GeneralHelper.JOIN_TRAINING_CLASS_URL_PART, JoinTrainingClassActivity.class, null},
                {GeneralHelper.IMAGE_SLIDER_URL_PART, ImageSliderActivity.class, null},
                {GeneralHelper.VISION_MISSION_1_URL_PART, ContentDetailActivity.class, "postId"},
                {GeneralHelper.VIDEO_DETAIL_1_URL_PART, ContentDetailActivity.class, "postId"},
        };
        for (Object[] c : cases) {
            String template = (String) c[0];
            // A home button, then a URL of the same template, open the same screen.
            GeneralHelper.openContent(host, item(77, template, null));
            // getNextStartedActivity removes the intent from the shadow's queue, so the next read
            // sees only the intent started by the URL call.
            Intent tapped = shadowOf(host).getNextStartedActivity();
            // The URL carries the template segment, then the id 77, then a query; the test expects
            // the id to be read from the path while the query is ignored.
            GeneralHelper.determineUrlAndRedirect(host, "https://jallelin.example/id/" + template + "/77?ref=x");
            Intent linked = shadowOf(host).getNextStartedActivity();
            for (Intent intent : Arrays.asList(tapped, linked)) {
                // The template is passed as the assertion message, so a failure names the row that
                // broke.
                assertEquals(template, ((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
                if (c[2] != null) {
                    // The default of -1 makes a missing extra fail instead of matching by chance.
                    assertEquals(template, 77, intent.getIntExtra((String) c[2], -1));
                }
                // Only the list screens and the detail screen receive templateName; every other
                // screen must get none, so getStringExtra returns null for it.
                boolean named = c[1] == ListViewWithImageActivity.class || c[1] == ListViewWithContentActivity.class || c[1] == ContentDetailActivity.class;
                assertEquals(template, named ? template : null, intent.getStringExtra("templateName"));
            }
        }
        // Every template can be opened with what its screen needs.
        for (Object[] c : cases) {
            GeneralHelper.openContent(host, item(77, (String) c[0], null));
            // Each started intent is launched as a real screen, which must not finish at once;
            // this shows the extras are enough for that screen to stay open.
            assertFalse(Host.start(shadowOf(host).getNextStartedActivity()).isFinishing());
        }
    }

    @Test
    public void itemTemplateAndForeignUrls() throws Exception {
        Activity host = Host.start(JoinTrainingClassActivity.class);
        // The term's template wins over the post's.
        GeneralHelper.openContent(host, item(5, GeneralHelper.GALLERY_1_URL_PART, GeneralHelper.WEB_LINK_1_URL_PART));
        assertEquals(GalleryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        GeneralHelper.openContent(host, item(5, null, GeneralHelper.WEB_LINK_1_URL_PART));
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        GeneralHelper.openContent(host, item(5, null, null));
        // With neither template set, openContent starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        // A list tap opens the tapped row's item; the loading footer opens nothing.
        ListView listView = new ListView(host);
        // Positions 0 and 1 hold items 1 and 2; the footer added next takes position 2.
        listView.setAdapter(new android.widget.ArrayAdapter<>(host, 0, new ArrayList<>(Arrays.asList(
                item(1, GeneralHelper.HOME_17_URL_PART, null), item(2, null, GeneralHelper.CONTACT_DETAIL_1_URL_PART)))));
        // The footer is added as not selectable, the way a loading footer appears below the rows.
        listView.addFooterView(new TextView(host), null, false);
        // Position 1 is item 2, whose only template is the post's contact detail, so the map
        // screen opens with postId 2.
        GeneralHelper.openListViewItem(host, listView, 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("postId", -1));
        // Position 2 is the footer, which is not backed by an adapter item, so nothing may start.
        GeneralHelper.openListViewItem(host, listView, 2);
        assertNull(shadowOf(host).getNextStartedActivity());

        // A URL without a template and an id goes to the browser.
        for (String url : new String[]{"https://elsewhere.example/news/12", "https://jallelin.example/home-17/latest"}) {
            GeneralHelper.determineUrlAndRedirect(host, url);
            intent = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
    }

    @Test
    public void trainingAndSliderScreensShowTheirTitles() throws Exception {
        assertEquals("Join Training Class", ((TextView) Host.start(JoinTrainingClassActivity.class).findViewById(R.id.titleToolbar)).getText().toString());
        assertEquals("Fitur", ((TextView) Host.start(ImageSliderActivity.class).findViewById(R.id.titleToolbar)).getText().toString());
    }

    @Test
    public void imageScreenShowsBase64OrStoredImageAndDeletesTheStoredOneOnClose() throws Exception {
        // The extras are given as key, value pairs: the data URI under "base64" and a description.
        ImageActivity fromBase64 = Host.start(ImageActivity.class, "base64", PNG_3X2, "imageDescription", "Red");
        Bitmap shown = ((BitmapDrawable) ((ImageView) fromBase64.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(Color.rgb(200, 30, 30), shown.getPixel(1, 1));

        // Reports external storage as mounted to the code under test, ahead of saving the bitmap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceStorageHelper storage = new DeviceStorageHelper(Host.app());
        // The 5 by 4 bitmap is later expected under the file name "image.png", so the screen must
        // find it by that name.
        storage.save(Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888));
        ImageActivity fromFile = Host.start(ImageActivity.class, "fileName", "image.png");
        BitmapDrawable stored = (BitmapDrawable) ((ImageView) fromFile.findViewById(R.id.photo_view)).getDrawable();
        assertNotNull(stored);
        assertEquals(5, stored.getBitmap().getWidth());
        // Closing must delete the stored file as well as finish the screen, so load() then returns
        // null.
        fromFile.findViewById(R.id.close_btn).performClick();
        assertNull(storage.load());
        assertTrue(fromFile.isFinishing());
    }
}
