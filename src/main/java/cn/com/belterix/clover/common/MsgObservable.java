/*
 * Singleton Observable that delivers every payload to its observers on the main thread. A call
 * made on the main looper notifies at once, and calls from other threads are posted to a
 * main-looper handler. Both public send methods take this same path, and destory removes all
 * observers.
 */
package cn.com.belterix.clover.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * 应用内消息的广播中心：观察者在主线程收到 android.os.Message 或任意结果对象
 */
public class MsgObservable extends Observable {

    private static MsgObservable instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MsgObservable() {
    }

    public static synchronized MsgObservable getInstance() {
        if (instance == null) {
            instance = new MsgObservable();
        }
        return instance;
    }

    public void notifyMsgObservers(Object msg) {
        deliver(msg);
    }

    public void sendObjectResult(Object result) {
        deliver(result);
    }

    /**
     * 退出主界面时移除所有观察者
     */
    public void destory() {
        deleteObservers();
    }

    private void deliver(final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // setChanged is needed before each notify, because Observable skips notification while
            // the changed flag is clear and clears the flag after notifying.
            setChanged();
            notifyObservers(data);
        } else {
            // A posted delivery runs later, so an observer removed before it runs does not receive
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setChanged();
                    notifyObservers(data);
                }
            });
        }
    }
}
