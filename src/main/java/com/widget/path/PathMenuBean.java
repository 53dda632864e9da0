/*
 * An immutable icon resource id, a mutable label resource id and a mutable MenuAction for one menu
 * entry; click listeners receive the bean and switch on its action.
 */
package com.widget.path;

/**
 * 一个菜单项：图标、文字和动作
 */
public class PathMenuBean {

    private int resImageId;
    private int resTextId;
    private PathMenuWindow.MenuAction action;

    public PathMenuBean(int resImageId, int resTextId, PathMenuWindow.MenuAction action) {
        this.resImageId = resImageId;
        this.resTextId = resTextId;
        this.action = action;
    }

    public int getResImageId() {
        return resImageId;
    }

    public int getResTextId() {
        return resTextId;
    }

    public void setResTextId(int resTextId) {
        this.resTextId = resTextId;
    }

    public PathMenuWindow.MenuAction getAction() {
        return action;
    }

    public void setAction(PathMenuWindow.MenuAction action) {
        this.action = action;
    }
}
