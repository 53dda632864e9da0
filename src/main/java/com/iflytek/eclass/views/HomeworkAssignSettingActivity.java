/*
 * Lets a teacher choose a class, turn a switch on or off, pick students and save which students
 * may post homework for the teacher. getConnectData loads the class and contact list through
 * ReceiverGetter, drops role-less and teacher entries and stores the result in MyData. It then
 * chains to getAssignedStudentData, whose reply sets the switch for the current class and subject.
 * The class and student pickers are separate activities fed through TransDataManager and answered
 * in onActivityResult. Saving sends one or two upload requests counted down in mUploadsLeft; when
 * all succeed the controls are disabled and the screen finishes after a second.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.homework.ReceiverGetter;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.HanZiParser;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.eclass.views.trendviews.HWAssignSelectClassActivity;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.SlipButton;
import com.iflytek.utilities.TransDataManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师授权代发作业
 *
 */
public class HomeworkAssignSettingActivity extends InsideActivity {

    @Bind(R.id.header_back)
    RotateImageView header_back;
    @Bind(R.id.header_operate)
    TextView header_operate;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.layout_choose_class)
    RelativeLayout layout_choose_class;
    @Bind(R.id.tv_class)
    TextView tv_class;
    @Bind(R.id.btn_authorization)
    SlipButton btn_authorization;
    @Bind(R.id.layout_choose_student)
    LinearLayout layout_choose_student;
    @Bind(R.id.long_line)
    View long_line;
    @Bind(R.id.tv_students)
    TextView tv_students;
    @Bind(R.id.tv_tip)
    TextView tv_tip;

    @Bind(R.id.arrow_class)
    ImageView arrow_class;

    /**
     * Application instance passed to the network calls and used as the toast context inside the
     * response callbacks.
     */
    EClassApplication app;

    /**
     * At most one loading dialog is tracked; showLoadingDialog cancels the previous one before
     * replacing it.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Shared state for the current class, subject, connect data and student selection; every UI
     * step below reads or updates it.
     */
    private MyData mydata;

    /**
     * Counts the uploads of the current save that have yet to succeed. It is set to 2 or 1 before
     * sending and decremented on each success. Any failure forces it to -1, so later successes go
     * to -2, -3 and never reach zero.
     */
    private int mUploadsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_assign_setting);
        app = (EClassApplication) getApplication();
        // mydata must exist before initUI, because initUI ends with changeSwitcher, which reads
        // the student names from it.
        mydata = new MyData(this);
        initUI();
        // Runs last, once the views and their listeners are set up.
        mydata.init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press finishes the screen and is consumed; every other key event goes to the
        // superclass.
        boolean handled = false;
        // 是否触发按键为back键的事件。
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void goBack() {
        finish();
    }

    /**
     * 获取当前班级当前学科的被授权代发作业的学生IDs
     */
    void getAssignedStudentData(final String classId, final String subjectId) {
        // Each query shows the loading dialog, and the handlers below hide it again.
        showLoadingDialog();
        DataProvider.teacherQueryHWAssignedStudent(app, this, "老师获取被授权代发作业的学生列表", classId, subjectId, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.info("老师获取被授权代发作业的学生列表", responseString);
                handleFail();
            }

            // Shared by HTTP failure, a non-zero code and unparsable JSON. It turns the switch
            // off, so the screen falls back to the off layout.
            private void handleFail() {
                ToastUtil.showNoticeToast(app, "查询数据失败");
                changeSwitcher(false);
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.info("老师获取被授权代发作业的学生列表", responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // With code 0, data is read as an array of student id strings. The ids are
                        // recorded against the classId captured when the request was made, not the
                        // class that is current when the reply arrives.
                        JSONArray jsonArray = json.getJSONArray("data");
                        List<String> ids = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String theStudentId = (String) jsonArray.get(i);
                            ids.add(theStudentId);
                        }
                        mydata.onGetAssignedData(classId, ids);

                        // The switch follows the stored selection: on if MyData now reports a
                        // selected user, off otherwise. changeSwitcher also refreshes the names
                        // label in both cases.
                        if (mydata.hasUserSelected()) {
                            changeSwitcher(true);
                        } else {
                            changeSwitcher(false);
                        }
                        hideLoadingDialog();
                    } else {
                        handleFail();
                    }
                } catch (JSONException e) {
                    handleFail();
                }
            }

        });
    }

    private void showLoadingDialog() {
        // Cancelling first keeps overlapping requests, such as the two uploads of one save, from
        // stacking dialogs.
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, "加载中");
        mLoadingDialog.show();
    }

    private void hideLoadingDialog() {
        // Guards calls made before any dialog was created.
        if (mLoadingDialog != null) {
            DialogUtil.cancelDialog(mLoadingDialog);
        }
    }


    void getConnectData() {
        ReceiverGetter.getReceiverList(new ReceiverGetter.GetListener() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(boolean isSuccess,
                                    List<ClazzConnectModel> result, String errorMsg) {
                // The dialog is hidden before the result is examined, so it closes on both
                // outcomes.
                hideLoadingDialog();
                if (isSuccess && result != null && result.size() > 0) {
                    for (ClazzConnectModel czm : result) {
                        // Each class with connectors gets a rebuilt list that keeps users whose
                        // role name is non-empty and not teacher, each given the full pinyin of
                        // its name. For example, teacher A, student B and a user with no role
                        // become just B. Classes without connectors are left as they are.
                        if (czm.getConnector() != null
                                && czm.getConnector().size() > 0) {
                            ArrayList<UserModel> stuList = new ArrayList<>();
                            HanZiParser mHanziParser = new HanZiParser();
                            for (UserModel user : czm.getConnector()) {
                                String roleName = user.getRoleName();
                                if (roleName == null || "".equals(roleName)
                                        || "teacher".equals(roleName)) {
                                    continue;
                                }
                                String pinyin = mHanziParser.getSelling(user
                                        .getUserName());
                                user.setNameQuanPin(pinyin);
                                stuList.add(user);
                            }
                            czm.setConnector(stuList);

                        }
                    }
                }

                // This check does not look at isSuccess: any non-empty result is stored, and only
                // then is the assignment query for the current class and subject sent.
                if (result != null && result.size() > 0) {
                    mydata.setConnectData(result);

                    // 从服务器拿取当前这个班级当前这个学科的代发作业授权数据
                    getAssignedStudentData(mydata.getCurClassId(), mydata.getCurSubjectId());
                } else {
                    ToastUtil.showNoticeToast(app, "查询数据失败");
                    changeSwitcher(false);
                    // Without class data the switch is forced off and disabled, so no
                    // authorization can be edited.
                    btn_authorization.setEnabled(false);
                }

            }
        });
    }

    private void initUI() {
        header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }

        });
        // The header action becomes the save button.
        header_operate.setVisibility(View.VISIBLE);
        header_operate.setText("保存");
        header_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling the switch sends nothing; only this click uploads.
                boolean checked = btn_authorization.getCheck();
                if (checked) {
                    // 开启开关
                    String names = mydata.getCurStudentNames();
                    // With the switch on, at least one chosen student name is required before
                    // anything is sent.
                    if (names == null || "".equals(names)) {
                        ToastUtil.showNoticeToast(HomeworkAssignSettingActivity.this, "请至少选择一个学生");
                    } else {
                        // The counter is set before both requests go out because their replies may
                        // arrive in either order.
                        mUploadsLeft = 2;
                        uploadAssignedStudentData(1, mydata.getCurStudentIds(1));
                        uploadAssignedStudentData(0, mydata.getCurStudentIds(-1));
                    }
                } else {
                    // With the switch off, a single request sends state 0 for the ids returned by
                    // getCurStudentIds(0).
                    mUploadsLeft = 1;
                    uploadAssignedStudentData(0, mydata.getCurStudentIds(0));
                }
            }

        });
        layout_choose_class.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //调用班级选择器
                Intent i = new Intent(HomeworkAssignSettingActivity.this, HWAssignSelectClassActivity.class);
                // The class list travels through TransDataManager rather than in the Intent.
                TransDataManager.getInstance().store(TransDataManager.MyKey.HWAssign_CLASS_FOR_SELECT, mydata.getClassListFromLogin());
                // The reply is matched by this request code in onActivityResult.
                startActivityForResult(i, mydata.REQUEST_CODE_SELECT_CLASS);


            }

        });

        headerTitle.setText(getResources().getText(R.string.action_settings));
        // The label stays blank until onLoadClassData or changeClass fills in the class name.
        tv_class.setText("");

        layout_choose_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goChooseStudents();
            }

        });

        // Toggling only redraws the layout; the choice is saved from the header button.
        btn_authorization.SetOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                changeSwitcher(CheckState);
            }

        });

        // The screen starts in the off layout until the assignment query reports selected
        // students.
        changeSwitcher(false);
    }


    /**
     * 修改关联赋值学生开关的布局
     */
    private void changeSwitcher(boolean checked) {
        // Sets the widget as well, so callers that decide the state from data keep the switch and
        // the layout in step.
        btn_authorization.setCheck(checked);

        tv_students.setText(mydata.getCurStudentNames());

        // On shows the student row and hides the long divider; off does the reverse. The tip text
        // differs between the two states.
        if (checked) {
            tv_tip.setText("当前可由指定学生帮助您发作业");
            long_line.setVisibility(View.GONE);
            layout_choose_student.setVisibility(View.VISIBLE);
        } else {
            tv_tip.setText("打开后，学生将可以帮您发作业");
            long_line.setVisibility(View.VISIBLE);
            layout_choose_student.setVisibility(View.GONE);
        }
    }


    private void goChooseStudents() {
        // 当前已经选中的，加上可供选择的，是全部有关联的，都在这个数据结构里
        TransDataManager.getInstance().store(TransDataManager.MyKey.STUDENTS_CHOSEN_FOR_ASSIGN_HW, mydata.getClazzConnectModel(mydata.getCurClassId()));
        TransDataManager.getInstance().store(TransDataManager.MyKey.SUBJECTID_CHOSEN_FOR_ASSIGN_HW, mydata.getCurSubjectId());
        Intent intent = new Intent(this, HomeworkReceiverView.class);
        intent.putExtra("key_show_from_hw_assign_setting", true);
        startActivityForResult(intent, mydata.REQUEST_CODE_SELECT_STUDENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the two pickers act here; a cancelled class pick and any other request
        // code change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mydata.REQUEST_CODE_SELECT_CLASS) {
                changeClass();
            } else if (requestCode == mydata.REQUEST_CODE_SELECT_STUDENT) {
                changeSelectedUser();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == mydata.REQUEST_CODE_SELECT_STUDENT) { //从学生选择框返回的时候，要把已选但是没有点击“确定”(最终也不呈现在UI上)的人回复未选
                mydata.onCancelSelectUser();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the new class name, switches off and queries that class. resetSelectedUser runs right
     * after the request is sent, before the reply is delivered through the response handler.
     */
    private void changeClass() {
        tv_class.setText(mydata.getCurClassName());
        changeSwitcher(false);
        getAssignedStudentData(mydata.getCurClassId(), mydata.getCurSubjectId());
        mydata.resetSelectedUser();//切换班级，也就是切换学生的源，原先被选的人列表要清空
    }

    private void changeSelectedUser() {
        // Commits the picks confirmed in the student picker for the current class, then shows
        // their names.
        mydata.storeSelectedUserOfCurClass();
        tv_students.setText(mydata.getCurStudentNames());
    }

    /**
     * 老师上传作业指派关联的学生
     *
     * @param selectedState 选中状态，1 - 选中，0 - 未选中
     */
    private void uploadAssignedStudentData(final int selectedState, final String slectedUserIds) {
        // Success needs code 0 and a true data field. A missing data field throws JSONException
        // and is treated as failure. The Handler is created inside the response callback, so
        // finish runs on that callback's thread 1000 ms after every upload of the save succeeded.
        showLoadingDialog();
        // Sends the current class id, subject id, the given ids and the state. Both uploads of one
        // save share this code path and the counter.
        DataProvider.teacherSetHWAssignedStudent(app, this, "老师设置被授权代发作业的学生列表", mydata.getCurClassId(),
                mydata.getCurSubjectId(), slectedUserIds, selectedState,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtil.info("老师设置被授权代发作业的学生列表", responseString);
                        handleFail();
                    }

                    private void handleFail() {
                        ToastUtil.showNoticeToast(app, "设置失败");
                        // Example: with two uploads, if the first fails the counter becomes -1.
                        // The second success then makes it -2, so no success toast or finish
                        // follows.
                        mUploadsLeft = -1;
                        hideLoadingDialog();
                    }

                    private void handleSuccess() {
                        // Hides the dialog on each success, so with two uploads it disappears
                        // after the first reply while the second is still pending.
                        hideLoadingDialog();
                        // Example: two uploads start the counter at 2. The first success leaves 1
                        // and returns; the second reaches 0 and completes the save.
                        if (--mUploadsLeft != 0) {
                            return;
                        }
                        ToastUtil.showNoticeToast(app, "设置成功");
                        // 新的代发作业权限设置成功后，要取消设置按钮的enable状态，不让老师再点击了
                        header_operate.setEnabled(false);
                        layout_choose_class.setEnabled(false);
                        layout_choose_student.setEnabled(false);
                        btn_authorization.setEnabled(false);

                        // 设置成功后，我们延迟一点点时间调用finish，让用户能知道，数据确实设置成功了。
                        new Handler() {
                        }.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.info("老师设置被授权代发作业的学生列表", responseString);
                        try {
                            JSONObject json = new JSONObject(responseString);
                            int code = json.getInt("code");
                            boolean data = json.getBoolean("data");
                            if (code == 0 && data) { // 设置成功
                                handleSuccess();
                            } else {
                                handleFail();
                            }
                        } catch (JSONException e) {
                            handleFail();
                        }
                    }

                });
    }

    private void updateClassName() {
        tv_class.setText(mydata.getCurClassName());
    }

    private void clearCacheStatus() {
        mydata.clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MyData's cache is cleared after super.onDestroy, so it does not outlive this screen.
        clearCacheStatus();
    }

    /**
     * Public hook that applies the loaded class data. With fewer than two classes there is nothing
     * to pick: the arrow is hidden, the class label is aligned to the parent's right edge in its
     * place and the class row is disabled, so one class gives a fixed label. The name is updated
     * in every case.
     */
    public void onLoadClassData() {
        if (mydata.getClassNum() < 2) {
            arrow_class.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_class.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_class.setLayoutParams(lp);
            layout_choose_class.setEnabled(false);
        }
        updateClassName();
    }
}
