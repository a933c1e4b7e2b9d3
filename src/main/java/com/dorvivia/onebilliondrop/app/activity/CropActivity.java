/*
 * Decodes the JPEG bytes from the Intent once and shows them. On Done, circle mode takes the
 * centred square; the result is compressed back to JPEG at quality 90 into a file in the cache
 * directory, and that file's Uri is returned as the result's data. A failure while writing returns
 * RESULT_CANCELED, and both Done and Cancel close the screen.
 */
package com.dorvivia.onebilliondrop.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvivia.onebilliondrop.app.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture from the "image" extra (JPEG bytes) with Done and Cancel. Done crops it (in
 * circle mode, the default, to the largest centred square; with "CROP_MODE_CIRCLE" false the
 * picture stays whole), writes it to a file of the app's and returns that file's Uri.
 */
public class CropActivity extends BaseActivity {

    private Bitmap bitmap;
    private boolean isCircleMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        byte[] image = getIntent().getByteArrayExtra("image");
        bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // With no extra the mode defaults to circle, so callers pass false only to keep the whole
        // picture.
        isCircleMode = getIntent().getBooleanExtra("CROP_MODE_CIRCLE", true);

        ImageView ivCrop = (ImageView) findViewById(R.id.ivCrop);
        ivCrop.setImageBitmap(bitmap);

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropDone();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void cropDone() {
        Bitmap result = bitmap;
        if (isCircleMode) {
            // The square side is the shorter edge and the offsets centre it; for example, a
            // 1200×800 picture gives size 800, x offset (1200 − 800) / 2 = 200 and y offset 0.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
        try {
            // The name is fixed, so each crop overwrites the previous file; a caller should read
            // it before the next crop.
            File file = new File(getCacheDir(), "crop_image.jpeg");
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the 0–100 JPEG scale.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception ex) {
            ex.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        // Runs whether writing succeeded or failed, so the caller always gets a result.
        finish();
    }
}
