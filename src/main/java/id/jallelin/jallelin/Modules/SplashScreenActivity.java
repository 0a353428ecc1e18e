/*
 * Shows a splash layout for two seconds on a background thread, then sends the user to login when
 * either the stored access token or the signed-in user is missing. Otherwise it opens MainActivity
 * on home in a fresh task and finishes. Any "target" extra that launched the splash is passed on
 * to MainActivity, which redirects to it after showing its first screen.
 */
package id.jallelin.jallelin.Modules;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.AuthenticationHelper;
import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.Enums.AppMenuEnum;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.SharingService;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_splash_screen);
        this.initDisplayContent();
    }

    public void initDisplayContent() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);

                    if (SharingService.getAccessToken(SplashScreenActivity.this) == null || SharingService.getAuthUser(SplashScreenActivity.this) == null) {
                        AuthenticationHelper.goToLoginPage(SplashScreenActivity.this);
                    } else {
                        goToLandingPage();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void goToLandingPage()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("selectedMenu", AppMenuEnum.HOME.getValue());
        // getString gives null when the extras lack "target", and MainActivity skips the redirect
        // when that extra is null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtra("target", bundle.getString("target"));
        }
        startActivity(intent);
        finish();
    }
}
