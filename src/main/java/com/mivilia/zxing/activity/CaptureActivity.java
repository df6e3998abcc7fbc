/*
 * Runs a two-step result chain: an album pick (request 1) yields a file, that file's path goes to
 * a preview screen (request 2), and the path the preview sends back is decoded with ZXing. Both
 * steps answer through onActivityResult, which drops any result that is not OK or carries no data,
 * so cancelling either step only returns here.
 */
package com.mivilia.zxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mivilia.yicm.R;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.photo.PhotoUtils;
import com.mivilia.yicm.utils.BitmapUtils;

import java.io.File;

/**
 * Barcode / QR scanner. The live camera preview belongs to the device and is not rebuilt here:
 * this screen scans a picture the user picks from the album. The picture is confirmed in
 * PicturePreviewActivity, then decoded; the text goes back to the caller under the extra "result".
 * Back or cancel finishes with no data.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

    public static final String RESULT = "result";
    /**
     * Request codes that tell onActivityResult which step has answered.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_PREVIEW = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.album_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.album_tv:
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Limiting the pick to images in external media makes the picker answer with a
                // content Uri, which getFileFromUri maps to a File below.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(intent, REQUEST_ALBUM);
                } catch (ActivityNotFoundException e) {
                    NToast.shortToast(this, "未找到相册");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                File file = PhotoUtils.getFileFromUri(this, data.getData());
                // A null file stops the chain with a toast, and no preview screen opens.
                if (file == null) {
                    NToast.shortToast(this, "图片读取失败");
                    return;
                }
                Intent intent = new Intent(this, PicturePreviewActivity.class);
                intent.putExtra("photoPath", file.getAbsolutePath());
                startActivityForResult(intent, REQUEST_PREVIEW);
                break;
            case REQUEST_PREVIEW:
                // The path is read from the preview screen's own result, in its photoPath extra.
                String text = decode(data.getStringExtra("photoPath"));
                if (text == null) {
                    NToast.shortToast(this, "未识别到条码");
                    return;
                }
                Intent result = new Intent();
                result.putExtra(RESULT, text);
                // The result is set before finish so the caller receives the text.
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    /**
     * The barcode text in the picture at path, or null when none is found.
     */
    private String decode(String path) {
        Bitmap bitmap = BitmapUtils.compressImageToBitmap(path);
        // A missing bitmap, or one with zero width or height, would leave nothing to scan, so each
        // counts as no barcode.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One packed ARGB int per pixel, with the row stride equal to the width: a 1000 x 800
        // image needs 800,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader
            // tries each format it supports. A ReaderException (no code found, or a bad checksum
            // or format) and any runtime error from an odd image all become null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | RuntimeException e) {
            return null;
        }
    }
}
