/*
 * Stand-in for the camera scanner module com.google.zxing.CaptureActivity (a copied scanner UI
 * that no package registry serves; zxing core is served and used here). In place of the camera it
 * decodes a picture of a code handed to it, as the intent's data Uri, or else picked by the user
 * from the gallery, with zxing core, and returns the text in the extra "result": with RESULT_OK for
 * a QR code and with RESULT_BAR_CODE (100) for a one-dimensional bar code. Started without a
 * result ("key_page_type" 1 from the apps page), it opens a scanned link or shows the text.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

    /** Result code for a one-dimensional bar code. */
    public static final int RESULT_BAR_CODE = 100;

    private static final int REQUEST_PICK_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri picture = getIntent().getData();
        if (picture != null) {
            decodeAndFinish(picture);
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK_PICTURE);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeAndFinish(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void decodeAndFinish(Uri picture) {
        Result result = decode(picture);
        if (result == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String text = result.getText();
        if (getCallingActivity() == null && getIntent().getIntExtra("key_page_type", 0) == 1) {
            showResult(text);
        } else {
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? RESULT_OK : RESULT_BAR_CODE, data);
        }
        finish();
    }

    private void showResult(String text) {
        Uri uri = Uri.parse(text);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            } catch (ActivityNotFoundException e) {
                // shown as text below
            }
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private Result decode(Uri picture) {
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(picture);
            if (in == null) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binary);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
