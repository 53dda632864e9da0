/*
 * Shows and cancels system notifications that open the app's main screen. showNotification titles
 * each message by group or sender and gives each conversation its own id. showOfflineNotification
 * reuses one id, so each offline message replaces the last one, and showMsgState posts any text
 * under an id the caller chooses. All three go through notify, which on Android 8 and later
 * creates the channel on first use.
 */
package cn.com.belterix.clover.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

/**
 * 新消息的系统通知。在线消息每条一个通知（按会话区分），离线消息合成一个
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "clover_message";
    /** 离线消息汇总通知的 id */
    private static final int OFFLINE_ID = 32;

    private static NotificationManager manager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, so later calls skip this step. It is
        // named after the app label.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    private static void notify(Context context, int id, String title, String text, Intent intent) {
        intent.setPackage(context.getPackageName());
        // The notification id doubles as the PendingIntent request code, so each id keeps its own
        // intent. FLAG_UPDATE_CURRENT swaps in the latest extras when an id is reused.
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true);
        manager(context).notify(id, builder.build());
    }

    private static String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void showNotification(Context context, XmppMsg msg) {
        String title = !TextUtils.isEmpty(msg.getGroupName()) ? msg.getGroupName()
                : !TextUtils.isEmpty(msg.getUserName()) ? msg.getUserName() : appName(context);
        // Messages with equal key strings share one id, so a newer message in the same group or
        // chat replaces the previous notification. A null friendid gives the key "null".
        String key = !TextUtils.isEmpty(msg.getGroupId()) ? msg.getGroupId() : String.valueOf(msg.getFriendid());
        notify(context, key.hashCode(), title, msg.getMessage(), new Intent(context, Constants.getMainClazz()));
    }

    public static void showOfflineNotification(Context context, XmppMsg msg) {
        notify(context, OFFLINE_ID, appName(context), msg.getMessage(), new Intent(context, Constants.getMainClazz()));
    }

    public static void showMsgState(int id, String text, Intent intent, Context context) {
        // An intent that names no component is sent to the main screen, so the notification has an
        // activity to open.
        if (intent.getComponent() == null) {
            intent.setClass(context, Constants.getMainClazz());
        }
        notify(context, id, appName(context), text, intent);
    }

    public static void cancel(int[] ids) {
        // Uses the application context, so it can be called without an activity. Ids that are not
        // showing are ignored.
        NotificationManager nm = manager(AppContext.getInstance());
        for (int id : ids) {
            nm.cancel(id);
        }
    }
}
