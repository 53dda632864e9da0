package com.iflytek.wrongquestion.model;

import com.tools.PinYinUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One class of jx.connector.list with its members, as the ban-speech screen lists them.
 */
public class StudentListBanChatBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classId;
    private String className;
    private List<ConnectorBean> connector;

    public static class ConnectorBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String userId;
        private String userName;
        private String userAvatar;
        private String sortLetters;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        /** Upper-case pinyin of the name, "#" first when the name does not start with a letter. */
        public String getSortLetters() {
            return sortLetters;
        }
    }

    public String getClassId() {
        return classId;
    }

    public List<ConnectorBean> getConnector() {
        return connector;
    }

    /**
     * Fills each member's sort letters from the pinyin of the name and sorts the members by them,
     * so that members of one letter stand together.
     */
    public void sortSelf() {
        if (connector == null) {
            return;
        }
        for (ConnectorBean cb : connector) {
            String pinyin = PinYinUtils.getPingYin(cb.userName == null ? "" : cb.userName);
            pinyin = pinyin == null ? "" : pinyin.toUpperCase();
            if (pinyin.length() == 0 || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
                pinyin = "#" + pinyin;
            }
            cb.sortLetters = pinyin;
        }
        Collections.sort(connector, new Comparator<ConnectorBean>() {
            @Override
            public int compare(ConnectorBean o1, ConnectorBean o2) {
                return o1.sortLetters.compareTo(o2.sortLetters);
            }
        });
    }
}
