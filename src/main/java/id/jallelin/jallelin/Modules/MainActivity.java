/*
 * Hosts the app's main screen, made of a navigation drawer whose entries come from server settings
 * and a container that swaps fragments for the chosen entry. initDisplayContent loads the company
 * settings, stores the options, checks the app version, and then builds the toolbar, drawer toggle
 * and menu. showSelectedMenu can only run after that, because it uses the drawer, navigation view
 * and toolbar built there. The selectedMenu string is the shared state: it is set from the
 * launching intent, from drawer taps or by back, and showSelectedMenu reads it to pick the
 * fragment, its arguments and the checked item. A pending "target" extra is redirected once, after
 * a screen has been shown.
 */
package id.jallelin.jallelin.Modules;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.VolleyError;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.Enums.AppMenuEnum;
import id.jallelin.jallelin.Helpers.GeneralHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.Modules.ListViewWithContent.ListViewWithContentFragment;
import id.jallelin.jallelin.Modules.ListViewWithImage.ListViewWithImageFragment;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.BaseService;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Platform fragment manager, taken when the activity instance is created. Both the screen swap
     * and the home check in isMainFragment go through it, so the fragments shown here must be
     * android.app fragments.
     */
    private FragmentManager fragmentManager = getFragmentManager();
    /**
     * Drawer entries parsed from the "terms" array of the settings response. The list stays empty
     * until the request succeeds, and each entry's id decides its drawer item in initSideMenuData.
     */
    private ArrayList<AppModels.Content> mSideMenus = new ArrayList<>();
    private AlertHelper mAlertHelper;
    private NavigationView navigationView;
    private ToolbarHelper toolbarHelper;
    private DrawerLayout drawer;
    /**
     * Key of the screen to show, compared against AppMenuEnum values. It is null until the
     * settings response arrives, so showSelectedMenu must not run before then.
     */
    public String selectedMenu;
    /**
     * Arguments for the next fragment. A caller can preset them with setBundle; showSelectedMenu
     * adds contentId and templateName and then clears the field, so any extras apply to one screen
     * only.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_main);
        this.initDisplayContent();
    }

    /**
     * The loading dialog stays up until the settings call returns. The drawer and first screen are
     * built only in the success callback, so after a failure there is no drawer, and back (see
     * onBackPressed) simply leaves.
     */
    public void initDisplayContent() {
        this.initFreshChatUser();
        this.mAlertHelper = AlertHelper.getInstance(this);
        BaseService baseService = new BaseService(this);
        this.mAlertHelper.showLoadingDialog();
        baseService.getCompanySettingList(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                // optJSONArray returns null for a missing key and toString on null throws, so the
                // response must hold both an "options" and a "terms" array.
                ArrayList<AppModels.Option> appSettings = gson.fromJson(response.optJSONArray("options").toString(), (new TypeToken<ArrayList<AppModels.Option>>() {}).getType());
                mSideMenus = gson.fromJson(response.optJSONArray("terms").toString(), (new TypeToken<ArrayList<AppModels.Content>>() {}).getType());
                SharingService.setSetting(MainActivity.this, appSettings);
                validateAppVersion();

                navigationView = findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(MainActivity.this);
                toolbarHelper = new ToolbarHelper(MainActivity.this, findViewById(R.id.container));
                setSupportActionBar(toolbarHelper.getToolbar());

                drawer = findViewById(R.id.container);
                // The toggle ties the toolbar's hamburger button to the drawer, and syncState
                // makes the icon match the drawer's current open state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainActivity.this, drawer, toolbarHelper.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

                // The launching intent may choose the first screen. The extra is removed once it
                // is read, so it is used a single time and any later default falls back to home.
                selectedMenu = getIntent().getStringExtra("selectedMenu");
                if (selectedMenu == null) {
                    selectedMenu = AppMenuEnum.HOME.getValue();
                } else {
                    getIntent().removeExtra("selectedMenu");
                }

                // initSideMenuData also shows the first screen, so the loading dialog is hidden
                // only after the fragment transaction has been started.
                initSideMenuData();
                mAlertHelper.hideLoadingDialog();
            }

            @Override
            public void onFailed(VolleyError error) {
                mAlertHelper.hideLoadingDialog();
            }
        });

    }

    /**
     * Fills the drawer menu in three steps: a fixed chat item with order 1, then one item per
     * recognised server entry using the entry's list index as its order, then three user items
     * ordered after the last added entry. If no user is signed in, it returns before adding the
     * user items and before calling showSelectedMenu, so no fragment is shown.
     */
    private void initSideMenuData() {
        Menu sideMenu = navigationView.getMenu();
        sideMenu.add(0, R.id.nav_chat, 1, "Chat with Support").setIcon(R.drawable.chat_icon);

        // Holds the list index of the last entry added. For example, if entries at indexes 0, 2
        // and 4 matched, it ends at 4 and the user items get orders 5, 6 and 7. If none matched,
        // it stays 0 and the first user item shares order 1 with chat.
        int incrementMenuOrder = 0;
        for (int ix = 0; ix < mSideMenus.size(); ix++) {
            AppModels.Content menu = mSideMenus.get(ix);
            Integer menuId = null;

            // Entries whose id is not in this chain are skipped. Each id here must equal the
            // contentId that showSelectedMenu passes for the same drawer item, because the item id
            // is what onNavigationItemSelected maps back to a screen.
            if (menu.id == 91901) {
                menuId = R.id.nav_home;
            } else if (menu.id == 124746) {
                menuId = R.id.nav_newsletter;
            } else if (menu.id == 91909) {
                menuId = R.id.nav_our_location;
            } else if (menu.id == 667893) {
                menuId = R.id.nav_faq_news;
            } else if (menu.id == 306103) {
                menuId = R.id.nav_training_schedule;
            } else if (menu.id == 1140102) {
                menuId = R.id.nav_affiliate_partner_schedule;
            } else if (menu.id == 355168) {
                menuId = R.id.nav_starter_kit;
            } else if (menu.id == 147294) {
                menuId = R.id.nav_marketing_tool;
            } else if (menu.id == 1163448) {
                menuId = R.id.nav_redeem_your_ticket_now;
            } else {
                continue;
            }

            sideMenu.add(0, menuId, ix, menu.title).setIcon(GeneralHelper.getDrawableIdByIconCode(menu.icon_code));
            incrementMenuOrder = ix;
        }

        AppModels.User authUser = SharingService.getAuthUser(this);
        if (authUser == null) {
            return;
        }

        sideMenu.add(0, R.id.nav_user_authentication_status, ++incrementMenuOrder, authUser.name).setIcon(R.drawable.user_icon);
        sideMenu.add(0, R.id.nav_notification, ++incrementMenuOrder, "Notification List").setIcon(R.drawable.bell_icon);
        sideMenu.add(0, R.id.nav_share_app, ++incrementMenuOrder, "Share Apps").setIcon(R.drawable.share_variant_icon);

        // The first screen is shown only once the menu exists, so that setCheckedItem in
        // showSelectedMenu can find its item.
        this.showSelectedMenu();
    }

    /**
     * Shows an update prompt only when version validation is enabled and the installed version
     * fails it. The loading dialog is hidden first because both dialogs go through the same
     * AlertHelper. The prompt cannot be cancelled and has only an update button. It runs both
     * after the settings load and on every resume.
     */
    private void validateAppVersion() {
        if (!SharingService.hasAppVersionValidation(this)) {
            return;
        }

        if (SharingService.validateAppVersion(this)) {
            return;
        }

        this.mAlertHelper.hideLoadingDialog();
        this.mAlertHelper.setModalDialogMessage("Good News!\n We have new version, check it now");
        this.mAlertHelper.setModalDialogCancelable(false);
        this.mAlertHelper.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store link with a generic VIEW intent, so the system picks which app
                // handles it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(SharingService.getPlayStoreLink()));
                startActivity(intent);
            }
        });
        this.mAlertHelper.showModalDialog();
    }

    /**
     * Sends the signed-in user's name, email and member type to Freshchat. Nothing is sent when no
     * user is stored, and a MethodNotAllowedException from these calls is printed and otherwise
     * ignored.
     */
    private void initFreshChatUser()
    {
        AppModels.User authUser = SharingService.getAuthUser(this);
        if (authUser == null) {
            return;
        }

        try {
            FreshchatUser freshchatUser = Freshchat.getInstance(getApplicationContext()).getUser();
            freshchatUser.setFirstName(authUser.name).setEmail(authUser.email);

            Map<String, String> freshchatUserProperties = new HashMap<>();
            freshchatUserProperties.put("member_type", authUser.member_type);
            Freshchat.getInstance(getApplicationContext()).setUserProperties(freshchatUserProperties);

            // set user
            Freshchat.getInstance(getApplicationContext()).setUser(freshchatUser);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records which screen was picked, by mapping the menu item id to its AppMenuEnum value.
     * An id missing from the switch leaves selectedMenu unchanged, so the current screen is
     * rebuilt. Returning true shows the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.nav_home:
                this.selectedMenu = AppMenuEnum.HOME.getValue();
                break;
            case R.id.nav_newsletter:
                this.selectedMenu = AppMenuEnum.NEWSLETTER.getValue();
                break;
            case R.id.nav_our_location:
                this.selectedMenu = AppMenuEnum.OUR_LOCATION.getValue();
                break;
            case R.id.nav_faq_news:
                this.selectedMenu = AppMenuEnum.FAQ_NEWS.getValue();
                break;
            case R.id.nav_training_schedule:
                this.selectedMenu = AppMenuEnum.TRAINING_SCHEDULE.getValue();
                break;
            case R.id.nav_affiliate_partner_schedule:
                this.selectedMenu = AppMenuEnum.AFFILIATE_PARTNER_SCHEDULE.getValue();
                break;
            case R.id.nav_starter_kit:
                this.selectedMenu = AppMenuEnum.STARTER_KIT.getValue();
                break;
            case R.id.nav_marketing_tool:
                this.selectedMenu = AppMenuEnum.MARKETING_TOOL.getValue();
                break;
            case R.id.nav_notification:
                this.selectedMenu = AppMenuEnum.NOTIFICATION.getValue();
                break;
            case R.id.nav_redeem_your_ticket_now:
                this.selectedMenu = AppMenuEnum.REDEEM_YOUR_TICKET_NOW.getValue();
                break;
            case R.id.nav_user_authentication_status:
                this.selectedMenu = AppMenuEnum.USER_AUTHENTICATION_STATUS.getValue();
                break;
            case R.id.nav_share_app:
                this.selectedMenu = AppMenuEnum.SHARE_APP.getValue();
                break;
            case R.id.nav_chat:
                this.selectedMenu = AppMenuEnum.CHAT.getValue();
                break;
        }

        this.showSelectedMenu();

        return true;
    }

    /**
     * Turns selectedMenu into a screen. Content screens get a fragment, contentId and templateName
     * in mBundle, a toolbar title and a checked drawer item. Chat and share return early without
     * replacing the fragment, and any unrecognised value falls through to the home branch at the
     * end.
     */
    public void showSelectedMenu() {
        String title = "";
        Fragment fragment = null;
        Integer menuId = null;

        // equals is called on selectedMenu, so every caller must set it first; a null value here
        // would throw.
        if (this.selectedMenu.equals(AppMenuEnum.HOME.getValue())) {
            fragment = new HomeFragment();
            title = "Home";
            menuId = R.id.nav_home;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 91901);
            this.mBundle.putString("templateName", GeneralHelper.HOME_13_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.CHAT.getValue())) {
            // Chat opens Freshchat's conversation screen on top of this one and only closes the
            // drawer, leaving the fragment, title and checked item as they were.
            Freshchat.showConversations(getApplicationContext());
            drawer.closeDrawer(GravityCompat.START);
            return;
        } else if (this.selectedMenu.equals(AppMenuEnum.NEWSLETTER.getValue())) {
            fragment = new ListViewWithImageFragment();
            title = "";
            menuId = R.id.nav_newsletter;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 124746);
            this.mBundle.putString("templateName", GeneralHelper.HOME_17_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.OUR_LOCATION.getValue())) {
            fragment = new ListViewWithContentFragment();
            title = "";
            menuId = R.id.nav_our_location;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 91909);
            this.mBundle.putString("templateName", GeneralHelper.CONTACT_LIST_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.FAQ_NEWS.getValue())) {
            fragment = new ListViewWithImageFragment();
            title = "";
            menuId = R.id.nav_faq_news;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 667893);
            this.mBundle.putString("templateName", GeneralHelper.HOME_3_2_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.TRAINING_SCHEDULE.getValue())) {
            fragment = new ListViewWithImageFragment();
            title = "";
            menuId = R.id.nav_training_schedule;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 306103);
            this.mBundle.putString("templateName", GeneralHelper.HOME_3_2_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.STARTER_KIT.getValue())) {
            fragment = new ListViewWithImageFragment();
            title = "";
            menuId = R.id.nav_starter_kit;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 355168);
            this.mBundle.putString("templateName", GeneralHelper.HOME_3_2_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.MARKETING_TOOL.getValue())) {
            fragment = new ListViewWithImageFragment();
            title = "";
            menuId = R.id.nav_marketing_tool;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 147294);
            this.mBundle.putString("templateName", GeneralHelper.HOME_17_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.NOTIFICATION.getValue())) {
            // Notifications put no contentId, so the fragment receives one only if a bundle preset
            // through setBundle carried it.
            fragment = new ListViewWithContentFragment();
            title = "Notifications";
            menuId = R.id.nav_notification;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putString("templateName", GeneralHelper.NOTIF_LIST_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.REDEEM_YOUR_TICKET_NOW.getValue())) {
            fragment = new ListViewWithContentFragment();
            title = "";
            menuId = R.id.nav_redeem_your_ticket_now;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 1163448);
            this.mBundle.putString("templateName", GeneralHelper.NO_CLICK_URL_PART);
            fragment.setArguments(this.mBundle);
        } else if (this.selectedMenu.equals(AppMenuEnum.USER_AUTHENTICATION_STATUS.getValue())) {
            // This screen gets no arguments. If the stored user is gone, it returns before the
            // title, checked item or fragment change, and the new fragment is never used.
            fragment = new UserAuthenticationStatusFragment();
            AppModels.User authUser = SharingService.getAuthUser(this);
            if (authUser == null) {
                return;
            }
            title = authUser.name;
            menuId = R.id.nav_user_authentication_status;
        } else if (this.selectedMenu.equals(AppMenuEnum.SHARE_APP.getValue())) {
            // Share sends plain text with the store link through a system chooser and returns
            // before the drawer is closed or any pending target is handled.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n Download the app at: \n " + SharingService.getPlayStoreLink());
            startActivity(Intent.createChooser(sendIntent, "Choose One"));
            return;
        } else if (this.selectedMenu.equals(AppMenuEnum.AFFILIATE_PARTNER_SCHEDULE.getValue())) {
            fragment = new ListViewWithImageFragment();
            title = "";
            menuId = R.id.nav_affiliate_partner_schedule;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 1140102);
            this.mBundle.putString("templateName", GeneralHelper.HOME_3_2_URL_PART);
            fragment.setArguments(this.mBundle);
        } else {
            fragment = new HomeFragment();
            title = "Home";
            menuId = R.id.nav_home;

            if (this.mBundle == null) {
                this.mBundle = new Bundle();
            }
            this.mBundle.putInt("contentId", 91901);
            this.mBundle.putString("templateName", GeneralHelper.HOME_13_URL_PART);
            fragment.setArguments(this.mBundle);
        }

        // The title is set only once an action bar is installed, which setSupportActionBar does in
        // the settings callback.
        if (getSupportActionBar() != null) {
            toolbarHelper.setTitleBar(title);
        }

        if (menuId != null) {
            navigationView.setCheckedItem(menuId);
        }

        // The field is cleared before the transaction so the next screen starts from a fresh
        // Bundle; the fragment already holds the bundle it was given.
        this.setBundle(null);
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.master_layout_container, fragment);
        fragmentTransaction.commit();

        drawer.closeDrawer(GravityCompat.START);

        // A "target" extra from the launching intent is redirected after the screen is shown, then
        // removed so later screen changes do not repeat it. The chat and share branches return
        // before this point and leave it pending.
        if (getIntent().getExtras() == null) {
            return;
        }

        String target = getIntent().getStringExtra("target");
        if (target == null) {
            return;
        }

        GeneralHelper.determineUrlAndRedirect(this, target);
        getIntent().removeExtra("target");
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer. On the home screen it asks before leaving. On any other
        // screen it returns to home instead of leaving. Before the settings load there is no
        // drawer or screen, and back leaves.
        if (drawer == null) {
            super.onBackPressed();
        } else if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else if (this.isMainFragment()) {
            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
            confirmationDialog.setTitle(GeneralHelper.EXIT_APPLICATION_QUESTION);
            confirmationDialog.setCancelable(false);
            confirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.super.onBackPressed();
                }
            });
            confirmationDialog.setNegativeButton("No", null);
            confirmationDialog.show();
        } else {
            // Going back from any non-home screen resets the selection to home and rebuilds it
            // rather than popping a back stack, since replace is committed without addToBackStack.
            this.selectedMenu = AppMenuEnum.HOME.getValue();
            this.showSelectedMenu();
        }
    }

    private boolean isMainFragment()
    {
        // Decides by the fragment that is attached, since chat and share change the selected menu
        // value but leave the screen as it was.
        return fragmentManager.findFragmentById(R.id.master_layout_container) instanceof HomeFragment;
    }

    /**
     * Lets other code preset arguments for the next showSelectedMenu call. The chosen branch then
     * writes contentId and templateName into them, overwriting keys of the same name, and they are
     * dropped after that one screen.
     */
    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    /**
     * On each resume the current push token is handed to Freshchat and the version check runs
     * again, so the update prompt returns for as long as the check keeps failing.
     */
    @Override
    protected void onResume() {
        try{
            // The token request is asynchronous, and the listener passes a token on only when the
            // task succeeded and the token is not null.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String pushRegistrationToken = task.getResult();
                    if (pushRegistrationToken != null) {
                        Freshchat.getInstance(this).setPushRegistrationToken(pushRegistrationToken);
                    }
                }
            });
        } catch (Exception e){
            // Fall back to FirebaseInstanceId when the FirebaseMessaging token request fails
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                // Unlike the main path, this path does not check the token for null before passing
                // it on.
                if (task.isSuccessful()) {
                    String pushRegistrationToken = task.getResult().getToken();
                    Freshchat.getInstance(this).setPushRegistrationToken(pushRegistrationToken);
                }
            });
        }

        this.mAlertHelper = AlertHelper.getInstance(this);

        this.validateAppVersion();

        super.onResume();
    }
}
