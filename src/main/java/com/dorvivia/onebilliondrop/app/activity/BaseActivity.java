/*
 * Sets up the shared image loader once per process and gives each screen one progress dialog,
 * created on first use and reused. The dismiss and message methods post their work with
 * runOnUiThread, so callback threads can call them. showProgressUI does not post, so callers call
 * it on the UI thread, as the shown screens do from click handlers.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.dorvivia.onebilliondrop.app.utility.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Every screen extends this. dismissProgressUI, showErrMessage and showSuccessMessage may be
 * called from any thread, since the web-service callbacks call them from OkHttp's thread.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until the first showProgressUI, which is why dismissProgressUI checks for null.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is started once, before any screen shows an image.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public void showProgressUI(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // A stray tap outside cannot close the dialog while a request is running.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismissProgressUI may run when no dialog was ever shown or it is already hidden;
                // both cases do nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showErrMessage(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtility.showMessageDialog(BaseActivity.this, title, message);
            }
        });
    }

    public void showSuccessMessage(String title, String message) {
        // Success messages use the same dialog as errors; only the title and text differ.
        showErrMessage(title, message);
    }

    public void requestFocus(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced open only when the view actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void dismissKeyboard() {
        AppUtility.hideKeybaordWindow(this);
    }
}
