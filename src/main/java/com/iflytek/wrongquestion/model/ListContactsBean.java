package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper of the bare array of jx.connector.list, one entry per class.
 */
public class ListContactsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<StudentListBanChatBean> list;

    public List<StudentListBanChatBean> getList() {
        return list;
    }
}
