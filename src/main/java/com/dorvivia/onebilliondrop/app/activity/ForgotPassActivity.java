/*
 * Lets a user request a password reset by email. buildUI wires the send button to sendPass, which
 * rejects an empty entry with a dialog and otherwise posts the request body built by
 * HttpRequestHandler through ServerComHandler. On status 200 handleWSResponse parses the reply on
 * the UI thread with ResponseStatus and shows either a success note or the server's own error
 * text; any other status shows a fixed server error. The toolbar is set as the action bar but then
 * hidden.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.handler.HttpRequestHandler;
import com.dorvivia.onebilliondrop.app.handler.IWSCallHandler;
import com.dorvivia.onebilliondrop.app.handler.ServerComHandler;
import com.dorvivia.onebilliondrop.app.model.ResponseStatus;
import com.dorvivia.onebilliondrop.app.utility.AppUtility;

import okhttp3.RequestBody;

public class ForgotPassActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText etUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        buildTabBarUI();
        buildUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void buildTabBarUI(){
        toolbar.setVisibility(View.GONE);
    }

    private void buildUI(){
        etUsername = (EditText)findViewById(R.id.input_email);
        Button btnOk = (Button)findViewById(R.id.btnSend);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPass();
            }
        });
    }

    private void sendPass(){
        // Trimming makes a whitespace-only entry count as empty; apart from emptiness the address
        // is not checked here.
        String usrname = etUsername.getText().toString().trim();
        if (usrname.isEmpty()) {
            AppUtility.showMessageDialog(ForgotPassActivity.this, "Error", "Please enter email address.");
            requestFocus(etUsername);

        } else{
            // The keyboard and progress indicator are handled only for a non-empty entry; the
            // callback dismisses the progress for any status.
            dismissKeyboard();
            showProgressUI("Loading...");
            RequestBody body = HttpRequestHandler.searchForgotPassRequestBody(usrname);
            ServerComHandler.getInstance().wsCallBy(body, new IWSCallHandler() {
                @Override
                public void responseStatus(int responseStatusCode, final Object data) {
                    dismissProgressUI();
                    if (responseStatusCode == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleWSResponse((String) data);
                            }
                        });

                    } else {
                        showErrMessage("Error", "Server not found.");
                    }
                }
            });
        }

    }

    private void handleWSResponse(String responseString){
        if (responseString != null) {
            try {
                // ResponseStatus parses the reply in its constructor; a parse exception is printed
                // and no dialog is shown.
                ResponseStatus responseStatus = new ResponseStatus(responseString);
                if (responseStatus.isSuccess()) {
                    showSuccessMessage("Perfect", "Please check your email.");
                }
                else {
                    showErrMessage("Error", responseStatus.getErrMessage());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
