/*
 * Sends a friend invitation either as a WeChat web page share or as a prefilled SMS, and both
 * carry the same invite link built by Constants. The stored Context supplies the launcher image
 * path and starts the SMS activity.
 */
package cn.com.belterix.clover.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 管理用户分享，包括短信，微信
 */
public class FriendsInviteShare {
    public static final int VIEW_SHARE_SUCCESS = -143;
    public static final int VIEW_SHARE_FAIL = -144;

    private Context mContext;
    private Handler mHandler;

    public FriendsInviteShare(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * 微信分享
     *
     * @param iwxapi api
     * @param title  分享标题
     * @param text   分享内容
     */
    public void sharePlat(IWXAPI iwxapi, String title, String text) {
        String sharepath = Constants.getDefaultLanucherBitmapPath(mContext);
        String webpageUrl = Constants.buildFriendInviteUrl();
        // The launcher bitmap path is passed as the last argument, alongside the invite link,
        // title and text.
        WeixinShareUtils.WebPage(iwxapi, 0, webpageUrl, title, text,
                sharepath);
    }

    /**
     * 短信分享
     *
     * @param text 分享内容
     */
    public void shareSMS(String text) {
        // An "smsto:" URI with no number opens the SMS composer so the user picks the recipient.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The invite link is appended after a space, e.g. "Join us" becomes "Join us " followed by
        // the link.
        text = text + " " + Constants.buildFriendInviteUrl();
        sendIntent.putExtra("sms_body", text);
        try {
            mContext.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(mContext, R.string.ex_not_found_sms, Toast.LENGTH_SHORT);
        }
    }

}
