/*
 * Singleton holding the id of the open conversation; null is stored as the empty string, so
 * getCache never returns null.
 */
package cn.com.belterix.clover.common;

/**
 * 当前打开的会话 id（单聊为对方 id，群聊为 groupId）；空串表示没有打开的会话
 */
public class MessageCache {

    private static MessageCache instance;
    private volatile String cache = "";

    public static synchronized MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }
        return instance;
    }

    public void addCache(String id) {
        cache = id == null ? "" : id;
    }

    public String getCache() {
        return cache;
    }
}
