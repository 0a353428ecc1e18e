/*
 * Runs the app's screens and services under Robolectric against a CompanyApiServer. Each test
 * starts the server from readData before it runs and stops it afterwards. Tests either start a
 * screen directly with its extras, or sign in and open MainActivity, then wait with Host.idleUntil
 * before checking views, started intents or the server's recorded devices. Some tests edit the
 * data or point the base URL at a closed port first, to cover error dialogs and failure callbacks.
 */
package id.jallelin.jallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import companyapi.CompanyApiServer;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Modules.AuthActivity;
import id.jallelin.jallelin.Modules.ContentDetailActivity;
import id.jallelin.jallelin.Modules.Gallery.GalleryActivity;
import id.jallelin.jallelin.Modules.HomeFragment;
import id.jallelin.jallelin.Modules.ImageActivity;
import id.jallelin.jallelin.Modules.ListViewWithContent.ListViewWithContentActivity;
import id.jallelin.jallelin.Modules.ListViewWithContent.ListViewWithContentFragment;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageActivity;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageFragment;
import id.jallelin.jallelin.Modules.MainActivity;
import id.jallelin.jallelin.Modules.MapView.MapViewActivity;
import id.jallelin.jallelin.Modules.UserAuthenticationStatusFragment;
import id.jallelin.jallelin.Modules.WebView.WebViewActivity;
import id.jallelin.jallelin.Modules.WebView.WebViewFragment;
import id.jallelin.jallelin.Services.BaseService;
import id.jallelin.jallelin.Services.ContentService;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs that read the company's web API, each run end to end against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    /**
     * A test may replace this field with a server built on edited data, so stopApi stops whichever
     * server is current.
     */
    private CompanyApiServer api;

    @Before
    public void startApi() throws Exception {
        api = new CompanyApiServer(CompanyApiServer.readData()).start(0);
        Host.createProviders();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** The list's items once the first page, and any page it asks for on its own, have come. */
    private static List<AppModels.Content> items(AdapterView<?> list, int expected) {
        // Waits until the adapter holds at least the expected number of rows, not counting footers
        // such as the loading view, and no dialog is showing. A page still loading keeps the wait
        // going.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - footers(list) >= expected && Host.dialogs().isEmpty());
        List<AppModels.Content> items = new ArrayList<>();
        // Footers are left out, so the result holds only Content rows.
        for (int i = 0; i < list.getAdapter().getCount() - footers(list); i++) {
            items.add((AppModels.Content) list.getItemAtPosition(i));
        }
        return items;
    }

    private static int footers(AdapterView<?> list) {
        // A GridView has no footers, so all its items count.
        return list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
    }

    private static List<Integer> ids(List<AppModels.Content> items) {
        List<Integer> ids = new ArrayList<>();
        for (AppModels.Content item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    private static void tap(AdapterView<?> list, int position) {
        // getChildAt takes a child index, which equals the adapter position only while the first
        // row is at the top.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String visibleText(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view reads as null, so one assertion checks both that a field is shown and what
        // it says.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void login() throws Exception {
        AuthActivity auth = Host.start(AuthActivity.class);
        EditText email = auth.findViewById(R.id.input_email);
        EditText password = auth.findViewById(R.id.input_password);

        email.setText("rina-at-jallelin");
        password.setText("rahasia123");
        auth.findViewById(R.id.login_btn).performClick();
        // A value without an at-sign is rejected in a dialog, and the screen stays as it is.
        AlertDialog invalid = Host.modal();
        assertEquals("The email must be a valid email address.", shadowOf(invalid).getMessage().toString().trim());
        invalid.dismiss();

        email.setText("rina@jallelin.example");
        password.setText("wrong");
        auth.findViewById(R.id.login_btn).performClick();
        // A wrong password leaves the login screen open with a toast and starts no other screen.
        Host.idleUntil(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertNull(shadowOf(auth).getNextStartedActivity());

        password.setText("rahasia123");
        auth.findViewById(R.id.login_btn).performClick();
        // The right password opens the main screen, stores the signed-in user with the member type
        // the server gives, and closes the login screen.
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals("Gold", SharingService.getAuthUser(auth).member_type);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void mainScreen() throws Exception {
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        // The stored settings include the force-update value that versionCheck edits to raise the
        // version.
        assertNotNull(SharingService.getAccessToken(main));
        assertEquals("{\"android_enabled\": \"YES\", \"android_version\": \"2.0.13\"}",
                SharingService.getSettingByKey(main, "force_update_compro_support").value);

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            assertNotNull(menu.getItem(i).getIcon());
        }
        assertEquals(Arrays.asList("Home", "Chat with Support", "Newsletter", "Our Locations", "FAQ & News",
                "Training Schedule", "Affiliate Partner Schedule", "Starter Kit", "Marketing Tools",
                "Redeem Your Ticket Now", "Rina Wijaya", "Notification List", "Share Apps"), titles);

        ViewGroup buttons = Host.homeButtons(main);
        // Each of the eight home buttons has a left-hand icon, which is index 0 of
        // getCompoundDrawables.
        assertEquals(8, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            assertNotNull(((TextView) buttons.getChildAt(i).findViewWithTag("textView")).getCompoundDrawables()[0]);
        }
        // The four leading spaces are part of the label text. The Products screen's title in
        // imageLists shows the label without them.
        assertEquals("    Products", ((TextView) buttons.getChildAt(0).findViewWithTag("textView")).getText().toString());
        assertEquals("Home", Host.text(main, R.id.titleToolbar));
    }

    @Test
    public void drawer() throws Exception {
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        // Each row holds a drawer item, the fragment it should show, and that fragment's contentId
        // and templateName arguments. A -1 means the fragment has no contentId argument.
        Object[][] items = {
                {"Newsletter", ListViewWithImageFragment.class, 124746, GeneralHelper.HOME_17_URL_PART},
                {"Our Locations", ListViewWithContentFragment.class, 91909, GeneralHelper.CONTACT_LIST_URL_PART},
                {"FAQ & News", ListViewWithImageFragment.class, 667893, GeneralHelper.HOME_3_2_URL_PART},
                {"Training Schedule", ListViewWithImageFragment.class, 306103, GeneralHelper.HOME_3_2_URL_PART},
                {"Affiliate Partner Schedule", ListViewWithImageFragment.class, 1140102, GeneralHelper.HOME_3_2_URL_PART},
                {"Starter Kit", ListViewWithImageFragment.class, 355168, GeneralHelper.HOME_3_2_URL_PART},
                {"Marketing Tools", ListViewWithImageFragment.class, 147294, GeneralHelper.HOME_17_URL_PART},
                {"Redeem Your Ticket Now", ListViewWithContentFragment.class, 1163448, GeneralHelper.NO_CLICK_URL_PART},
                {"Notification List", ListViewWithContentFragment.class, -1, GeneralHelper.NOTIF_LIST_URL_PART},
                {"Home", HomeFragment.class, 91901, GeneralHelper.HOME_13_URL_PART},
        };
        for (Object[] item : items) {
            String name = (String) item[0];
            Fragment fragment = Host.openDrawerItem(main, name);
            assertEquals(name, item[1], fragment.getClass());
            assertEquals(name, item[2], fragment.getArguments().getInt("contentId", -1));
            assertEquals(name, item[3], fragment.getArguments().getString("templateName"));
            // The notification list shows a toolbar title that differs from its menu label.
            String title = name.equals("Notification List") ? "Notifications" : name;
            // Waiting for the title and for no dialog keeps one screen's loading from overlapping
            // the next item.
            Host.idleUntil(() -> title.equals(Host.text(main, R.id.titleToolbar)) && Host.dialogs().isEmpty());
        }
        assertEquals(UserAuthenticationStatusFragment.class, Host.openDrawerItem(main, "Rina Wijaya").getClass());
        assertEquals("Rina Wijaya", Host.text(main, R.id.titleToolbar));

        // Back: an open drawer closes, another screen goes Home, Home asks before leaving.
        DrawerLayout drawer = main.findViewById(R.id.container);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The drawer slides shut as frames are drawn.
        View screen = main.getWindow().getDecorView();
        // The bitmap is only a target for draw and is never inspected.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Host.idleUntil(() -> {
            screen.draw(frame);
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first Back only closed the drawer, so the user screen is still shown.
        assertEquals(UserAuthenticationStatusFragment.class, main.getFragmentManager().findFragmentById(R.id.master_layout_container).getClass());
        main.onBackPressed();
        // From any screen other than Home, Back returns to Home rather than leaving.
        Host.idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.master_layout_container) instanceof HomeFragment);
        main.onBackPressed();
        AlertDialog exit = Host.modal();
        assertEquals(GeneralHelper.EXIT_APPLICATION_QUESTION, shadowOf(exit).getTitle().toString());
        // Confirming the exit question finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(main::isFinishing);
    }

    @Test
    public void versionCheck() throws Exception {
        // The server restarts with the version in the first option of the first company raised
        // from 2.0.13 to 2.0.14.
        api.stop();
        JsonObject data = CompanyApiServer.readData();
        data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("options").get(0).getAsJsonObject()
                .addProperty("value", "{\"android_enabled\": \"YES\", \"android_version\": \"2.0.14\"}");
        api = new CompanyApiServer(data).start(0);

        // The first run after install is let through; the next one asks for the update.
        Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        assertTrue(Host.dialogs().isEmpty());
        Host.start(MainActivity.class);
        AlertDialog update = Host.modal();
        // The update dialog can't be cancelled, so Back or a tap outside doesn't close it.
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store link that SharingService gives.
        assertEquals(SharingService.getPlayStoreLink(), store.getDataString());
    }

    @Test
    public void imageLists() throws Exception {
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        ListView newsletter = Host.openDrawerItem(main, "Newsletter").getView().findViewById(R.id.listView);
        // Page 1 holds three posts; page 2, asked for at the end of the list, the fourth.
        assertEquals(Arrays.asList(3101, 3102, 3103, 3104), ids(items(newsletter, 4)));
        assertEquals("Newsletter", Host.text(main, R.id.titleToolbar));
        // The first row of the Newsletter list shows its title in the first text line.
        assertEquals("December Newsletter", visibleText(newsletter.getChildAt(0), R.id.textView1));
        // This template's rows hide the second text line, while FAQ rows show their text there.
        assertNull(visibleText(newsletter.getChildAt(0), R.id.textView2));
        // A non-null drawable means the row's image was set.
        assertNotNull(((android.widget.ImageView) newsletter.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
        tap(newsletter, 0);
        Intent detail = Host.nextStarted();
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3101, detail.getIntExtra("postId", -1));
        // The post's own template, news-1, is passed on as templateName.
        assertEquals("news-1", detail.getStringExtra("templateName"));

        ListView faq = Host.openDrawerItem(main, "FAQ & News").getView().findViewById(R.id.listView);
        // One item is enough here, since only the first row is checked.
        items(faq, 1);
        assertEquals("How do I order?", visibleText(faq.getChildAt(0), R.id.textView2));

        // A home button of an image-list template opens the list in its own screen.
        Host.openDrawerItem(main, "Home");
        // The click target is the button's tagged TextView, not the button's root view.
        Host.homeButtons(main).getChildAt(0).findViewWithTag("textView").performClick();
        // The started intent is launched as an activity so the list screen itself can be checked.
        ListViewWithImageActivity products = (ListViewWithImageActivity) Host.start(Host.nextStarted());
        assertEquals(Arrays.asList(3102, 3103), ids(items(products.findViewById(R.id.listView), 2)));
        assertEquals("Products", Host.text(products, R.id.titleToolbar));
    }

    @Test
    public void contentLists() throws Exception {
        // Title-only rows of a title list, whose tap opens the post.
        ListViewWithContentActivity articles = Host.start(ListViewWithContentActivity.class, "contentId", 2004, "templateName", GeneralHelper.LIST_TITLE_POST_1_URL_PART);
        ListView list = articles.findViewById(R.id.listView);
        items(list, 1);
        assertEquals("Tips for New Affiliates", visibleText(list.getChildAt(0), R.id.post_title1));
        // A title-list row shows only its title and hides the summary.
        assertNull(visibleText(list.getChildAt(0), R.id.post_summary));
        tap(list, 0);
        // 3801 is the post in the first row, so tapping the row opens that post.
        assertEquals(3801, Host.nextStarted().getIntExtra("postId", -1));

        // Video rows: thumbnail, title and summary.
        ListViewWithContentActivity videos = Host.start(ListViewWithContentActivity.class, "contentId", 2002, "templateName", GeneralHelper.VIDEO_LIST_1_URL_PART);
        list = videos.findViewById(R.id.listView);
        items(list, 1);
        assertEquals("Company Profile Video", visibleText(list.getChildAt(0), R.id.post_title4));
        // trim is used because the summary may carry surrounding whitespace.
        assertEquals("Who we are, in three minutes.", visibleText(list.getChildAt(0), R.id.post_summary4).trim());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.post_image4).getVisibility());
        tap(list, 0);
        // Tapping a video opens the detail screen with the video post's template, video-detail-1.
        assertEquals(GeneralHelper.VIDEO_DETAIL_1_URL_PART, Host.nextStarted().getStringExtra("templateName"));

        // Web-view rows show the post's page and take no tap.
        ListViewWithContentActivity tickets = Host.start(ListViewWithContentActivity.class, "contentId", 1163448, "templateName", GeneralHelper.NO_CLICK_URL_PART);
        list = tickets.findViewById(R.id.listView);
        items(list, 1);
        assertEquals("Ticket Redemption", visibleText(list.getChildAt(0), R.id.post_title3));
        // The row's WebView receives the post's content as its page.
        assertTrue(shadowOf((WebView) list.getChildAt(0).findViewById(R.id.post_content)).getLastLoadDataWithBaseURL().data.contains("event desk"));
        // No item listener is set for this template, so taps do nothing.
        assertNull(list.getOnItemClickListener());

        // Any other template: the default rows, with title, date, image and summary.
        ListViewWithContentActivity news = Host.start(ListViewWithContentActivity.class, "contentId", 124746, "templateName", "news-list-1");
        list = news.findViewById(R.id.listView);
        // contentId 124746 is the Newsletter term, whose four posts span two pages, so this also
        // waits for the second page.
        items(list, 4);
        View row = list.getChildAt(0);
        assertEquals("December Newsletter", visibleText(row, R.id.post_title1));
        assertEquals("2026-12-01 07:00:00", visibleText(row, R.id.post_published_date));
        assertEquals("What is new this month.", visibleText(row, R.id.post_summary).trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.post_image1).getVisibility());
    }

    @Test
    public void notificationList() throws Exception {
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        ListView list = Host.openDrawerItem(main, "Notification List").getView().findViewById(R.id.listView);
        // The row count is checked directly, and the wait ends once both notification rows are
        // laid out.
        Host.idleUntil(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("Training this Saturday", visibleText(row, R.id.post_title5));
        assertEquals("2026-12-01 08:00:00", visibleText(row, R.id.post_published_date5));
        // The content keeps its HTML tags when it reaches the WebView.
        assertTrue(shadowOf((WebView) row.findViewById(R.id.post_content5)).getLastLoadDataWithBaseURL().data.contains("<b>basic training</b>"));
    }

    @Test
    public void contentDetail() throws Exception {
        ContentDetailActivity post = Host.start(ContentDetailActivity.class, "postId", 3101, "templateName", "news-1");
        // The share button becoming visible is used as the sign that the post has loaded.
        Host.idleUntil(() -> post.findViewById(R.id.share_btn_container).getVisibility() == View.VISIBLE);
        assertEquals("December Newsletter", Host.text(post, R.id.post_title));
        assertEquals("2026-12-01 07:00:00", Host.text(post, R.id.post_published_date));
        assertEquals("December Newsletter", Host.text(post, R.id.titleToolbar));
        WebView content = post.findViewById(R.id.post_content);
        // A colour, a percent sign and a dash in the content reach the page whole, as HTML.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("new products</a>.</p><p style=\"color:#1a7f37\">Now 20% off — this month only.</p>"));
        // The content is loaded as HTML, not plain text.
        assertEquals("text/html", shadowOf(content).getLastLoadDataWithBaseURL().mimeType);

        // Tapping the image passes its data URI to the image screen unchanged.
        post.findViewById(R.id.post_image).performClick();
        Intent image = Host.nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("base64").startsWith("data:image/png;base64,"));

        post.findViewById(R.id.share_btn_container).performClick();
        // The share intent is wrapped in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent share = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(SharingService.getPlayStoreLink()));

        // A link in the content goes through the app's navigation rule.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://jallelin.example/id/home-17/2001"));
        // The path holds home-17 then 2001, so the link opens the image list with contentId 2001.
        // shouldOverrideUrlLoading returns true, so the WebView doesn't load the URL itself.
        Intent linked = Host.nextStarted();
        assertEquals(ListViewWithImageActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals(2001, linked.getIntExtra("contentId", -1));

        ContentDetailActivity vision = Host.start(ContentDetailActivity.class, "postId", 3001, "templateName", GeneralHelper.VISION_MISSION_1_URL_PART);
        // For vision-mission-1 the vision and mission blocks are shown and the usual content view
        // stays gone.
        Host.idleUntil(() -> vision.findViewById(R.id.company_vision_and_mission_container).getVisibility() == View.VISIBLE);
        assertEquals("Our Vision", Host.text(vision, R.id.company_vision_title));
        assertEquals("Our Mission", Host.text(vision, R.id.company_mission_title));
        assertTrue(shadowOf((WebView) vision.findViewById(R.id.company_vision_body)).getLastLoadDataWithBaseURL().data.contains("Healthy families"));
        assertTrue(shadowOf((WebView) vision.findViewById(R.id.company_mission_body)).getLastLoadDataWithBaseURL().data.contains("every affiliate"));
        assertEquals(View.GONE, vision.findViewById(R.id.post_content).getVisibility());

        ContentDetailActivity video = Host.start(ContentDetailActivity.class, "postId", 3601, "templateName", GeneralHelper.VIDEO_DETAIL_1_URL_PART);
        Host.idleUntil(() -> video.findViewById(R.id.share_btn_container).getVisibility() == View.VISIBLE);
        // The video post's embed reaches the page with its single-quoted src intact.
        assertTrue(shadowOf((WebView) video.findViewById(R.id.post_content)).getLastLoadDataWithBaseURL().data
                .contains("src='https://video.jallelin.example/embed/profile'"));
    }

    @Test
    public void gallery() throws Exception {
        // The gallery takes only contentId, which is the extra redirect gives for gallery-1.
        GalleryActivity gallery = Host.start(GalleryActivity.class, "contentId", 2003);
        GridView grid = gallery.findViewById(R.id.gridView);
        List<AppModels.Content> tiles = items(grid, 5);
        assertEquals(Arrays.asList(3701, 3702, 3703, 3704, 3705), ids(tiles));
        assertEquals("Gallery", Host.text(gallery, R.id.titleToolbar));
        // Tapping tile 1 sends that tile's image and title, the same extras showGridViewItemImage
        // sends.
        tap(grid, 1);
        Intent image = Host.nextStarted();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(tiles.get(1).featured_image_path, image.getStringExtra("base64"));
        assertEquals("Photo 2", image.getStringExtra("imageDescription"));
    }

    @Test
    public void location() throws Exception {
        MapViewActivity office = Host.start(MapViewActivity.class, "postId", 3201);
        // Waiting on the schedule row's visibility gives the location request time to finish.
        Host.idleUntil(() -> office.findViewById(R.id.schedule_row).getVisibility() == View.VISIBLE);
        assertNotNull(office.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals("Jakarta Office", Host.text(office, R.id.map_title));
        assertTrue(Host.text(office, R.id.address).startsWith("Jl. Sudirman 12"));
        // Working days and hours come out on two lines.
        assertEquals("Monday - Friday\n08:00 - 17:00", Host.text(office, R.id.schedule));

        office.findViewById(R.id.phone_row).performClick();
        Intent dial = Host.nextStarted();
        // The phone row opens the dialer with the number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0215551234", dial.getDataString());
        office.findViewById(R.id.email_row).performClick();
        // The email intent is wrapped in a chooser, like the share intent.
        Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jakarta@jallelin.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        office.findViewById(R.id.btn_get_direction).performClick();
        // Directions open a maps URL that ends in the office's coordinates as daddr.
        assertTrue(Host.nextStarted().getDataString().endsWith("daddr=-6.2088,106.8456"));

        // A location without an email or working days leaves those rows hidden.
        MapViewActivity branch = Host.start(MapViewActivity.class, "postId", 3202);
        // The branch has a phone, so its phone row appearing marks that the load has finished.
        Host.idleUntil(() -> branch.findViewById(R.id.phone_row).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, branch.findViewById(R.id.email_row).getVisibility());
        assertEquals(View.GONE, branch.findViewById(R.id.schedule_row).getVisibility());
    }

    @Test
    public void webLink() throws Exception {
        WebViewActivity link = Host.start(WebViewActivity.class, "postId", 3002);
        // The screen opens the post's link in the browser as soon as it loads. The button then
        // opens the same link again.
        Intent opened = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://jallelin.example/", opened.getDataString());
        assertEquals("Official Website", Host.text(link, R.id.titleToolbar));
        link.findViewById(R.id.open_link_btn).performClick();
        assertEquals("https://jallelin.example/", Host.nextStarted().getDataString());

        // The screen is left before the link's details arrive: nothing opens, and nothing breaks.
        WebViewFragment left = new WebViewFragment();
        // A second fragment is added and removed at once, so its request answers after the
        // fragment has left the screen.
        Bundle arguments = new Bundle();
        arguments.putInt("postId", 3002);
        left.setArguments(arguments);
        link.getFragmentManager().beginTransaction().replace(R.id.fragment_container, left).commitNow();
        link.getFragmentManager().beginTransaction().remove(left).commitNow();
        // Waiting until no dialog shows gives the answer time to arrive. No screen is started from
        // it.
        Host.idleUntil(() -> Host.dialogs().isEmpty());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void registerDevice() throws Exception {
        // The device id is set first because registration sends it as device_id.
        android.provider.Settings.Secure.putString(Host.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // A one-element array lets the anonymous callback store the answer where the test can read
        // it.
        JSONObject[] answer = new JSONObject[1];
        new BaseService(Host.start(AuthActivity.class)).registerDevice("fcm-token-1", new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onFailed(VolleyError error) {
            }
        });
        Host.idleUntil(() -> answer[0] != null);
        // The server recorded exactly one registration, carrying the token, the device id and the
        // app's COMPANY_ID.
        assertEquals(1, api.devices().size());
        JsonObject device = api.devices().get(0);
        assertEquals("fcm-token-1", device.get("registration_id").getAsString());
        assertEquals("a1b2c3d4", device.get("device_id").getAsString());
        assertEquals(GeneralHelper.COMPANY_ID, device.get("company_id").getAsInt());
    }

    @Test
    public void failedContentRequestsReachTheCaller() throws Exception {
        List<VolleyError> failures = new ArrayList<>();
        VolleyCallback<AppModels.Content> caller = new VolleyCallback<AppModels.Content>() {
            @Override
            public void onSuccess(AppModels.Content result) {
            }

            @Override
            public void onFailed(VolleyError error) {
                failures.add(error);
            }
        };
        ContentService service = new ContentService(Host.start(AuthActivity.class));
        // 9999 names no post, so the server answers 404 and onFailed receives the error with that
        // status.
        service.getPostDetailByPostId(9999, caller);
        Host.idleUntil(() -> failures.size() == 1);
        assertEquals(404, failures.get(0).networkResponse.statusCode);

        // The token that each request asks for first can't be had either.
        try (ServerSocket free = new ServerSocket(0)) {
            // Closing the socket frees its port, so nothing listens there and every request to it
            // fails to connect.
            System.setProperty(CompanyApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + free.getLocalPort() + "/v1/");
        }
        new ContentService(Host.start(AuthActivity.class)).getPostDetailByPostId(3101, caller);
        Host.idleUntil(() -> failures.size() == 2);
        // The token request fails as a NoConnectionError, and that error reaches the caller's
        // onFailed.
        assertTrue(failures.get(1) instanceof com.android.volley.NoConnectionError);
    }

    @Test
    public void backAfterFailedSettingsLeaves() throws Exception {
        api.stop();
        JsonObject data = CompanyApiServer.readData();
        // With the company id changed, the settings request comes back as Not found.
        data.getAsJsonArray("companies").get(0).getAsJsonObject().addProperty("id", 1);
        api = new CompanyApiServer(data).start(0);
        Host.signIn();
        MainActivity main = Host.start(MainActivity.class);
        AlertDialog error = Host.modal();
        assertEquals("Not found", shadowOf(error).getMessage().toString());
        error.dismiss();
        main.onBackPressed();
        // Back after the settings error finishes the activity rather than leaving an empty screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        api.stop();
        int port;
        // The socket only picks a free port and is closed before use, so the server can't be
        // reached there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(CompanyApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/v1/");
        Host.signIn();
        MainActivity main = Host.start(MainActivity.class);
        AlertDialog retry = Host.modal();
        assertEquals(GeneralHelper.NOCONNECTION_ERROR_MESSAGE, shadowOf(retry).getMessage().toString());
        assertFalse(shadowOf(retry).isCancelable());

        // Starting the server on that same port lets the retry succeed.
        api = new CompanyApiServer(CompanyApiServer.readData()).start(port);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the retry, the home screen loads its eight buttons.
        assertEquals(8, Host.homeButtons(main).getChildCount());
    }
}
