/*
 * Lets the user pick classes from a list handed over through TransDataManager, and reports the
 * outcome only by how it finishes. onCreate reads the list, shows the selected count on the
 * confirm label and attaches the adapter, and onSelectedChanged refreshes that count. Confirming
 * calls setFromSelectClass before finishing. The on-screen back button and the hardware back key
 * just finish.
 */
package com.iflytek.wrongquestion;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.TransDataManager;
import com.iflytek.wrongquestion.adapter.WrongQuestionSelectClassAdapter;
import com.widget.RotateImageView;

import java.util.List;

public class WrongQuestionSelectClassActivity extends InsideActivity {
    @Bind(R.id.back)
    RotateImageView back;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.confirm)
    TextView confirm;
    @Bind(R.id.listView)
    ListView listView;

    private WrongQuestionSelectClassAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_question_select_class);

        // The list comes from a shared holder rather than from the intent. The null and empty
        // checks below guard only the adapter setup.
        List<UserClazzModel> classModels = (List<UserClazzModel>) TransDataManager.getInstance().get(TransDataManager.MyKey.CLASS_FOR_SELECT, true);
        title.setText("选择班级");

        confirm.setText("确定(" + CommonUtil.getSelectedClassNum(classModels) + ")");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backConfirm();
            }
        });

        if(classModels != null && classModels.size() > 0) {
            adapter = new WrongQuestionSelectClassAdapter(classModels, this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Public so that code holding this activity can rewrite the label. For example, num 3 gives
     * 确定(3).
     */
    public void onSelectedChanged(int num) {
        confirm.setText("确定(" + num + ")");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Only the back key is consumed and routed through backCancel. Every other key returns
        // false without reaching the superclass handler.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backCancel();
            result = true;
        }

        return result;
    }

    private void backCancel() {
        finish();
    }

    /**
     * setFromSelectClass is the only step that separates confirming from cancelling, so it has to
     * run before finish.
     */
    private void backConfirm() {
        TransDataManager.getInstance().setFromSelectClass();
        finish();
    }

}
