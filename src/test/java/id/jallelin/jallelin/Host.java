package id.jallelin.jallelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import id.jallelin.jallelin.Modules.MainActivity;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: what Android would do between the app's calls.
 */
final class Host {

    private Host() {
    }

    /** A signed-in affiliate, as the login page stores one. */
    static void signIn() {
        AppModels.User user = new AppModels.User();
        user.id = 7;
        user.name = "Rina Wijaya";
        user.email = "rina@jallelin.example";
        user.member_type = "Gold";
        SharingService.setAuthUser(app(), user);
    }

    /** Android creates the manifest's providers before the first activity; Robolectric leaves it to the host. */
    static void createProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "id.jallelin.jallelin.firebaseinitprovider");
    }

    /** MainActivity of a signed-in affiliate, once its drawer and Home are filled. */
    static MainActivity signedInMain(Intent intent) throws ClassNotFoundException {
        signIn();
        MainActivity main = (MainActivity) start(intent);
        homeButtons(main);
        return main;
    }

    /** Home's buttons, once its answer has filled them. */
    static ViewGroup homeButtons(MainActivity main) {
        idleUntil(() -> main.findViewById(R.id.home_button_container) != null
                && ((ViewGroup) main.findViewById(R.id.home_button_container)).getChildCount() > 0);
        return main.findViewById(R.id.home_button_container);
    }

    /** Taps a drawer item and gives the fragment it shows. */
    static Fragment openDrawerItem(MainActivity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        idleUntil(() -> true);
        return main.getFragmentManager().findFragmentById(R.id.master_layout_container);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where Volley answers and other threads post, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The clock moves on too, so that frames are drawn and delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The dialogs on screen, the newest last. */
    static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** Waits for a message dialog, not the loading one, and gives its message. */
    static AlertDialog modal() {
        AlertDialog[] modal = new AlertDialog[1];
        idleUntil(() -> {
            for (Dialog dialog : dialogs()) {
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                    modal[0] = (AlertDialog) dialog;
                }
            }
            return modal[0] != null;
        });
        return modal[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the app asked Android to start, waiting for it if need be. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type, Object... extras) throws ClassNotFoundException {
        Intent intent = new Intent(app(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return type.cast(start(intent));
    }
}
