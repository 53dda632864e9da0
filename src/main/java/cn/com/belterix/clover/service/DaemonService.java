/*
 * Starts the XMPP chat service when the host has a non-empty id. START_STICKY asks the system to
 * restart this service after the process dies, and that restart runs the same check again.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.XmppChatService;

/**
 * 主界面启动的常驻服务：有登录账号时拉起聊天服务
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TextUtils.isEmpty(AppContext.getInstance().getHost().getId())) {
            startService(new Intent(this, XmppChatService.class));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
