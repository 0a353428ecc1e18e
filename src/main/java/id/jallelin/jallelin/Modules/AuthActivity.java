/*
 * Login screen: it reads the email and password, posts them through AuthService.login, and on
 * success stores the returned user with SharingService and opens MainActivity as a fresh task. A
 * loading dialog from AlertHelper is shown before the request and hidden on every outcome: wrong
 * credentials, success, network failure or a JSON build error. Empty fields are rejected with a
 * toast before any request is made.
 */
package id.jallelin.jallelin.Modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import id.jallelin.jallelin.Helpers.AlertHelper;
import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.Interfaces.VolleyCallback;
import id.jallelin.jallelin.Helpers.ToastHelper;
import id.jallelin.jallelin.R;
import id.jallelin.jallelin.Services.AuthService;
import id.jallelin.jallelin.Services.SharingService;
import id.jallelin.jallelin.SupportFiles.AppModels;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class AuthActivity extends AppCompatActivity {

    private AuthService mAuthService;
    private AlertHelper mAlertHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_auth);
        initDisplayContent();
    }

    public void initDisplayContent() {
        mAuthService = new AuthService(this);
        mAlertHelper = AlertHelper.getInstance(this);
        final TextInputEditText emailEditText = findViewById(R.id.input_email);
        final TextInputEditText passwordEditText = findViewById(R.id.input_password);
        Button loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty strings are rejected; a field holding just spaces passes the check
                // and is sent as typed.
                if (emailEditText.getText().toString().equals("") ||
                        passwordEditText.getText().toString().equals("")) {
                    ToastHelper.show(AuthActivity.this, "Email or password can't be empty ");
                    return;
                }
                mAlertHelper.showLoadingDialog();
                try {
                    JSONObject params = new JSONObject();
                    params.put("email", emailEditText.getText().toString());
                    params.put("password", passwordEditText.getText().toString());
                    mAuthService.login(params, new VolleyCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    mAlertHelper.hideLoadingDialog();
                                    // The server can answer with success but a status_code of
                                    // wrong_email_password; that case counts as a failed login,
                                    // and no user is stored.
                                    if (result.optString("status_code").equals("wrong_email_password")) {
                                        ToastHelper.show(AuthActivity.this, "Invalid Username or Password");
                                        return;
                                    }
                                    // Date fields in the user JSON must match the yyyy-MM-dd
                                    // HH:mm:ss pattern for Gson to parse them into AppModels.User.
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    Type type = new TypeToken<AppModels.User>() {
                                    }.getType();
                                    // Expects a user object in the response; optJSONObject returns
                                    // null when the key is absent, and calling toString on that
                                    // would throw.
                                    AppModels.User user = gson.fromJson(result.
                                            optJSONObject("user").toString(), type);
                                    SharingService.setAuthUser(AuthActivity.this, user);
                                    goToLandingPage();
                                }

                                @Override
                                public void onFailed(VolleyError error) {
                                    // A network failure only dismisses the dialog; the user sees
                                    // no message.
                                    mAlertHelper.hideLoadingDialog();
                                }
                            }
                    );
                } catch (JSONException e) {
                    // JSONObject.put declares JSONException, so the dialog is hidden here as well,
                    // rather than staying open with no request running.
                    e.printStackTrace();
                    mAlertHelper.hideLoadingDialog();
                }

            }
        });
    }


    /**
     * Clearing the task removes this login screen and anything below it, so pressing back in
     * MainActivity does not come back here; finish() also ends this instance.
     */
    private void goToLandingPage() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        // AlertHelper is fetched again for this activity on every resume, replacing the instance
        // set in initDisplayContent.
        mAlertHelper = AlertHelper.getInstance(this);
        super.onResume();
    }


}
