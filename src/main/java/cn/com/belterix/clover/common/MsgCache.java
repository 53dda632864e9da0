/*
 * Remembers up to 200 recent message uuids in arrival order so that a repeated delivery can be
 * detected.
 */
package cn.com.belterix.clover.common;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * 最近收到的消息 uuid，用来丢弃重复投递的消息
 */
public class MsgCache {

    private static final int MAX_SIZE = 200;
    private final LinkedHashSet<String> uuids = new LinkedHashSet<String>();

    /**
     * @return false 表示该 uuid 已经处理过
     */
    public synchronized boolean add(String uuid) {
        // Null or empty uuids cannot be checked, so they are always reported as new.
        if (uuid == null || uuid.length() == 0) {
            return true;
        }
        if (!uuids.add(uuid)) {
            return false;
        }
        // Past 200 entries the oldest is removed, so a uuid followed by 200 newer ones is
        // forgotten and counts as new again.
        if (uuids.size() > MAX_SIZE) {
            Iterator<String> it = uuids.iterator();
            it.next();
            it.remove();
        }
        return true;
    }
}
