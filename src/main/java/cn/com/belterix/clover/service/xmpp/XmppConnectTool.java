/*
 * Owns the one XMPP connection. login reads the host id and stored password and takes the service
 * name from the part of the account id after '@'. It connects with TLS enabled and Smack's own
 * reconnection off, attaches the message listener before authenticating, and keeps the connection
 * only after a successful login. Every method that touches the connection is synchronized on the
 * instance, so login, getChatManager and closeConnection never interleave.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.clover.service.xmpp.listener.MessageListener;
import cn.com.belterix.clover.utils.NativeUtils;

import com.iflytek.eclass.common.UrlConfig;
import com.lidroid.xutils.util.LogUtils;
import com.tools.SharedPreferenceUtils;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 聊天服务器连接：账号 uid@servername，密码为登录密码，资源 iphone-feedback
 */
public class XmppConnectTool {

    /**
     * Public static and not final, copied from UrlConfig when the class loads.
     */
    public static String DEFAULT_XMPP_SERVERNAME = UrlConfig.DEFAULT_XMPP_SERVERNAME;

    private static XmppConnectTool instance;
    private final Context context;
    private XMPPConnection connection;
    private MessageListener messageListener;

    private XmppConnectTool(Context context) {
        this.context = context;
    }

    public static synchronized XmppConnectTool getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton holds no activity. The context given
            // on the first call is kept, and later arguments are ignored.
            instance = new XmppConnectTool(context == null ? AppContext.getInstance() : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 连接并登录当前账号，收到的消息交给 MessageListener
     */
    public synchronized void login(ConnectionListener connectionListener) throws XMPPException {
        // When already logged in, nothing changes and no second connection listener is added.
        if (isAuthenticated()) {
            return;
        }
        // Any previous connection, even a half-open one, is dropped along with its message
        // listener before a new one is built.
        closeConnection();
        NativeUtils utils = NativeUtils.getInstance(context);
        SharedPreferenceUtils prefer = utils.getSharedPreferenceUtils();
        String uid = utils.getHost().getId();
        String password = prefer.getString("key_password");
        // A missing id or password is reported as an XMPPException, so callers handle it on the
        // same path as a failed login.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(password)) {
            throw new XMPPException("no account");
        }
        String account = utils.getXmppAccountId();
        // For an account "u@host" this gives "host"; with no '@', indexOf returns -1 and the whole
        // account string is used.
        String serviceName = account.substring(account.indexOf('@') + 1);
        ConnectionConfiguration config = new ConnectionConfiguration(UrlConfig.DEFAULT_XMPP_HOST,
                UrlConfig.DEFAULT_XMPP_PORT, serviceName);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        // Smack's automatic reconnection is off; reconnecting is left to the caller through
        // connectionClosedOnError.
        config.setReconnectionAllowed(false);
        XMPPConnection conn = new XMPPConnection(config);
        conn.connect();
        // listening before the login, which brings the messages kept while offline
        messageListener = new MessageListener();
        conn.addPacketListener(messageListener, new MessageFilter());
        try {
            conn.login(uid, password, UrlConfig.XMPP_RESOURCE);
        } catch (XMPPException e) {
            // A rejected login disconnects the new socket; the connection field is still null, so
            // isAuthenticated stays false.
            conn.disconnect();
            throw e;
        }
        // The caller's listener is attached only after a successful login, so a failed login
        // triggers none of its callbacks.
        if (connectionListener != null) {
            conn.addConnectionListener(connectionListener);
        }
        // The field is assigned last, so other synchronized callers never see a connection that is
        // not yet logged in.
        connection = conn;
        LogUtils.d("xmpp login " + account);
    }

    private synchronized boolean isAuthenticated() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * Returns null whenever the connection is not both connected and authenticated, so callers
     * must check for null.
     */
    public synchronized ChatManager getChatManager() {
        if (isAuthenticated()) {
            return connection.getChatManager();
        }
        return null;
    }

    public synchronized void closeConnection() {
        // The field is cleared before disconnecting, so the old connection is no longer in use
        // while it is being closed.
        if (connection != null) {
            if (messageListener != null) {
                connection.removePacketListener(messageListener);
                messageListener = null;
            }
            XMPPConnection conn = connection;
            connection = null;
            if (conn.isConnected()) {
                conn.disconnect();
            }
        }
    }
}
