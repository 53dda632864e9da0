/*
 * Runs the chat login on its own HandlerThread. Each start command queues a login. A failed login
 * publishes FAILED and schedules another try after RETRY_DELAY. When the connection drops with an
 * error, FAILED is published. If the error text mentions a conflict, an app-private broadcast goes
 * out and no retry follows; any other error retries. The running flag stops tasks and retries once
 * the service is being destroyed.
 */
package cn.com.belterix.clover.service.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;

/**
 * 保持聊天服务器的登录：启动时登录，连接出错后隔一段时间重连；
 * 同一账号在别处登录（conflict）时通知主界面，不再重连。
 */
public class XmppChatService extends Service {

    /**
     * The delay is in milliseconds, so 10000 means ten seconds between login attempts.
     */
    private static final long RETRY_DELAY = 10000;

    private HandlerThread thread;
    private Handler handler;
    /**
     * Volatile because it is written on the main thread and read on the handler thread and in
     * connection callbacks.
     */
    private volatile boolean running;

    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            // Guards a task that is already running, or has already been dequeued, when onDestroy
            // clears the queue.
            if (!running) {
                return;
            }
            try {
                // login returns at once when already authenticated, so a repeated start command
                // still publishes SUCCESS without reconnecting.
                XmppConnectTool.getInstance(XmppChatService.this).login(connectionListener);
                LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.SUCCESS);
            } catch (XMPPException e) {
                LogUtils.e("xmpp login failed: " + e.getMessage());
                LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAILED);
                retry();
            }
        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAILED);
            String msg = e.getMessage();
            // The conflict test uses only the exception text; a null message is treated as an
            // ordinary error and goes to retry.
            if (msg != null && msg.contains("conflict")) {
                Intent intent = new Intent("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
                // setPackage limits the broadcast to receivers in this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else {
                // This callback runs on the connection's thread; retry only posts to the handler,
                // so the next login still runs on the chat thread.
                retry();
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("xmpp-chat");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // Any pending delayed retry is removed before posting, so repeated starts never stack
        // logins; a waiting retry runs immediately instead.
        handler.removeCallbacks(loginTask);
        handler.post(loginTask);
        return START_STICKY;
    }

    private void retry() {
        if (running) {
            // Removing first keeps at most one login queued, even when both a failed login and a
            // dropped connection call retry.
            handler.removeCallbacks(loginTask);
            handler.postDelayed(loginTask, RETRY_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        // running is cleared before the queue is emptied, so a task still running cannot schedule
        // a new retry after the clear.
        running = false;
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
