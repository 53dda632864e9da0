/*
 * Hides the soft keyboard of the given activity by asking the input method manager to close it for
 * the window of the focused view.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 收起软键盘
 */
public class AutoHideSoft {

    private final Activity activity;

    public AutoHideSoft(Activity activity) {
        this.activity = activity;
    }

    public void hideSoftInput() {
        // With no activity or no focused view nothing is done, since the window token comes from
        // the focused view.
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
