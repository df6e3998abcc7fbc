package com.mivilia.yicm.thirdparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivilia.yicm.YicmApplication;
import com.mivilia.yicm.utils.SharePreUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares a web page to a WeChat chat or to Moments (朋友圈). The result comes back to
 * wxapi/WXEntryActivity, which asks for the share coupon when pref "isreward" is true.
 */
public class WXShare {

    /**
     * Thumbnail side in px; keeps the JPEG well under WeChat's 64 KB limit.
     */
    private static final int THUMB_SIZE = 120;
    private static WXShare sInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private WXShare() {
    }

    public static synchronized WXShare getInstance() {
        if (sInstance == null) {
            sInstance = new WXShare();
        }
        return sInstance;
    }

    /**
     * 分享到微信好友
     *
     * @param isReward true when a successful share earns a coupon
     */
    public void shareWebPageToWx(String url, String title, String description, String imageUrl, boolean isReward) {
        share(url, title, description, imageUrl, isReward, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享到朋友圈
     *
     * @param isReward true when a successful share earns a coupon
     */
    public void shareWebPageToPyq(String url, String title, String description, String imageUrl, boolean isReward) {
        share(url, title, description, imageUrl, isReward, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * The thumbnail is downloaded off the main thread; without an image URL, or when the download
     * fails, the page is shared without one. The request itself is sent on the main thread.
     */
    private void share(final String url, final String title, final String description, final String imageUrl,
                       boolean isReward, final int scene) {
        SharePreUtils.getInstance().putBoolean("isreward", isReward);
        if (TextUtils.isEmpty(imageUrl)) {
            send(url, title, description, null, scene);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumb = loadThumb(imageUrl);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(url, title, description, thumb, scene);
                    }
                });
            }
        }).start();
    }

    private void send(String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
            thumb.recycle();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        YicmApplication.getInstance().getIWXAPI().sendReq(req);
    }

    /**
     * Downloads the image and scales it to THUMB_SIZE; null on any failure.
     */
    private Bitmap loadThumb(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            return thumb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
