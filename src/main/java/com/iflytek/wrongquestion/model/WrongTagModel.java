package com.iflytek.wrongquestion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of ctb.tag.list and ctb.tag.get.
 */
public class WrongTagModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private List<DataBean> data;

    /**
     * A tag; type "1" is a tag the user made (deletable).
     */
    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        private String type;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }
}
