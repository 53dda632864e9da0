/*
 * Lets the user pick notice recipients from classes and their members, and returns the choice to
 * the caller. The selection lives in the selected flags of the ClazzConnectModel and UserModel
 * objects in ccm, which RecipetAdapter displays and edits. Each change calls showSelectMembers,
 * whose selectAll rebuilds selectClassesId, selectUsesId and the tag gallery from those flags. The
 * class list comes either from RecipentListModel, kept from an earlier visit, or from the request
 * in getConnectData, which then applies a default selection by class id. Back writes the clones
 * taken on entry to RecipentListModel, while confirm stores ccm and returns the ids with result
 * code 200.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.GalleryItemAdapter;
import cn.com.belterix.tweet.entity.Tag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.RecipetAdapter;
import com.iflytek.eclass.adapters.UserListAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.RecipentListModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.widget.UserModelTextFilter;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.widget.SelectorSearchView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收者界面类
 */
public class RecipentActivity extends InsideActivity implements View.OnClickListener {

    public static final String FROM_WHERE = "from_notice";

    private static String TAG = "RecipentActivity";
    private LinearLayout back_img;
    public TextView ok_tv;
    private LinearLayout load_fail;
    private ImageView divider;

    private RecipetAdapter mAdapter;
    private ExpandableListView all_class_listView;
    private SelectorSearchView mSearchView;
    private ArrayListAdapter<UserModel> listAdapter;
    private GalleryItemAdapter galleryAdapter;
    private List<Tag> galleryList = new ArrayList<Tag>();

    private EClassApplication app;

    /**
     * The list shown and edited by RecipetAdapter; initViews may replace it with the stored list
     * before the adapter is built.
     */
    ArrayList<ClazzConnectModel> ccm = new ArrayList<ClazzConnectModel>();
    /**
     * Fetched class list given to the search filter; on the fetch path it is filled in place by
     * addAll rather than reassigned.
     */
    ArrayList<ClazzConnectModel> ccmAll = new ArrayList<ClazzConnectModel>();
    /**
     * Clones of the stored list taken on entry; Back writes them to RecipentListModel.
     */
    ArrayList<ClazzConnectModel> lastCcm = new ArrayList<ClazzConnectModel>();

    // 显示在接收人下的字段
    public String selectReturn = "";
    // 选中班级的ID
    public ArrayList<String> selectClassesId = new ArrayList<String>();
    // 学生、老师没选全时选中的ID
    public ArrayList<String> selectUsesId = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipient_layout);

        app = (EClassApplication) this.getApplication();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());

        initViews();
        // initViews must run first because it may load ccm from RecipentListModel, and only an
        // empty ccm triggers a network fetch.
        if (ccm.size() == 0) {
            getConnectData();
        } else {
            showSelectMembers();
            // After this assignment, ccmAll and ccm refer to the same list.
            ccmAll = ccm;
            // The filter is rebuilt because ccmAll is still empty on this path and the displayed
            // list is used instead.
            mSearchView.setTextFilter(new UserModelTextFilter(this.ccmAll));
        }
    }

    // 初始化控件
    private void initViews() {
        all_class_listView = (ExpandableListView) this.findViewById(R.id.all_class_members);
        mSearchView = (SelectorSearchView) findViewById(R.id.search_box);
        listAdapter = new UserListAdapter(this);
        mSearchView.setListAdapter(listAdapter);
        galleryAdapter = new GalleryItemAdapter(this, this.galleryList);
        mSearchView.setGalleryAdapter(galleryAdapter);
        mSearchView.setTextFilter(new UserModelTextFilter(this.ccmAll));
        mSearchView.setMainView(this.all_class_listView);
        mSearchView.setOnItemClickListener(new SelectorSearchView.OnItemClickListener() {

            @Override
            public void onListItemClick(ViewGroup parent, View child, int position) {
                // A RecyclerView parent means a tag in the selected-items gallery was tapped,
                // which always deselects; otherwise a search result row was tapped, which toggles
                // that user.
                if (parent instanceof RecyclerView) {
                    Tag item = galleryList.get(position);
                    // A child position of -1 marks a whole-class tag, so all members of that group
                    // are cleared through the adapter; a member tag clears one user after checking
                    // the group and child bounds.
                    if (item.getChildPosition() == -1) {
                        mAdapter.changChildStates(item.getGroupPosition(), false);
                    } else {
                        if (item.getGroupPosition() >= 0 && item.getGroupPosition() < ccm.size()) {
                            ClazzConnectModel cm = ccm.get(item.getGroupPosition());
                            if (cm.getConnector() != null) {
                                if (item.getChildPosition() < cm.getConnector().size()) {
                                    cm.getConnector().get(item.getChildPosition()).setSelected(false);
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    showSelectMembers();
                } else {
                    UserModel item = (UserModel) listAdapter.getItem(position);
                    item.setSelected(!item.isSelected());
                    listAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    mSearchView.clearSearch();
                    showSelectMembers();
                }
            }

        });

        load_fail = (LinearLayout) findViewById(R.id.load_fail);
        divider = (ImageView) findViewById(R.id.divider);
        back_img = (LinearLayout) findViewById(R.id.recipient_back);
        ok_tv = (TextView) findViewById(R.id.recipient_ok);

        back_img.setOnClickListener(this);
        ok_tv.setOnClickListener(this);

        // A list kept from an earlier visit is reused, and each class is cloned into lastCcm
        // before any edit, so Back can write the entry state back.
        if (RecipentListModel.getList().size() > 0) {
            ccm = RecipentListModel.getList();
            for (ClazzConnectModel item : ccm) {
                ClazzConnectModel _item = item.clone();
                lastCcm.add(_item);
            }
        }

        // Built after the possible reassignment of ccm, so the adapter works on the same list
        // object that selectAll and setSelect read.
        mAdapter = new RecipetAdapter(this, ccm, app);

        mAdapter.setOnCheckedChangeListener(new RecipetAdapter.OnExpandListCheckedChangeListener() {

            @Override
            public void onCheckedChange() {
                showSelectMembers();
            }
        });

        all_class_listView.setGroupIndicator(null);
        all_class_listView.setAdapter(mAdapter);
    }

    private void getConnectData() {
        RequestParams params = new RequestParams();
        params.add("userId", app.getCurrentUser().getUserId()); // get请求class
        params.add("roleName", app.getCurrentUser().getRoleName());
        String url = UrlConfig.RECIPIENT_URL;
        // Without a token only an error toast is shown and no request is made, so the lists stay
        // empty.
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(this, this.getResources().getString(R.string.info_token_fail));
        } else {
            app.getClient().get(this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String failContent, Throwable throwable) {
                    // The failure view is shown only when the network is up; when offline, a toast
                    // is shown instead.
                    if (!Util.isNetOn()) {
                        NetAlertEnum.NO_NET.showToast();
                    } else {
                        load_fail.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.GONE);
                    }
                    LogUtil.error(TAG, "getConnectData");

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String successContent) {
                    LogUtil.debug(TAG, "getConnectData");

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<ClazzConnectModel>>() {
                    }.getType();
                    List<ClazzConnectModel> tmp = gson.fromJson(successContent, type);
                    // tmp feeds both lists: ccmAll is also stored as the full list in
                    // RecipentListModel, while ccm is the adapter's list.
                    ccmAll.addAll(tmp);
                    RecipentListModel.setAllList(ccmAll);
                    ccm.addAll(tmp);

                    // 设置默认勾选的班级
                    setSelect();
                    // Runs after setSelect, so the confirm label and the gallery reflect the
                    // default selection.
                    showSelectMembers();

                    load_fail.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);

                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns the name of the first member anywhere in ccm with this id, or an empty string if
     * none matches; groups with a null connector list are skipped.
     */
    private String findNameById(String id) {
        String userName = "";
        for (ClazzConnectModel cm : ccm) {
            if (cm.getConnector() == null) {
                continue;
            }
            for (UserModel um : cm.getConnector()) {
                if (id.equals(um.getUserId())) {
                    userName = um.getUserName();
                    return userName;
                }
            }
        }
        return userName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recipient_back:
                // Back stores the entry snapshot in place of this visit's edits.
                RecipentListModel.setList(lastCcm);
                finish();
                break;
            case R.id.recipient_ok:
                if (Util.isNetOn()) {
                    // Confirm needs a network connection and at least one class or user id;
                    // selectAll keeps these lists current.
                    if (selectUsesId.size() > 0 || selectClassesId.size() > 0) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        // For example, with 3 classes: all 3 fully selected gives the all-classes
                        // string; 2 full classes gives 2个班级 even if other users are also picked;
                        // and only individual users gives one name or 部分人.
                        if (selectClassesId.size() == ccm.size()) {
                            // 选择全部班级
                            selectReturn = getString(R.string.send_all_classes);
                        } else if (selectClassesId.size() == 0) {
                            // 选择1个老师或学生的情况，显示姓名
                            String name = findNameById(selectUsesId.get(0));

                            if (selectUsesId.size() == 1) {
                                selectReturn = name;
                            } else {
                                selectReturn = "部分人";
                            }
                        } else {
                            // 选择时显示班级个数
                            selectReturn = selectClassesId.size() + "个班级";
                        }

                        bundle.putString("recipent", selectReturn);
                        bundle.putStringArrayList("selectClassesId", selectClassesId);
                        bundle.putStringArrayList("selectUsesId", selectUsesId);

                        it.putExtras(bundle);
                        // Result code 200 goes back to the caller together with the label and both
                        // id lists.
                        this.setResult(200, it);
                        // Stores the edited list so the next visit starts from this selection.
                        RecipentListModel.setList(ccm);
                        finish();
                    } else {
                        ToastUtil.showNoticeToast(this, this.getResources().getString(R.string.recipent_unselect));
                    }
                } else {
                    NetAlertEnum.NO_NET.showToast();
                }

                break;
        }
    }

    /**
     * 设置默认是选中的对象--设置班级勾中
     */
    private void setSelect() {
        // 设置班级为选中
        String classId = this.getIntent().getStringExtra("class_id");
        // An empty class_id extra selects every class with all its members; otherwise only the
        // matching class and its members are selected, and every other class and its members are
        // cleared.
        for (int j = 0; j < ccm.size(); j++) {
            // classId为空，则全选
            if (StringUtils.isEmpty(classId)) {
                ccm.get(j).setSelected(true);
                // 如需选中所有班级下的人
                for (int k = 0; k < ccm.get(j).getConnector().size(); k++) {
                    ccm.get(j).getConnector().get(k).setSelected(true);
                }
            } else if (ccm.get(j).getClassId().equals(classId)) {
                ccm.get(j).setSelected(true);
                // 如需选中所有班级下的人
                for (int k = 0; k < ccm.get(j).getConnector().size(); k++) {
                    ccm.get(j).getConnector().get(k).setSelected(true);
                }
            } else {
                ccm.get(j).setSelected(false);
                // 如需取消班级下的人
                for (int k = 0; k < ccm.get(j).getConnector().size(); k++) {
                    ccm.get(j).getConnector().get(k).setSelected(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the selection lists and the gallery tags from scratch on each call, so it has to
     * follow any change to the selected flags; it returns the total number of selected people.
     */
    private int selectAll() {
        selectClassesId.clear();
        selectUsesId.clear();
        galleryList.clear();

        int personNumbers = 0;
        // 归档统计
        for (int i = 0; i < ccm.size(); i++) {
            Clazz_Data cls = selectInGroup(i);
            personNumbers += cls.number;
            if (cls.number > 0) {
                // A class whose every member is selected becomes one class tag and one class id;
                // e.g. 30 of 30 gives one tag, while 3 of 30 gives three user tags and three user
                // ids, each tag keeping its group and child positions for later deselection.
                if (cls.number == ccm.get(i).getConnector().size()) {
                    ClazzConnectModel cm = ccm.get(i);
                    // 画面显示列表中，班级的声明
                    selectClassesId.add(cm.getClassId());

                    Tag tag = new Tag();
                    tag.setTitle(cm.getClassName());
                    tag.setGroupPosition(i);
                    tag.setId(cm.getClassId());
                    galleryList.add(tag);
                } else {
                    // 画面显示列表中，班级里用户的声明
                    for (int j = 0; j < cls.userid.size(); j++) {
                        selectUsesId.add(cls.userid.get(j));
                        Tag tag = new Tag();
                        tag.setTitle(cls.name.get(j));
                        tag.setGroupPosition(i);
                        tag.setChildPosition(cls.indexes.get(j));
                        tag.setId(cls.userid.get(j));
                        galleryList.add(tag);
                    }
                }
            }
        }
        galleryAdapter.notifyDataSetChanged();
        if (galleryList.size() > 0) {
            // Scrolls to the newest tag, which is the last one added.
            mSearchView.getGalleryView().scrollToPosition(galleryList.size() - 1);
        }
        // The search result list is refreshed only while it is showing.
        if (mSearchView.getListView().getVisibility() == View.VISIBLE) {
            listAdapter.notifyDataSetChanged();
        }
        mSearchView.updateSearchIcon();
        return personNumbers;
    }

    /**
     * Per-class tally built by selectInGroup; userid, name and indexes are parallel lists in
     * member order, and number equals their length.
     */
    class Clazz_Data {
        /**
         * Holds only the position of the last selected member.
         */
        int index;
        // 每个选中用户在班级中的位置
        ArrayList<Integer> indexes;
        int number;
        ArrayList<String> userid;
        ArrayList<String> name;
    }

    /**
     * 一个班内选择结果统计
     *
     * @param groupPosition
     *            班级的index
     */
    private Clazz_Data selectInGroup(int groupPosition) {
        // Walks every member once; a member selected at position i adds its id, its name and i at
        // the same index of the three lists.
        List<UserModel> list = ccm.get(groupPosition).getConnector();
        Clazz_Data cls = new Clazz_Data();
        cls.userid = new ArrayList<String>();
        cls.name = new ArrayList<String>();
        cls.indexes = new ArrayList<Integer>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                cls.number++;
                cls.userid.add(list.get(i).getUserId());
                cls.index = i;
                cls.indexes.add(i);
                cls.name.add(list.get(i).getUserName());
            }
        }
        return cls;
    }

    private void showSelectMembers() {
        int tempSelectResult = selectAll();
        // A positive count goes into the formatted confirm text; zero shows the plain confirm
        // label.
        if (tempSelectResult > 0) {
            ok_tv.setText(getString(R.string.hw_homework_add_receiver_comfirm, tempSelectResult));
        } else {
            ok_tv.setText(R.string.confirm);
        }
    }
}
