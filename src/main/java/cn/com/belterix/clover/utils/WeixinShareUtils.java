/*
 * Sends a web page link with title, description and an optional thumbnail to WeChat through the
 * given IWXAPI, and returns whether the request was handed over.
 */
package cn.com.belterix.clover.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 网页分享到微信
 */
public class WeixinShareUtils {

    private static final int THUMB_SIZE = 150;

    /**
     * @param scene 0 微信好友，1 朋友圈，2 收藏
     * @param thumbPath 缩略图文件
     */
    public static boolean WebPage(IWXAPI api, int scene, String url, String title, String description,
            String thumbPath) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A null path, or a file that cannot be decoded, leaves the message without thumbData.
        Bitmap bmp = thumbPath == null ? null : BitmapFactory.decodeFile(thumbPath);
        if (bmp != null) {
            // Always stretched to 150x150 whatever the image's shape, then compressed to JPEG at
            // quality 80.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond suffix gives each call its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }
}
