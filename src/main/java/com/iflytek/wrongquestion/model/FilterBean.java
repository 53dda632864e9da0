/*
 * Holds one selectable filter option: a type tag, a code, a display name and a selected flag.
 * equals and hashCode compare only code, so two options with the same code but different type,
 * name or selection count as equal in sets and maps, and the first one stored wins.
 */
package com.iflytek.wrongquestion.model;

import java.io.Serializable;

public class FilterBean implements Serializable {
    /**
     * These four values are the tags meant for filterType; the class itself never checks that
     * filterType is one of them.
     */
    public static final int TYPE_DIFFICULTY = 100;
    public static final int TYPE_UNDERSTAND = 101;
    public static final int TYPE_KNOWLEDGE = 102;
    public static final int TYPE_SUBJECT = 103;

    private int filterType;
    private String code;
    private String name;
    private boolean selected;

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        FilterBean filterBean = (FilterBean) o;
        if(code == null) {
            return filterBean.getCode() == null;
        }else{
            return code.equals(filterBean.getCode());
        }
    }

    @Override
    public int hashCode() {
        // A null code hashes to the constant 31, which keeps hashCode consistent with equals,
        // where two null codes are equal.
        return code == null ? 31 : code.hashCode();
    }
}
