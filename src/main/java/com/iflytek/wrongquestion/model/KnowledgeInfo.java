package com.iflytek.wrongquestion.model;

import java.io.Serializable;

/**
 * One knowledge point: level "1".."4", parentCode is the code of the level above.
 */
public class KnowledgeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String level;
    private String parentCode;
    private boolean selected;
    private boolean hasChild;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getParentCode() {
        return parentCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }
}
