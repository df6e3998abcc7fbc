package com.mivilia.yicm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and encoding of the pictures the user uploads (avatar, qualification photos).
 */
public class BitmapUtils {

    /**
     * Longest side, in px, of a decoded upload picture; bigger images are downsampled.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Decodes a content:// or file:// Uri; null when it can't be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(context, uri, options);
            options.inSampleSize = getSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return decodeStream(context, uri, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * JPEG 压缩后转 Base64（不换行，不带 "data:image/jpeg;base64," 前缀）；bitmap 为 null 时返回 ""
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes a picture file downsampled so that its longest side stays near MAX_SIDE. Null when the
     * file can't be decoded.
     */
    public static Bitmap compressImageToBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Power of two that brings the longest side down to MAX_SIDE or less.
     */
    private static int getSampleSize(int width, int height) {
        int sampleSize = 1;
        int longest = Math.max(width, height);
        while (longest / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
