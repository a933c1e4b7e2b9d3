/*
 * Checks that both fields are filled, then posts the body built by HttpRequestHandler and handles
 * the reply on the UI thread. On success it builds a User from the reply, adds the password as
 * typed, saves it and swaps this screen for the main one. A non-200 code shows a server error, an
 * unsuccessful status shows the server's message, and any exception while reading the reply shows
 * an invalid-login message.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.handler.HttpRequestHandler;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.model.User;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;

import okhttp3.RequestBody;

/**
 * Sign-in screen: posts the email and password as a "Login" request, and on success stores the
 * user and opens the main screen. Links lead to the forgot-password and sign-up screens.
 */
public class LoginActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText inputEmail, inputPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // The toolbar is still set as the action bar but kept hidden on this screen.
        toolbar.setVisibility(View.GONE);
        buildUI();
    }

    private void buildUI() {
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleLoginEvent();
            }
        });

        TextView tvForgotPass = (TextView) findViewById(R.id.tvForgotPass);
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPassActivity.class));
            }
        });

        TextView tvSignup = (TextView) findViewById(R.id.tvSignup);
        tvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first means Back from sign-up does not come back here; the
                // forgot-password screen, by contrast, keeps this screen below it.
                finish();
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
    }

    private void handleLoginEvent() {
        // The email is trimmed but the password is sent as typed; the password is trimmed only for
        // the empty check, so "   " is rejected while "  ab" is sent with its spaces.
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString();

        if (email.isEmpty()) {
            // Shown directly, without runOnUiThread, because a click handler already runs on the
            // UI thread.
            AppUtility.showMessageDialog(LoginActivity.this, "Error", "Enter your email address");
            requestFocus(inputEmail);
        } else if (password.trim().isEmpty()) {
            AppUtility.showMessageDialog(LoginActivity.this, "Error", "Enter the password");
            requestFocus(inputPassword);
        } else {
            // The keyboard is hidden before the progress dialog appears.
            dismissKeyboard();
            showProgressUI("Login....");
            RequestBody body = HttpRequestHandler.getLoginRequestBody(email, password);
            ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
                @Override
                public void responseStatus(int code, final Object resObj) {
                    // Called on OkHttp's thread; the dismiss posts itself to the UI thread.
                    dismissProgressUI();
                    if (code == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleLoginResponse((String) resObj);
                            }
                        });
                    } else {
                        showErrMessage("Error", "Server not found.");
                    }
                }
            });
        }
    }

    private void handleLoginResponse(String responseString) {
        if (responseString != null) {
            try {
                // Parsing a reply that is not valid JSON throws, which lands in the catch below.
                ResponseStatus responseStatus = new ResponseStatus(responseString);
                if (responseStatus.isSuccess()) {
                    User user = new User();
                    user.regUserData(responseStatus.jsonObject);
                    // The reply carries no password, so it is taken from the field; saving it lets
                    // User.getUser restore it later.
                    user.password = inputPassword.getText().toString();
                    user.saveData(this);
                    // Finishing keeps Back on the main screen from returning to login.
                    finish();
                    startActivity(new Intent(this, AppMainActivity.class));
                } else {
                    showErrMessage("Error", responseStatus.getErrMessage());
                }
            } catch (Exception ex) {
                // Any exception, for example a malformed reply or a missing user_id that makes
                // regUserData throw, ends here.
                showErrMessage("Error", "Invalid username or password.");
                ex.printStackTrace();
            }
        }
    }
}
