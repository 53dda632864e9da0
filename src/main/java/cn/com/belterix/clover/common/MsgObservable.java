package cn.com.belterix.clover.common;

import java.util.Observable;

/**
 * 应用内消息的广播中心：观察者收到 android.os.Message 或任意结果对象
 */
public class MsgObservable extends Observable {

    private static MsgObservable instance;

    private MsgObservable() {
    }

    public static synchronized MsgObservable getInstance() {
        if (instance == null) {
            instance = new MsgObservable();
        }
        return instance;
    }

    public void notifyMsgObservers(Object msg) {
        setChanged();
        notifyObservers(msg);
    }

    public void sendObjectResult(Object result) {
        setChanged();
        notifyObservers(result);
    }

    /**
     * 退出主界面时移除所有观察者
     */
    public void destory() {
        deleteObservers();
    }
}
