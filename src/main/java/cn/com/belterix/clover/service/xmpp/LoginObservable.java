/*
 * Single shared holder of the chat login state, starting at PENDING. Each update stores the new
 * status and passes it to the registered java.util.Observer objects, even when the value has not
 * changed.
 */
package cn.com.belterix.clover.service.xmpp;

import java.util.Observable;

/**
 * 聊天服务器的登录状态
 */
public class LoginObservable extends Observable {

    public enum LoginStatus {
        PENDING, SUCCESS, FAILED
    }

    private static LoginObservable instance;
    /**
     * Volatile, so getCurStatus sees the latest value on any thread without locking.
     */
    private volatile LoginStatus curStatus = LoginStatus.PENDING;

    public static synchronized LoginObservable getInstance() {
        if (instance == null) {
            instance = new LoginObservable();
        }
        return instance;
    }

    public void updateLoginStatus(LoginStatus status) {
        curStatus = status;
        setChanged();
        notifyObservers(status);
    }

    public LoginStatus getCurStatus() {
        return curStatus;
    }
}
