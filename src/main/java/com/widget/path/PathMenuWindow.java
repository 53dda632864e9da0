/*
 * Groups the menu's action enum with the listener interface that receives the clicked
 * PathMenuBean.
 */
package com.widget.path;

/**
 * 首页"+"弹出的菜单（窗口本身由 HomeMenuWindow 实现）：菜单项的动作和点击监听
 */
public class PathMenuWindow {

    /** 菜单项对应的动作 */
    public enum MenuAction {
        CLASS_NOTICE, NOTICE_ALL, HOMEWORK, ROSTER, SCOREMANAGER, EASSY, CALL, SCAN
    }

    public interface OnMenuClickListener {
        void onMenuClick(PathMenuBean item);
    }
}
