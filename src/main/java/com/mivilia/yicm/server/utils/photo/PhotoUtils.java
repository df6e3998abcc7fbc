package com.mivilia.yicm.server.utils.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.mivilia.yicm.server.utils.NToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery, optionally followed by the system crop screen.
 * The host forwards request codes 2 (camera), 3 (crop) and 4 (gallery) to onActivityResult.
 * The result is always a file:// Uri of a real file in the app's picture folder, so uri.getPath()
 * is a filesystem path.
 */
public class PhotoUtils {

    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;
    public static final int REQUEST_GALLERY = 4;
    /**
     * Same authority as the FileProvider declared in the manifest.
     */
    public static final String AUTHORITY = "com.mivilia.yicm.fileprovider";

    private boolean mCrop;
    private OnPhotoResultListener mListener;
    /**
     * The picture to hand back (camera output or gallery copy), and the crop output.
     */
    private File mPhotoFile;
    private File mCropFile;

    /**
     * @param crop true to crop the picture (1:1) before it is delivered
     */
    public PhotoUtils(boolean crop, OnPhotoResultListener listener) {
        mCrop = crop;
        mListener = listener;
    }

    /**
     * 拍照
     */
    public void takePicture(Activity activity) {
        mPhotoFile = newFile(activity, "photo_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = getShareUri(activity, mPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            NToast.shortToast(activity, "未找到相机");
        }
    }

    /**
     * 从相册选择
     */
    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            NToast.shortToast(activity, "未找到相册");
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            onCancel();
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (mPhotoFile == null) {
                    onCancel();
                    return;
                }
                // Some cameras ignore EXTRA_OUTPUT and only return a thumbnail in "data".
                if (mPhotoFile.length() == 0 && data != null && data.getExtras() != null
                        && data.getExtras().get("data") instanceof Bitmap) {
                    saveBitmap((Bitmap) data.getExtras().get("data"), mPhotoFile);
                }
                onPicture(activity);
                break;
            case REQUEST_GALLERY:
                mPhotoFile = data == null ? null : getFileFromUri(activity, data.getData());
                onPicture(activity);
                break;
            case REQUEST_CROP:
                // A crop screen that wrote nothing leaves the uncropped picture.
                if (mCropFile != null && mCropFile.length() > 0) {
                    deliver(mCropFile);
                } else {
                    deliver(mPhotoFile);
                }
                break;
        }
    }

    /**
     * A picture is ready in mPhotoFile: crop it first or hand it back.
     */
    private void onPicture(Activity activity) {
        if (mPhotoFile == null || mPhotoFile.length() == 0) {
            onCancel();
            return;
        }
        if (!mCrop) {
            deliver(mPhotoFile);
            return;
        }
        mCropFile = newFile(activity, "crop_");
        Uri cropUri = getShareUri(activity, mCropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getShareUri(activity, mPhotoFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // No crop screen on this device: use the picture as it is.
            deliver(mPhotoFile);
        }
    }

    private void deliver(File file) {
        if (file == null || file.length() == 0) {
            onCancel();
            return;
        }
        if (mListener != null) {
            mListener.onPhotoResult(Uri.fromFile(file));
        }
    }

    private void onCancel() {
        if (mListener != null) {
            mListener.onPhotoCancel();
        }
    }

    /**
     * A file for a picture Uri: a file:// Uri is used as it is, a content:// Uri is copied into the
     * app's picture folder. Null when it can't be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        File file = newFile(context, "pick_");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A new empty file name in the app's external picture folder, or in the cache when there is no
     * external storage.
     */
    private static File newFile(Context context, String prefix) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * content:// Uri of the FileProvider, which other apps may read and write when granted.
     */
    private static Uri getShareUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return Uri.fromFile(file);
        }
    }

    private static void saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }
}
