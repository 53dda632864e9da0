/*
 * Lets the user choose homework receivers, either whole classes or single students, from an
 * expandable list grouped by class, with a search box and a strip of tags for what is chosen. The
 * data comes from one of two sources: a class handed over through TransDataManager, or a
 * ReceiverGetter request filtered by subject and stripped of teachers. Each check change passes
 * through changeChildChecked or changeGroupChecked, which set the model flags and then call
 * resetSelectedData. That method rebuilds the id lists, tags, title and header count from those
 * flags. On confirm the screen returns either a bare RESULT_OK or RESULT_CODE_FOR_RECEIVER with a
 * bundle of ids.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.GalleryItemAdapter;
import cn.com.belterix.tweet.entity.Tag;

import com.iflytek.eclass.adapters.HomeworkReceiverAdapter;
import com.iflytek.eclass.adapters.UserListAdapter;
import com.iflytek.eclass.homework.ReceiverGetter;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.HanZiParser;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.eclass.widget.UserModelTextFilter;
import com.iflytek.utilities.TransDataManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.SelectorSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeworkReceiverView extends InsideActivity {

    /**
     * Keys for the launching Intent's extras and the result bundle; the class id list, user id
     * list and title are read from the extras and written back on confirm.
     */
    public static final String KEY_SELECTED_CLASS_ID = "key_selected_class_id";
    public static final String KEY_SELECTED_CLASS_ID_WITH_USER = "key_selected_class_id_with_user";
    public static final String KEY_SELECTED_USER_ID = "key_selected_user_id";
    public static final String KEY_SHOW_SELECTED_TITLE = "key_show_selected_title";
    public static final String KEY_SUBJECT_ID = "key_subject_id";
    public static final String KEY_FROM_HWASSIGNSETTING = "key_show_from_hw_assign_setting";
    /**
     * Result code used when the selection is returned in a bundle, as opposed to RESULT_OK on the
     * assign-setting path.
     */
    public static final int RESULT_CODE_FOR_RECEIVER = 200;
    @Bind(R.id.ll_back)
    LinearLayout llBack;
    @Bind(R.id.tv_operate)
    TextView tvOperate;
    @Bind(R.id.lv_receiver)
    ExpandableListView lvReceiver;
    @Bind(R.id.empty_view)
    View emptyView;
    @Bind(R.id.search_box)
    SelectorSearchView searchView;
    @Bind(R.id.mainView)
    View mainView;

    /**
     * Class groups shown in the list; the same instance is given to the adapter and the search
     * filter, so it is refilled in place with clear and addAll rather than replaced.
     */
    private ArrayList<ClazzConnectModel> data = new ArrayList<ClazzConnectModel>();
    private Activity ctx;
    private HomeworkReceiverAdapter mAdapter;
    private String classId;
    /**
     * Ids of fully selected classes; once resetSelectedData has run, users of such a class are not
     * repeated in selectedUserIds.
     */
    private ArrayList<String> selectedClassIds = new ArrayList<>();
    private ArrayList<String> selectedUserIds = new ArrayList<>();
    private LoadingDialog mLoadingDialog;
    private String subjectId;
    private EClassApplication app;
    private String showSelectedTitle;
    private boolean fromHWAssignSetting = false;
    private HanZiParser mHanziParser = new HanZiParser();
    /**
     * Tags for the search view's gallery, one per selected class or per checked user of a class
     * not fully selected; it is shared with galleryAdapter and refilled in place.
     */
    private ArrayList<Tag> cacheTagList = new ArrayList<Tag>();
    GalleryItemAdapter galleryAdapter;
    UserListAdapter listAdapter;

    /**
     * Maps a user id to the class group holding it, so a tapped search result can find its group;
     * if one id appears in two classes, the last put wins.
     */
    private Map<String, ClazzConnectModel> userIndexMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_receiver_view);
        app = (EClassApplication) getApplication();

        ctx = this;
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is preselected and subjectId stays null, so getConnectData keeps
        // every returned class.
        if (bundle != null) {
            fromHWAssignSetting = bundle.getBoolean(KEY_FROM_HWASSIGNSETTING);
            if (fromHWAssignSetting) {
                //从作业配置页面过来，班级和学生数据由TransDataManager传入
                subjectId = (String) TransDataManager.getInstance().get(TransDataManager.MyKey.SUBJECTID_CHOSEN_FOR_ASSIGN_HW, true);
                ClazzConnectModel clazzConnectModel = (ClazzConnectModel) TransDataManager.getInstance().get(TransDataManager.MyKey.STUDENTS_CHOSEN_FOR_ASSIGN_HW, true);

                // Only this one class is shown on this path; the id lists are seeded from its
                // existing flags, and initReceiverDataStatus applies them again below.
                data.add(clazzConnectModel);
                if (clazzConnectModel.isSelected()) {
                    selectedClassIds.add(clazzConnectModel.getClassId());
                }
                for (UserModel userModel : clazzConnectModel.getConnector()) {
                    if (userModel.isSelected()) {
                        selectedUserIds.add(userModel.getUserId());
                    }
                    // The user index is built here because getConnectData, which builds it on the
                    // other path, is not called when coming from the assign setting.
                    userIndexMap.put(userModel.getUserId(), clazzConnectModel);
                }

            } else {
                //从任意地方过来走网络请求，依赖的是课程id
                subjectId = bundle.getString(KEY_SUBJECT_ID);
                showSelectedTitle = bundle.getString(KEY_SHOW_SELECTED_TITLE);
                ArrayList<String> lastSelectedClassIds = bundle.getStringArrayList(KEY_SELECTED_CLASS_ID);
                // isEmpty also covers a null list when the caller omitted the key.
                if (!CollectionUtils.isEmpty(lastSelectedClassIds)) {
                    selectedClassIds.addAll(lastSelectedClassIds);
                }
                ArrayList<String> lastSelectedUserIds = bundle.getStringArrayList(KEY_SELECTED_USER_ID);
                if (!CollectionUtils.isEmpty(lastSelectedUserIds)) {
                    selectedUserIds.addAll(lastSelectedUserIds);
                }
            }

        }

        // initViews must run first, because it creates mAdapter and the gallery and search
        // adapters that both branches below use.
        initViews();
        if (fromHWAssignSetting) {
            showEmptyView(false);
            // The data is already present here, so selection state and tags are applied at once
            // rather than in a network callback.
            initReceiverDataStatus();
            mAdapter.notifyDataSetChanged();
            //展开第一个班级
            lvReceiver.expandGroup(0);
        } else {
            // Loads asynchronously; the list is filled and the empty view chosen in onCompleted.
            getConnectData();
        }
    }

    private void showLoadingDialog() {
        // Any dialog still showing is cancelled first so repeated starts don't stack dialogs.
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, "加载中");
        mLoadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            DialogUtil.cancelDialog(mLoadingDialog);
        }
    }

    private void initViews() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //作业配置界面不需要传值回去，因为data数据是配置界面中构造参数传递进来的
                if (fromHWAssignSetting) {
                    Intent it = new Intent(HomeworkReceiverView.this, HomeworkAssignSettingActivity.class);
                    setResult(RESULT_OK, it);
                } else {
                    // These are the lists as last rebuilt by resetSelectedData, or the incoming
                    // lists unchanged if no data was loaded, so ids absent from the loaded classes
                    // are dropped.
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_SHOW_SELECTED_TITLE, showSelectedTitle);
                    bundle.putStringArrayList(KEY_SELECTED_CLASS_ID, selectedClassIds);
                    bundle.putStringArrayList(KEY_SELECTED_USER_ID, selectedUserIds);
                    it.putExtras(bundle);
                    setResult(RESULT_CODE_FOR_RECEIVER, it);
                }
                finish();
            }
        });

        searchView.setMainView(mainView);
        listAdapter = new UserListAdapter(this);
        searchView.setListAdapter(listAdapter);
        galleryAdapter = new GalleryItemAdapter(this, cacheTagList);
        searchView.setGalleryAdapter(galleryAdapter);
        searchView.setOnItemClickListener(new SelectorSearchView.OnItemClickListener() {
            @Override
            public void onListItemClick(ViewGroup parent, View child, int position) {
                // A RecyclerView parent means a tag in the gallery strip was tapped; tapping a tag
                // unchecks it, with childPosition -1 marking a whole-class tag.
                if (parent instanceof RecyclerView) {
                    Tag item = cacheTagList.get(position);
                    if (item.getChildPosition() == -1) {
                        changeGroupChecked(false, item.getGroupPosition());
                    } else {
                        changeChildChecked(false, item.getGroupPosition(), item.getChildPosition());
                    }
                } else {
                    // Otherwise a search result was tapped: the user is toggled and the class flag
                    // recomputed as in changeChildChecked, with the group found through
                    // userIndexMap because the result list carries no group or child positions.
                    UserModel item = (UserModel) listAdapter.getItem(position);
                    item.setSelected(!item.isSelected());

                    ClazzConnectModel group = userIndexMap.get(item.getUserId());
                    int selectedCount = mAdapter.getChildSelectedCount(group);
                    if (selectedCount == group.getConnector().size()) {
                        group.setSelected(true);
                    } else {
                        group.setSelected(false);
                    }
                    resetSelectedData();
                    searchView.clearSearch();
                    listAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        searchView.setTextFilter(new UserModelTextFilter(data));
        // Check boxes in the expandable list report through this listener, so list taps, tag taps
        // and search taps all end in the same two update methods.
        mAdapter = new HomeworkReceiverAdapter(ctx, data, app);
        mAdapter.setmRefreshCheckedListener(new HomeworkReceiverAdapter.OnRefreshCheckedListener() {
            @Override
            public void onChildChecked(boolean isChecked, int groupPosition, int childPosition) {
                changeChildChecked(isChecked, groupPosition, childPosition);
            }

            @Override
            public void onGroupChecked(boolean isChecked, int groupPosition) {
                changeGroupChecked(isChecked, groupPosition);
            }
        });
        // A null indicator removes the default expand arrow from group rows.
        lvReceiver.setGroupIndicator(null);
        lvReceiver.setAdapter(mAdapter);


    }

    /**
     * Sets one user's flag, then marks the class selected only when every user in it is checked
     * (30 of 30 sets it, 29 of 30 clears it), before rebuilding the derived state.
     */
    private void changeChildChecked(boolean isChecked, int groupPosition, int childPosition) {
        ClazzConnectModel group = data.get(groupPosition);
        UserModel user = group.getConnector().get(childPosition);
        user.setSelected(isChecked);
        int selectedCount = mAdapter.getChildSelectedCount(group);
        if (selectedCount == group.getConnector().size()) {
            group.setSelected(true);
        } else {
            group.setSelected(false);
        }
        resetSelectedData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the class flag and, through setChildState, the flags of its users, then rebuilds the
     * derived state.
     */
    private void changeGroupChecked(boolean isChecked, int groupPosition) {
        ClazzConnectModel group = data.get(groupPosition);
        group.setSelected(isChecked);
        mAdapter.setChildState(group, isChecked);
        resetSelectedData();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Derives all selection output from the model flags alone; the id lists and tags are cleared
     * and rebuilt on every call, so callers only need to set flags beforehand.
     */
    private void resetSelectedData() {
        int count = 0;
        selectedUserIds.clear();
        selectedClassIds.clear();
        cacheTagList.clear();
        StringBuilder sbTitle = new StringBuilder();
        List<ClazzConnectModel> selectedGroup = new ArrayList<>();
        List<UserModel> selectedUser = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ClazzConnectModel group = data.get(i);
            List<UserModel> users = group.getConnector();
            // A selected class adds its id, one class tag and all its users to the count, but none
            // of its users is listed individually.
            if (group.isSelected()) {
                count += group.getConnector().size();

                selectedClassIds.add(group.getClassId());

                selectedGroup.add(group);
                Tag tag = new Tag();
                tag.setTitle(group.getClassName());
                tag.setId(group.getClassId());
                tag.setGroupPosition(i);
                tag.setChildPosition(-1);
                cacheTagList.add(tag);
            } else {
                // In a class that is not fully selected, each checked user gets a tag holding its
                // group and child positions, which the gallery tap uses to find it again.
                for (int j = 0; j < users.size(); j++) {
                    UserModel user = users.get(j);
                    if (user.isSelected()) {
                        count++;
                        Tag tag = new Tag();
                        tag.setTitle(user.getUserName());
                        tag.setId(user.getUserId());
                        tag.setGroupPosition(i);
                        tag.setChildPosition(j);
                        cacheTagList.add(tag);

                        selectedUserIds.add(user.getUserId());
                        selectedUser.add(user);
                    }
                }
            }
        }
        // Classes come first in the title, then users, each followed by a separator. For example,
        // class A with 30 users plus user B from another class gives A、B、, which becomes A、B等31人
        // once the trailing separator is removed.
        for (ClazzConnectModel group : selectedGroup) {
            sbTitle.append(group.getClassName()).append("、");
        }
        for (UserModel user : selectedUser) {
            sbTitle.append(user.getUserName()).append("、");
        }
        // With nothing selected the title stays an empty string.
        if (sbTitle.length() > 0) {
            sbTitle.deleteCharAt(sbTitle.length() - 1);
            sbTitle.append("等").append(count).append("人");
        }
        showSelectedTitle = sbTitle.toString();

        galleryAdapter.notifyDataSetChanged();
        searchView.getGalleryView().scrollToPosition(cacheTagList.size() - 1);
        // The search result list is refreshed only while it is showing.
        if (searchView.getListView().getVisibility() == View.VISIBLE) {
            listAdapter.notifyDataSetChanged();
        }
        searchView.updateSearchIcon();

        // The header gets the same count as the title: all users of selected classes plus
        // individually checked users.
        showHeaderOperateTitle(count);
    }

    private void getConnectData() {
        ReceiverGetter.getReceiverList(new ReceiverGetter.GetListener() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(boolean isSuccess, List<ClazzConnectModel> result, String errorMsg) {
                //过滤本科目的班级的通讯录数据
                List<ClazzConnectModel> matchGroups = new ArrayList<>();
                // A failed or empty response leaves matchGroups empty, which leads to the empty
                // view below.
                if (isSuccess && result.size() > 0) {
                    // With no subject id every returned class is kept; otherwise only classes
                    // whose id appears with that subject in the application's user subject list.
                    if (StringUtils.isEmpty(subjectId)) {
                        matchGroups = result;
                    } else {
                        List<String> matchClassIds = new ArrayList<>();
                        List<UserClazzModel> list = app.getUserSubjectList();
                        for (UserClazzModel clazz : list) {
                            if (clazz.getSubject().equals(subjectId)) {
                                matchClassIds.add(clazz.getClassId());
                            }
                        }

                        for (ClazzConnectModel group : result) {
                            for (String matchId : matchClassIds) {
                                if (group.getClassId().equals(matchId)) {
                                    matchGroups.add(group);
                                }
                            }
                        }
                    }
                }
                if (matchGroups.size() > 0) {
                    showEmptyView(false);
                    // data is refilled in place because the adapter and the search filter were
                    // given this list.
                    data.clear();
                    data.addAll(matchGroups);

                    //去除老师数据
                    for (ClazzConnectModel clazz : matchGroups) {
                        // Only users with a non-empty role other than teacher are kept, so users
                        // with an empty role are dropped as well; a class without connectors gets
                        // an empty list.
                        ArrayList<UserModel> stuList = new ArrayList<UserModel>();
                        if (!CollectionUtils.isEmpty(clazz.getConnector())) {
                            for (UserModel user : clazz.getConnector()) {
                                String roleName = user.getRoleName();
                                if (!StringUtils.isEmpty(roleName)) {
                                    if (!"teacher".equals(roleName)) {
                                        stuList.add(user);
                                    }
                                }
                            }

                        }
                        clazz.setConnector(stuList);
                    }

                    // Selection is applied after filtering, so preselected ids only match students
                    // in the kept classes.
                    initReceiverDataStatus();

                    //建立用户索引并生成姓名全拼
                    for (ClazzConnectModel clazz : matchGroups) {
                        // Index entries and full-pinyin names are made only for students of the
                        // kept classes.
                        if (!CollectionUtils.isEmpty(clazz.getConnector())) {
                            for (UserModel user : clazz.getConnector()) {
                                userIndexMap.put(user.getUserId(), clazz);
                                String pinyin = mHanziParser.getSelling(user.getUserName());
                                user.setNameQuanPin(pinyin);
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    if (fromHWAssignSetting && data.size() > 0) {
                        lvReceiver.expandGroup(0);
                    }
                } else {
                    showEmptyView(true);
                }
                // The loading dialog is hidden on both the filled and the empty outcome.
                hideLoadingDialog();
            }
        });
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            lvReceiver.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            lvReceiver.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化接收者数据的选中状态和头部标题
     */
    private void initReceiverDataStatus() {
        // Sets give constant-time id lookups instead of list scans for each user.
        Set<String> classSelectedSet = new HashSet<String>();
        classSelectedSet.addAll(selectedClassIds);
        Set<String> userSelectedSet = new HashSet<String>();
        userSelectedSet.addAll(selectedUserIds);

        // This count sets the header first; resetSelectedData, called at the end, recomputes the
        // count from the flags and sets the header again.
        int count = 0;
        //班级列表中是否有选中状态的班级id，有则将班级id下的所有数据选中
        for (ClazzConnectModel group : data) {
            // A preselected class id checks the class and all its users. Otherwise only users
            // whose ids were preselected are checked, and the class flag is not changed here.
            if (classSelectedSet.contains(group.getClassId())) {
                group.setSelected(true);
                count += group.getConnector().size();
                for (UserModel user : group.getConnector()) {
                    user.setSelected(true);
                }
            } else {
                //将班级数据中的用户id进行数据选中
                for (UserModel user : group.getConnector()) {
                    if (userSelectedSet.contains(user.getUserId())) {
                        user.setSelected(true);
                        count++;
                    }
                }
            }
        }
        //更新头部选择人数
        showHeaderOperateTitle(count);

        //初始化已选择数据
        resetSelectedData();
    }

    private void showHeaderOperateTitle(int count) {
        // A positive count is formatted into format_confirm; zero shows send_ok instead.
        if (count > 0) {
            tvOperate.setText(getString(R.string.format_confirm, count));
        } else {
            tvOperate.setText(R.string.send_ok);
        }
    }

    /**
     * 清除班级和用户的选中状态，避免下次再进来时还有脏数据
     */
    private void clearCacheStatus() {
        // Only the flags are reset; the class and user objects stay in data.
        if (!CollectionUtils.isEmpty(data)) {
            for (ClazzConnectModel clazz : data) {
                clazz.setSelected(false);
                List<UserModel> users = clazz.getConnector();
                for (UserModel user : users) {
                    user.setSelected(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the assign-setting path the flags are left in place, because confirm returns no ids
        // there and the selection exists only in those flags.
        if (!fromHWAssignSetting) {
            clearCacheStatus();
        }
    }
}
