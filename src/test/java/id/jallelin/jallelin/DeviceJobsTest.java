/*
 * Drives the app's device-side jobs under Robolectric and checks what each one leaves behind:
 * posted notifications, started intents, the chat library's user data, the stored session and a
 * view's scale. Before each test a fresh local API server and the manifest's Firebase provider are
 * started, and the chat library's recorded conversations and messages are cleared so counts start
 * at zero. The server is stopped after each test. Tests reach the app through Host's helpers,
 * which run the main looper until a condition holds, so each assertion follows an idle rather than
 * a fixed wait.
 */
package id.jallelin.jallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;

import companyapi.CompanyApiServer;
import id.jallelin.jallelin.Helpers.DeviceStorageHelper;
import id.jallelin.jallelin.Modules.AuthActivity;
import id.jallelin.jallelin.Modules.ContentDetailActivity;
import id.jallelin.jallelin.Modules.ImageActivity;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageActivity;
import id.jallelin.jallelin.Modules.MainActivity;
import id.jallelin.jallelin.Modules.SplashScreenActivity;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Jobs on the device side: push messages, start-up, chat, account, sharing and images. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private CompanyApiServer api;

    @Before
    public void startApi() throws Exception {
        // Started before the app is touched, so every request the test's screens make gets an
        // answer.
        api = new CompanyApiServer(CompanyApiServer.readData()).start(0);
        // Needed in each test because Robolectric does not create the manifest's providers before
        // the app code runs.
        Host.createProviders();
        // These lists are static and would otherwise carry entries over from earlier tests, which
        // would break exact counts such as 1 or 2.
        Freshchat.conversationsShown.clear();
        Freshchat.handledMessages.clear();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Builds a message from alternating keys and values, so push("a", "1", "b", "2") stores a=1
     * and b=2. Callers pass an even count.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushMessages() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

        // A message carrying the chat library's marker pair is handed to that library, recorded in
        // handledMessages, and the app posts nothing of its own.
        RemoteMessage chat = push(Freshchat.MARKER_KEY, Freshchat.MARKER_VALUE, "body", "Hello from support");
        service.onMessageReceived(chat);
        assertEquals(1, Freshchat.handledMessages.size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A data-only message with a target but no notification keys shows nothing.
        service.onMessageReceived(push("target", "https://jallelin.example/id/home-17/2001"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With gcm.n.e set to "1", the title and body keys become the notification's title and
        // text, and the target travels as an extra on the tap intent to the splash screen.
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "New catalogue", "gcm.n.body", "See the new products.",
                "target", "https://jallelin.example/id/home-17/2001"));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(Host.app().getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("New catalogue", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See the new products.", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://jallelin.example/id/home-17/2001", tap.getStringExtra("target"));
        // Still one, because only the marked message went to the chat library.
        assertEquals(1, Freshchat.handledMessages.size());

        // The next message replaces the first, and its tap opens its own target.
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Training", "gcm.n.body", "This Saturday.",
                "target", "https://jallelin.example/id/home-3-2/306103"));
        Notification next = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Training", next.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://jallelin.example/id/home-3-2/306103", shadowOf(next.contentIntent).getSavedIntent().getStringExtra("target"));
    }

    @Test
    public void startUpSetsUpChatAndKeepsTheNotificationChannel() {
        // The application's startup has already run here, so this reads the config exactly as
        // startup set it.
        Freshchat chat = Freshchat.getInstance(Host.app());
        assertNotNull(chat.getConfig().getAppId());
        assertEquals("msdk.freshchat.com", chat.getConfig().getDomain());
        assertEquals(R.drawable.app_small_notification_icon, chat.getNotificationConfig().getSmallIcon());
        assertEquals(SplashScreenActivity.class.getName(), chat.getNotificationConfig().getLaunchActivity());

        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        String id = Host.app().getString(R.string.default_notification_channel_id);
        // Startup creates the default channel with high importance when it is missing.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(id).getImportance());
        // A channel that exists, as the user may have changed it, is kept.
        notifications.deleteNotificationChannel(id);
        notifications.createNotificationChannel(new NotificationChannel(id, "Quiet", NotificationManager.IMPORTANCE_LOW));
        // Runs startup again against the altered channel, showing that startup does not overwrite
        // it.
        Host.app().onCreate();
        assertEquals("Quiet", notifications.getNotificationChannel(id).getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(id).getImportance());
    }

    @Test
    public void launchWithStoredSessionOpensHomeThenTheTargetOnce() throws Exception {
        // A stored user plus a stored token stand for a session kept from an earlier run.
        Host.signIn();
        SharingService.setAccessToken(Host.app(), "stored-token");
        Intent launch = new Intent(Host.app(), SplashScreenActivity.class).putExtra("target", "https://jallelin.example/id/home-17/2001");
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // The splash screen goes to Home first, with selectedMenu set to "home", not straight to
        // the target.
        Intent home = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("selectedMenu"));

        // Once Home is filled, main forwards the target: the last path segment, 2001, becomes
        // contentId 2001 for the list screen.
        MainActivity main = Host.signedInMain(home);
        Intent target = Host.nextStarted();
        assertEquals(ListViewWithImageActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(2001, target.getIntExtra("contentId", -1));
        // Opening another drawer item afterwards starts nothing, so the target was opened only
        // once and not replayed.
        Host.openDrawerItem(main, "Newsletter");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chatWithSupport() throws Exception {
        // signedInMain stores the user first, so main can hand the name, email and member type to
        // the chat library.
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        Freshchat chat = Freshchat.getInstance(main);
        assertEquals("Rina Wijaya", chat.getUser().getFirstName());
        assertEquals("rina@jallelin.example", chat.getUser().getEmail());
        assertEquals("Gold", chat.getUserProperties().get("member_type"));
        // Without Google Play services the host has no push token to hand on.
        assertNull(chat.getPushRegistrationToken());

        // Two conversations are shown: one from the drawer item and one from the button on its
        // fragment.
        Host.openDrawerItem(main, "Chat with Support");
        main.findViewById(R.id.tv_chat_with_support).performClick();
        assertEquals(2, Freshchat.conversationsShown.size());
    }

    @Test
    public void accountScreenAndLogout() throws Exception {
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        // The account item's title is the signed-in user's name.
        Host.openDrawerItem(main, "Rina Wijaya");
        Spanned status = (Spanned) ((android.widget.TextView) main.findViewById(R.id.status)).getText();
        assertEquals("You are logged in as Rina Wijaya", status.toString());
        // The first style span must be bold and cover exactly the name inside the sentence.
        StyleSpan bold = status.getSpans(0, status.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Rina Wijaya", status.subSequence(status.getSpanStart(bold), status.getSpanEnd(bold)).toString());

        main.findViewById(R.id.logout_btn).performClick();
        AlertDialog ask = Host.modal();
        // The dialog cannot be cancelled, so only its buttons can close it.
        assertFalse(shadowOf(ask).isCancelable());
        // The negative button keeps the user, the token and the activity as they were.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> !ask.isShowing());
        assertEquals("Rina Wijaya", SharingService.getAuthUser(main).name);
        assertNotNull(SharingService.getAccessToken(main));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.logout_btn).performClick();
        // The positive button clears the session and the chat user, then starts login with
        // CLEAR_TASK so that Back cannot return to main.
        Host.modal().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Host.nextStarted();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(main.getSharedPreferences("share", Context.MODE_PRIVATE).contains("authUser"));
        assertNull(SharingService.getAccessToken(main));
        assertNull(Freshchat.getInstance(main).getUser().getFirstName());
    }

    @Test
    public void shareApp() throws Exception {
        MainActivity main = Host.signedInMain(new Intent(Host.app(), MainActivity.class));
        Host.openDrawerItem(main, "Share Apps");
        Intent chooser = Host.nextStarted();
        // Sharing wraps an ACTION_SEND intent in a chooser. The inner intent, in EXTRA_INTENT,
        // carries the store link in its text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(SharingService.getPlayStoreLink()));
    }

    /**
     * Builds an event with one pointer for each x,y pair, with ids 0, 1 and so on in order. Four
     * floats give two pointers.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments are meta state, button
        // state, x and y precision of 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imageInContentIsSavedShownAndZoomed() throws Exception {
        // Saving the image needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentDetailActivity post = Host.start(ContentDetailActivity.class, "postId", 3101, "templateName", "news-1");
        // The share button becomes visible once the post's content has loaded, so the page is
        // ready for a touch.
        Host.idleUntil(() -> post.findViewById(R.id.share_btn_container).getVisibility() == View.VISIBLE);
        WebView content = post.findViewById(R.id.post_content);
        // The page's engine tells what is under the finger: the post's image.
        shadowOf(content).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, NavigationTest.PNG_3X2));
        // Lifting a finger over an image saves it to device storage. The saved bitmap is 3 wide,
        // matching the 3x2 PNG.
        content.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(3, new DeviceStorageHelper(post).load().getWidth());

        // After saving, the post asks for the image screen, which is started here.
        ImageActivity image = (ImageActivity) Host.start(Host.nextStarted());
        View photo = image.findViewById(R.id.photo_view);
        // Width and height are zero until layout runs, so the centre is read only after this wait.
        Host.idleUntil(() -> photo.getWidth() > 0);
        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, y));
        // The second finger goes down at pointer index 1, which is shifted into the action bits.
        // The fingers start 40 apart.
        assertTrue(image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y)));
        // Spreading the fingers to 120 apart gives 120 / 40 = 3, so the photo's scale is 3.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y));
        assertEquals(3f, photo.getScaleX(), 0.01f);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 60, y, x + 60, y));
        // Lifting the second finger returns the photo to its normal scale of 1.
        assertEquals(1f, photo.getScaleX(), 0.01f);
    }
}
