/*
 * Lets an EditText mention people. A typed "@" or a goAt call opens the contact picker for result,
 * and doCallback turns the returned receivers into "@name " text at the cursor. The inserting flag
 * links the two paths: it keeps the text watcher from treating the helper's own insert as a new
 * typed "@". The hosting Activity must forward results for REQUEST_AT to doCallback.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.view.NoticesContactsActivity;

/**
 * 输入框中的"@某人"：点 @ 按钮（goAt）或在输入框中输入"@"时打开选人界面，
 * 选好后（doCallback）在光标处插入"@名字 "。界面以请求码 REQUEST_AT 打开选人界面。
 */
public class AtHelper {

    public static final int REQUEST_AT = 2;

    private final Activity activity;
    private final EditText editText;
    /**
     * True only while doCallback is inserting text.
     */
    private boolean inserting;

    public AtHelper(Activity activity, EditText editText, InputFilter... filters) {
        this.activity = activity;
        this.editText = editText;
        // setFilters replaces any filters already on the EditText. Calling the constructor with no
        // filters clears them.
        editText.setFilters(filters);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 手动输入了一个"@"
                if (!inserting && count == 1 && s.charAt(start) == '@') {
                    openPicker();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 点 @ 按钮
     */
    public void goAt() {
        openPicker();
    }

    private void openPicker() {
        activity.startActivityForResult(new Intent(activity, NoticesContactsActivity.class), REQUEST_AT);
    }

    /**
     * 选人界面返回后插入选中的人。extra "isAtAction" 为 true 表示由 @ 按钮打开，
     * 这时插入"@名字 "；否则"@"已在输入框中，第一个名字前不再加"@"
     */
    @SuppressWarnings("unchecked")
    public void doCallback(Intent data) {
        if (data == null) {
            return;
        }
        List<ClassNoticeReceiver> receivers = (List<ClassNoticeReceiver>) data.getSerializableExtra("selectedReceivers");
        if (CollectionUtils.isEmpty(receivers)) {
            return;
        }
        boolean fromButton = data.getBooleanExtra("isAtAction", false);
        StringBuilder sb = new StringBuilder();
        // For receivers A and B, the picker opened by typing gives "A @B " after the typed "@".
        // Opened by the button, it gives "@A @B ".
        for (int i = 0; i < receivers.size(); i++) {
            if (i > 0 || fromButton) {
                sb.append('@');
            }
            sb.append(receivers.get(i).getName()).append(' ');
        }
        // getSelectionStart returns -1 when there is no cursor, and the text is then inserted at
        // the start.
        int start = Math.max(0, editText.getSelectionStart());
        inserting = true;
        // 插入的内容同样受长度限制
        editText.getText().insert(start, sb);
        inserting = false;
        // Clamped because the filters may cut the insert short. If start + sb.length() passed the
        // new text length, setSelection would throw IndexOutOfBoundsException.
        editText.setSelection(Math.min(editText.length(), start + sb.length()));
    }
}
