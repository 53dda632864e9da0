/*
 * Shows a homework report in one of two modes, chosen by the EXTRA_CLASS_FROM boolean extra. In
 * analysis mode it reads class id, homework id, title and deadline extras, puts the title in the
 * header, turns off class switching and hosts a HomeworkAnalysisCardReportFragment. Otherwise it
 * reads a serialized ClazzListModel and a starting index and hosts a HomeworkCardReportFragment
 * for that class. When that list has more than one class, it also builds a dropdown PopupWindow,
 * and each item click swaps the fragment through changeFragment. buttonClick and the popup
 * listeners share currentClassIndex and the classesIsShowing flag, which tracks whether the
 * dropdown counts as open and which arrow icon is shown.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.HomeworkClassListAdapter;
import com.iflytek.eclass.homework.HomeworkAnalysisCardReportFragment;
import com.iflytek.eclass.homework.HomeworkCardReportFragment;
import com.iflytek.eclass.models.ClazzListModel;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;

public class HomeworkReportActivity extends InsideActivity {

    public static final String TAG = "HomeworkReportActivity";
    private EClassApplication app;
    public static final String EXTRA_CLASS_INDEX = "EXTRA_CLASS_INDEX";
    public static final String EXTRA_CLASS_INFO = "EXTRA_CLASS_INFO";
    // 是否从分析页面进入
    public static final String EXTRA_CLASS_FROM = "EXTRA_CLASS_FROM";
    public static final String NAME_CLASS_ID = "class_id";
    public static final String NAME_HOMEWORK_ID = "homework_id";
    public static final String NAME_HOMEWORK_TITLE = "homework_title";
    public static final String EXTRA_DEAD_TIME = "EXTRA_DEAD_TIME";
    /**
     * Position in classListModel's list of the class whose report is shown. It starts from the
     * EXTRA_CLASS_INDEX extra and changes only when a different popup item is clicked.
     */
    private int currentClassIndex = 0;
    private ClazzListModel classListModel;
    // 班级名称
    private TextView class_name;
    private ImageView class_img;
    private LinearLayout class_button;
    // ClassList popWindow
    private PopupWindow classSelectionWindow;
    private TextView classOutside;
    // ClassList popView
    private ListView classpopListView;
    /**
     * True while the dropdown counts as open. It picks the arrow icon: packup while open, more
     * while closed. Every path that closes the popup resets it.
     */
    private boolean classesIsShowing;
    /**
     * Set only in class-list mode, from the class at the starting index; picking another class in
     * the popup does not update it.
     */
    private String classId;
    private String homeworkId;
    private boolean isFromAnalysis = false;

    private HomeworkCardReportFragment fragment;
    private HomeworkAnalysisCardReportFragment fragmentAnalysis;
    private HomeworkClassListAdapter classpopAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_report);
        app = (EClassApplication) getApplication();
        // The statistics collector gets a user id only when a current user with a non-empty id
        // exists.
        if(app.getCurrentUser() != null && !TextUtils.isEmpty(app.getCurrentUser().getUserId())){
        	FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        }
        class_name = (TextView) findViewById(R.id.class_name);
        class_img = (ImageView) findViewById(R.id.class_img_tab);
        class_button = (LinearLayout) findViewById(R.id.class_button);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra means class-list mode.
            isFromAnalysis = getIntent().getBooleanExtra(EXTRA_CLASS_FROM, false);
            if (isFromAnalysis) {
                String classId = getIntent().getStringExtra(NAME_CLASS_ID);
                String homeworkId = getIntent().getStringExtra(NAME_HOMEWORK_ID);
                String homeworkTitle = getIntent().getStringExtra(NAME_HOMEWORK_TITLE);
                String deadTime = intent.getStringExtra(EXTRA_DEAD_TIME);
                // The arrow is hidden and the header button disabled, so the dropdown cannot be
                // opened; it is never built on this path.
                class_img.setVisibility(View.GONE);
                class_button.setEnabled(false);
                class_name.setText(homeworkTitle);
                // On recreation the fragment manager restores the earlier fragment itself, so
                // adding only on a fresh start keeps a single fragment in the container.
                if (savedInstanceState == null) {
                    fragmentAnalysis = HomeworkAnalysisCardReportFragment.newInstance(classId, homeworkId, homeworkTitle, deadTime);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragmentAnalysis)
                            .commit();
                }

            } else {
                // This path needs EXTRA_CLASS_INFO to hold a ClazzListModel whose list has an
                // entry at the requested index, because get is called on it directly below.
                classListModel = (ClazzListModel) intent
                        .getSerializableExtra(EXTRA_CLASS_INFO);
                currentClassIndex = intent.getIntExtra(EXTRA_CLASS_INDEX, 0);
                // An index of -1 is mapped to 0, so the first class is shown.
                currentClassIndex = currentClassIndex == -1 ? 0 : currentClassIndex;
                this.homeworkId = getIntent().getStringExtra(NAME_HOMEWORK_ID);
                classId = classListModel.getClassList().get(currentClassIndex).getClassId();

                LogUtil.debug(TAG, "class id: " + classId + ", homework id: " + this.homeworkId);
                // Must run after currentClassIndex is settled, because it labels the header with
                // that class and hands the index to the adapter.
                initClassSelectionView();

                if (savedInstanceState == null) {
                    fragment = HomeworkCardReportFragment.newInstance(classId, homeworkId, "作业分析");

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragment)
                            .commit();
                }
            }
        }
    }
 
    /**
     * Sets up the header for the current class. With two or more classes it shows the arrow, makes
     * the header clickable and builds a full-screen PopupWindow around the class list. With one
     * class it only sets the name and hides the arrow, and classSelectionWindow stays unset.
     */
    private void initClassSelectionView() {
        classesIsShowing = false;
        if (classListModel.getClassList().size() > 1) {
            class_img.setVisibility(View.VISIBLE);
            class_button.setClickable(true);
            View contentView = getLayoutInflater().inflate(
                    R.layout.class_select_list, null);
            classpopListView = (ListView) contentView
                    .findViewById(R.id.class_list);
            classOutside = (TextView) contentView
                    .findViewById(R.id.class_select_outside);
            // The final true makes the window focusable, so it takes key events while shown.
            classSelectionWindow = new PopupWindow(contentView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

            classSelectionWindow.setTouchable(true);
            classSelectionWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch above the list (negative y, since the list drops down below the back
                    // view) that lies in the left sixth of the real screen width closes the whole
                    // activity. On a 1080-pixel-wide screen, for example, that means x below 180.
                    if (event.getX() < Util.getRealScreenSize()[0] / 6 && event.getY() < 0) {
                        HomeworkReportActivity.this.finish();
                        return true;
                    }
                    // Any other touch counts as closing the list, so the flag and icon are reset
                    // before the window handles the event.
                    classesIsShowing = false;
                    class_img.setBackgroundResource(R.drawable.group_ico_more_white);
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });

            classSelectionWindow.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.item_background1));

            class_name.setText(
                    classListModel.getClassList().get(currentClassIndex).getClassName());

            // The adapter gets currentClassIndex so it can mark the starting class;
            // setCurrentPosition keeps that mark in step after each pick.
            classpopAdapter = new HomeworkClassListAdapter(HomeworkReportActivity.this, classListModel.getClassList(), currentClassIndex);
            classpopListView.setAdapter(classpopAdapter);
            classpopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position,
                        long arg3) {
                    class_img.setBackgroundResource(R.drawable.group_ico_more_white);
                    HomeworkReportActivity.this.classesIsShowing = false;
                    // Picking the class already shown only closes the list and skips reloading the
                    // fragment.
                    if (currentClassIndex == position) {
                        classSelectionWindow.dismiss();
                        return;
                    }
                    currentClassIndex = position;
                    class_name.setText(classListModel.getClassList()
                            .get(currentClassIndex).getClassName());
                    classSelectionWindow.dismiss();
                    classpopAdapter.setCurrentPosition(position);
                    LogUtil.debug(TAG, "class_id: " + classId + ", homeworkId: " + homeworkId);
                    // The new class id is read from the list here, because the classId field still
                    // holds the starting class.
                    changeFragment(classListModel.getClassList().get(currentClassIndex).getClassId(), homeworkId);
                }
            });
        } else {
            class_name.setText(
                    classListModel.getClassList().get(currentClassIndex).getClassName());
            class_img.setVisibility(View.GONE);
            class_button.setClickable(false);
        }
    }

    /**
     * replace removes the report fragment already in the container, so reports for different
     * classes do not stack. The third argument is empty here, while the first load passes a title
     * string.
     */
    private void changeFragment(String classId, String homeworkId) {
        fragment = HomeworkCardReportFragment.newInstance(classId, homeworkId, "");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    // onClick
    public void buttonClick(View v) {
        // The class_button case is a toggle. When closed, it sets the open icon and flag and falls
        // through to show the popup; when open, it dismisses and breaks. It relies on
        // classSelectionWindow existing, and initClassSelectionView makes the header clickable
        // only when it builds that window.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.class_button:
                if (!classesIsShowing) {
                    class_img
                            .setBackgroundResource(R.drawable.group_ico_packup_white);
                    classesIsShowing = true;
                } else {
                    class_img
                            .setBackgroundResource(R.drawable.group_ico_more_white);
                    classSelectionWindow.dismiss();
                    classesIsShowing = false;
                    break;
                }
                classOutside.setVisibility(View.VISIBLE);// 外部区域颜色透明度
                // 以返回按钮为锚点显示下拉列表
                View view = HomeworkReportActivity.this.findViewById(R.id.back);
                classSelectionWindow.showAsDropDown(view, 0, 0);
                break;
            // Tapping the dimmed outside area hides it and resets the same state that a list pick
            // resets.
            case R.id.class_select_outside:
                classOutside.setVisibility(View.GONE);
                class_img.setBackgroundResource(R.drawable.group_ico_more_white);
                classesIsShowing = false;
                classSelectionWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
