/*
 * Exposes a group's id, name, kind and mute setting through getters only; nothing in this class
 * changes them after creation.
 */
package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * 群组（班级群、家长群、自建群）
 */
public class ForumDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    /** 1 班级群，2 家长群，3 自建群 */
    private int fieldId;
    /** 2 表示屏蔽该群消息 */
    private int set;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFieldId() {
        return fieldId;
    }

    /**
     * Compare with 2 to tell whether the group's messages are muted.
     */
    public int getSet() {
        return set;
    }
}
