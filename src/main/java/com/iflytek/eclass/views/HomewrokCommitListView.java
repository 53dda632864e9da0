/*
 * Shows the homework items with new activity for the current user's first class, pages through
 * them from the server, and lets the user pick a subject to start assigning homework. onCreate
 * registers on the EventBus and loads the first page from cursor 0. The list's load-more gesture
 * then calls loadMoreHomework, which sends mLastHomeworkId as the cursor and uses isLoadingMore to
 * keep a single page request in flight. Subject lists are fetched once and cached in the
 * "subjectListInfo" preferences, with an "isEmpty" key as the marker. Bus events reload, trim or
 * refresh the shared mHomeworkModelList, or query the assignment state and open the arrangement
 * screen.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.SpecificHomeworkAdapter;
import com.iflytek.eclass.adapters.SubjectAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.HomeworkListModel;
import com.iflytek.eclass.models.SubjectModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.SubjectDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 指定的作业列表
 *
 */
public class HomewrokCommitListView extends InsideActivity {
    private static final String TAG = HomewrokCommitListView.class.getSimpleName();
    private XListView mHomeworkList; //作业列表

    private SpecificHomeworkAdapter mHomeworkAdapter; //作业适配器

    private EClassApplication app;//应用实体类

    private TextView mAddHomeworkText;//开启作业的文本
    private TextView mAddHomeworkTwoTex;

    private LinearLayout mTipsLayout;//提示布局(一)
    private LinearLayout mTipsLayoutTwo;//提示布局(二)
    private LinearLayout mLoadingLayout; //加载布局

    private SubjectDialog mSubjectDialog; //科目选择框

    /**
     * Shared backing list: both loaders append to it, events remove from or clear it, and the
     * adapter is built over this same list, so notifyDataSetChanged is enough to show changes.
     */
    private List<HomeworkListModel> mHomeworkModelList;

    /**
     * Subject cache: an empty "isEmpty" value means the subjects were never fetched, "full" means
     * "result" holds the last successful raw JSON response.
     */
    SharedPreferences mSubjectSp;
    public static final String SUBJECT_NAME = "subjectListInfo";
    /**
     * Set by onLoadMore just after it starts a page request, and cleared by loadMoreHomework's
     * callbacks.
     */
    public boolean isLoadingMore = false;
    /**
     * homeworkId of the last row in the most recent response, whether or not that row was kept; it
     * is the paging cursor.
     */
    private int mLastHomeworkId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_commit_list);
        // Registration must happen before any event can arrive; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Created before the first request because the response callback appends to it.
        mHomeworkModelList = new ArrayList<HomeworkListModel>();

        app = (EClassApplication) getApplication();
        mSubjectSp = this.getSharedPreferences(SUBJECT_NAME, MODE_PRIVATE);

        // getCurrentUser() is dereferenced here and in every request, so a logged-in user must
        // already be set on the application.
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());

        initUI();

        // First page: cursor 0 and up to 20 rows.
        getHomeworkListData(0);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initUI() {
        mHomeworkList = (XListView) findViewById(R.id.homework_list);
        mAddHomeworkText = (TextView) findViewById(R.id.add_homework_text);
        mAddHomeworkTwoTex = (TextView) findViewById(R.id.tadd_homework_text);

        mTipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        mTipsLayoutTwo = (LinearLayout) findViewById(R.id.ttips_layout);
        mLoadingLayout = (LinearLayout) findViewById(R.id.list_header_view);

        mAddHomeworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty marker means nothing is cached: the empty dialog is shown first because
                // getSubjectInfo's success callback later installs its adapter on mSubjectDialog.
                // The list returned here is discarded since it fills asynchronously.
                if (mSubjectSp.getString("isEmpty", "").equals("")) {
                    if (Util.isNetOn()) {
                        showSubjectDialog(null);
                        getSubjectInfo();
                    } else {
                        NetAlertEnum.NO_NET.showToast();
                    }
                } else {
                    // Cached path: getSubjectInfo parses the stored JSON synchronously, so the
                    // list is complete before the adapter is built.
                    ArrayList<SubjectModel> resultList = getSubjectInfo();
                    SubjectAdapter subjectAdapter = new SubjectAdapter(HomewrokCommitListView.this, resultList);
                    showSubjectDialog(subjectAdapter);
                }

            }
        });
        mAddHomeworkTwoTex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first text, except that no network check is made before the
                // fetch.
                if (mSubjectSp.getString("isEmpty", "").equals("")) {
                    showSubjectDialog(null);
                    getSubjectInfo();
                } else {
                    ArrayList<SubjectModel> resultList = getSubjectInfo();
                    SubjectAdapter subjectAdapter = new SubjectAdapter(HomewrokCommitListView.this, resultList);
                    showSubjectDialog(subjectAdapter);
                }
            }
        });

        // Pull-to-refresh is disabled, which is why onRefresh below does nothing.
        mHomeworkList.setPullLoadEnable(true);
        mHomeworkList.setPullRefreshEnable(false);
        mHomeworkList.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                // Paging only starts once a first page has added rows.
                if (mHomeworkModelList.size() < 1) {
                    // Resets the list footer so the gesture can be repeated later.
                    mHomeworkList.stopLoadMore();
                } else {
                    if (Util.isNetOn()) {
                        if (!isLoadingMore) {
                            loadMoreHomework();
                            // This guard stops a second page request while one is running. The
                            // flag is cleared once the request finishes, whether it fails or succeeds.
                            isLoadingMore = true;
                        }
                    } else {
                        // Offline: the footer is reset and isLoadingMore is left unchanged, so the
                        // next gesture can try again.
                        mHomeworkList.stopLoadMore();
                        NetAlertEnum.NO_NET.showToast();
                    }
                }
            }
        });
    }

    /**
     * 得到作业列表数据.
     */
    public void getHomeworkListData(int lastIndex) {
        // Offline case hides the loading header and sends no request.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("uid", app.getCurrentUser().getUserId());
            // Uses the first class in the application's class list, so that list must not be
            // empty.
            params.put("classId", app.getClassList().get(0).getClassId());
            // Cursor for paging; 0 asks for the newest rows.
            params.put("lastId", lastIndex);
            params.put("overDue", 1);
            params.put("limit", 20);

            app.getClient().get(HomewrokCommitListView.this, UrlConfig.getHomeworkList, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // On failure the header is hidden and the list and adapter are left unchanged.
                    mLoadingLayout.setVisibility(View.INVISIBLE);
                    NetAlertEnum.showHttpFailureToast(i);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    mLoadingLayout.setVisibility(View.INVISIBLE);
                    JSONTokener jsonParser = null;
                    try {
                        jsonParser = new JSONTokener(s);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        int statusCode = jsonObject.getInt("statusCode");
                        String statusMsg = jsonObject.getString("statusMsg");
                        JSONArray array = jsonObject.getJSONArray("result");
                        // Rows are appended before statusCode is checked. Each row moves the
                        // cursor before the hasNew filter: for ids 50 (hasNew true), 48 and 45
                        // (both false), only 50 is kept but mLastHomeworkId ends at 45.
                        for (int j = 0; j < array.length(); j++) {
                            HomeworkListModel model = new HomeworkListModel();
                            JSONObject object = array.getJSONObject(j);
                            mLastHomeworkId = object.getInt("homeworkId");
                            if (!object.getBoolean("hasNew")) {
                                continue;
                            }
                            model.setHomeworkId(object.getInt("homeworkId"));
                            model.setTitle(object.getString("title"));
                            model.setContent(object.getString("content"));
                            model.setSubjectCode(object.getString("subjectCode"));
                            model.setSubUser(object.getString("substituteUserId"));
                            model.setCommitCount(object.getInt("commitCount"));
                            model.setUserName(object.getString("creator"));
                            model.setHasNew(object.getBoolean("hasNew"));
                            model.setSubstitute(object.getBoolean("substitute"));
                            model.setPubLevel(object.getInt("pubLevel"));
                            model.setHomeworkType(object.getInt("type"));
                            model.setUnAppraiseCount(object.getInt("unAppraiseCount"));
                            // org.json's getString turns a JSON null into the text "null", so this
                            // comparison maps a missing deadline to a Java null.
                            if (!object.getString("deadLine").equals("null")) {
                                model.setDeadLine(object.getString("deadLine"));
                            } else {
                                model.setDeadLine(null);
                            }
                            model.setReadCount(object.getInt("readCount"));
                            model.setCommitType(object.getInt("commitType"));
                            model.setCreateTime(object.getString("createTime"));
                            model.setStuCount(object.getInt("stuCount"));
                            mHomeworkModelList.add(model);
                        }


                        // A new adapter is built over the same list on each successful first-page
                        // load, including reloads after DELETE_TASK. When no rows were kept, the
                        // first tips layout is hidden and the second is shown.
                        if (statusCode == 0) {
                            mHomeworkAdapter = new SpecificHomeworkAdapter(HomewrokCommitListView.this, mHomeworkModelList, app, SpecificHomeworkAdapter.HOMEWORK_COMMIT);
                            mHomeworkList.setAdapter(mHomeworkAdapter);
                            if (mHomeworkModelList.size() == 0) {
                                mTipsLayout.setVisibility(View.GONE);
                                mTipsLayoutTwo.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 加载更多的作业列表数据。
     */
    public void loadMoreHomework() {
        // Only a toast here; onLoadMore has already checked the network before calling this
        // method.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
        } else {

            RequestParams params = new RequestParams();
            params.put("uid", app.getCurrentUser().getUserId());
            params.put("classId", app.getClassList().get(0).getClassId());
            // The id of the last item returned by the server is the paging cursor, including
            // items skipped for hasNew.
            params.put("lastId", mLastHomeworkId);
            // Later pages ask for 10 rows, the first page for 20.
            params.put("limit", 10);
            params.put("overDue", 1);
            app.getClient().get(HomewrokCommitListView.this, UrlConfig.getHomeworkList, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    NetAlertEnum.showHttpFailureToast(i);
                    // allow another load-more attempt after a failed request
                    mHomeworkList.stopLoadMore();
                    isLoadingMore = false;
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONTokener jsonParser = null;
                    try {
                        jsonParser = new JSONTokener(s);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        int statusCode = jsonObject.getInt("statusCode");
                        String statusMsg = jsonObject.getString("statusMsg");
                        // Unlike the first-page load, rows are parsed only when statusCode is 0.
                        if (statusCode == 0) {
                            JSONArray array = jsonObject.getJSONArray("result");
                            for (int j = 0; j < array.length(); j++) {
                                HomeworkListModel model = new HomeworkListModel();
                                JSONObject object = array.getJSONObject(j);
                                // Cursor moves on every row, kept or skipped, in the same way as
                                // the first-page load.
                                mLastHomeworkId = object.getInt("homeworkId");
                                if (!object.getBoolean("hasNew")) {
                                    continue;
                                }
                                model.setHomeworkId(object.getInt("homeworkId"));
                                model.setTitle(object.getString("title"));
                                model.setContent(object.getString("content"));
                                model.setSubjectCode(object.getString("subjectCode"));
                                model.setSubUser(object.getString("substituteUserId"));
                                model.setCommitCount(object.getInt("commitCount"));
                                model.setUserName(object.getString("creator"));
                                model.setHasNew(object.getBoolean("hasNew"));
                                model.setSubstitute(object.getBoolean("substitute"));
                                model.setPubLevel(object.getInt("pubLevel"));
                                model.setHomeworkType(object.getInt("type"));
                                model.setUnAppraiseCount(object.getInt("unAppraiseCount"));
                                if (!object.getString("deadLine").equals("null")) {
                                    model.setDeadLine(object.getString("deadLine"));
                                } else {
                                    model.setDeadLine(null);
                                }
                                model.setReadCount(object.getInt("readCount"));
                                model.setCommitType(object.getInt("commitType"));
                                model.setCreateTime(object.getString("createTime"));
                                model.setStuCount(object.getInt("stuCount"));
                                mHomeworkModelList.add(model);
                            }

                            // Reuses the adapter created by the first-page load, which holds this
                            // same list.
                            mHomeworkAdapter.notifyDataSetChanged();
                            mHomeworkList.stopLoadMore();
                            isLoadingMore = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also covers a non-zero status and a parse error, so the footer is always
                    // reset and another load-more gesture is allowed.
                    mHomeworkList.stopLoadMore();
                    isLoadingMore = false;
                }
            });
        }
    }

    /**
     * 得到科目数据
     */
    public ArrayList<SubjectModel> getSubjectInfo() {
        // On the network path this list is returned empty at once and filled later inside the
        // callback. On the cached path it is filled before the method returns.
        final ArrayList<SubjectModel> resultList = new ArrayList<SubjectModel>();
        // The marker is read here as well as in the click handlers, so a call made after the cache
        // is filled never contacts the server.
        if (mSubjectSp.getString("isEmpty", "").equals("")) {

            app.getClient().get(HomewrokCommitListView.this, UrlConfig.getSubjectListInfo, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    NetAlertEnum.showHttpFailureToast(i);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    JSONTokener jsonParser = null;
                    try {
                        jsonParser = new JSONTokener(s);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        int statusCode = jsonObject.getInt("statusCode");
                        // A non-zero status shows a toast and leaves the cache empty, so the next
                        // click fetches again.
                        if (statusCode != 0) {
                            NetAlertEnum.RESPONSE_INCORRECT.showToast();
                        } else {
                            SharedPreferences.Editor editor = mSubjectSp.edit();
                            JSONArray array = jsonObject.getJSONArray("result");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object = array.getJSONObject(j);
                                SubjectModel model = new SubjectModel();
                                model.setSubjectId(object.getString("code"));
                                model.setSubjectName(object.getString("name"));
                                resultList.add(model);
                            }
                            // Marks the cache full and stores the whole raw response; the cached
                            // branch below re-parses exactly this text.
                            editor.putString("isEmpty", "full");
                            editor.putString("result", s);
                            editor.commit();
                            SubjectAdapter subjectAdapter = new SubjectAdapter(HomewrokCommitListView.this, resultList);
                            // Needs mSubjectDialog to exist; both click handlers call
                            // showSubjectDialog before getSubjectInfo.
                            mSubjectDialog.setAdapter(subjectAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NetAlertEnum.RESPONSE_INCORRECT.showToast();

                    }
                }
            });
        } else {
            // Parse errors are swallowed here, so the method returns whatever rows were read
            // before the error, possibly none.
            try {
                JSONTokener jsonParser = new JSONTokener(mSubjectSp.getString("result", ""));
                // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                // 如果此时的读取位置在"result":[ 了，那么nextValue就是一个JSONArray了
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

                JSONArray array = jsonObject.getJSONArray("result");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    SubjectModel model = new SubjectModel();
                    model.setSubjectId(object.getString("code"));
                    model.setSubjectName(object.getString("name"));
                    resultList.add(model);
                }

            } catch (Exception e) {
            }

        }

        return resultList;
    }

    /**
     * Under greenrobot EventBus naming, a method called onEventMainThread receives posted events
     * on the main thread, so list and view changes here are safe to make directly. The switch
     * dispatches on the event type.
     */
    public void onEventMainThread(BaseEvents event) {
        switch (event.getType()) {
            case EventsConfig.DELETE_TASK:
                // This reloads from cursor 0, replacing the current list.
                mHomeworkModelList.clear();
                if (mHomeworkAdapter != null) {
                    mHomeworkAdapter.notifyDataSetChanged();
                }
                getHomeworkListData(0);
                break;
            // Asks the server whether homework can be assigned for the chosen subject, then opens
            // the arrangement screen as a student.
            case EventsConfig.GET_HOMEWORK_ASSIGN_STATE_STUDENT:
                if (!Util.isNetOn()) {
                    NetAlertEnum.NO_NET.showToast();
                } else {
                    // Closes the subject dialog that posted this event.
                    DialogUtil.cancelDialog(mSubjectDialog);

                    RequestParams params = new RequestParams();
                    params.put("userId", app.getCurrentUser().getUserId());
                    params.put("classIds", app.getClassList().get(0).getClassId());
                    params.put("roleName", app.getCurrentUser().getRoleName());
                    // Falls back to subject code "01" when the event carries no subject or an
                    // empty id.
                    String subject = "01";
                    SubjectModel subjectModel = (SubjectModel) event.getData();
                    if (subjectModel != null && !StringUtils.isEmpty(subjectModel.getSubjectId()))
                        subject = subjectModel.getSubjectId();
                    params.put("subject", subject);
                    app.getClient().post(HomewrokCommitListView.this, UrlConfig.getHomeworkAssignState, params, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            NetAlertEnum.showHttpFailureToast(i);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            // Starts at -1, so a body whose statusCode cannot be read falls
                            // through to the generic waiting toast.
                            int errorCode = -1;
                            JSONObject jsonObject = null;
                            String arrangeName = "";
                            String roleName = "";
                            try {
                                jsonObject = new JSONObject(s);
                                errorCode = jsonObject.getInt("statusCode");
                                // result is read as a string and parsed again as an object to get
                                // the arranger's name and role. On success it is an array, so that
                                // parse throws and the names stay empty, while errorCode has
                                // already been set to 0.
                                String response = jsonObject.getString("result");
                                JSONObject result = new JSONObject(response);
                                arrangeName = result.getString("userName");
                                roleName = result.getString("roleName");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (errorCode == 0) {
                                // Gson maps the whole body onto HomeworkAssignState; its result
                                // array is passed on as the "hangupIds" extra.
                                HomeworkAssignState homeworkAssignState = new Gson().fromJson(s, HomeworkAssignState.class);
                                Intent intent = new Intent();
                                intent.setClass(HomewrokCommitListView.this, HomeworkArrangeView.class);
                                // Same "01" fallback as the request parameter above, applied again
                                // for the intent extra.
                                String subject = subjectModel != null ? subjectModel.getSubjectId() : null;
                                if (subject == null || subject.equals("")) {
                                    subject = "01";
                                }
                                intent.putExtra("subject", subject);
                                ArrayList<String> classIds = new ArrayList<>();
                                classIds.add(app.getClassList().get(0).getClassId());
                                intent.putExtra("classIds", classIds);
                                intent.putExtra("hangupIds", homeworkAssignState.result);
                                intent.putExtra("isStudent", true);
                                HomewrokCommitListView.this.startActivity(intent);
                                // The list screen closes once the arrangement screen is started.
                                finish();
                            } else if (errorCode == -4002) {
                                ToastUtil.showNoticeToast(HomewrokCommitListView.this, mSubjectSp.getString(event.getData().toString(), "") + "老师还没加入到咱们的班级圈!");
                            } else if (errorCode == -4031) {
                                // -4031 shows a fixed message from the string resources.
                                ToastUtil.showNoticeToast(HomewrokCommitListView.this, getResources().getString(R.string.homework_allow_subsuite));
                            } else {
                                // Any other code shows a waiting message. With a known arranger
                                // whose role is not "teacher", say userName "A" and roleName
                                // "student", it becomes "A同学正在代发作业,稍后就可以直接提交作业!". A teacher's name
                                // is put in front of the default text instead.
                                String tipsText = "老师正在创建作业,稍后就可以直接提交作业!";
                                if (!StringUtils.isEmpty(arrangeName)) {
                                    if (!roleName.equals("teacher")) {
                                        tipsText = arrangeName + "同学正在代发作业,稍后就可以直接提交作业!";
                                    } else {
                                        tipsText = arrangeName + tipsText;
                                    }
                                }
                                ToastUtil.showNoticeToast(HomewrokCommitListView.this, tipsText);
                            }
                        }
                    });
                }
                break;
            case EventsConfig.UPDATE_UPLOAD_STATUS:
                // Rows are unchanged; the adapter is only asked to redraw them.
                mHomeworkAdapter.notifyDataSetChanged();
                break;
            //删除作业
            case EventsConfig.DELETE_ASSIGN_HOMEWORK:
                // Removes the first row whose id matches, then stops; if no row matches, nothing
                // changes.
                int homeworkId = (Integer) event.getData();
                for (int i = 0; i < mHomeworkModelList.size(); i++) {
                    if (mHomeworkModelList.get(i).getHomeworkId() == homeworkId) {
                        mHomeworkModelList.remove(i);
                        mHomeworkAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                break;
            case EventsConfig.HOMEWORK_COMMIT_DONE:
                // A committed homework is matched by its assignment id against each row's
                // homeworkId and removed, in the same way as a deletion.
                FeedModel feed = (FeedModel) event.getData();
                for (int i = 0; i < mHomeworkModelList.size(); i++) {
                    if (mHomeworkModelList.get(i).getHomeworkId() == feed.getHomeworkAssign().getHomeworkAssignId()) {
                        mHomeworkModelList.remove(i);
                        mHomeworkAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate so that no more events are delivered to this
        // screen.
        EventBus.getDefault().unregister(this);
        DialogUtil.cancelDialog(mSubjectDialog);
    }

    /**
     * Only the back view is handled and closes the screen; clicks from other ids are ignored.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 添加科目的Dialog
     */
    private void showSubjectDialog(SubjectAdapter adapter) {
        // Dismisses any earlier dialog first, so this screen keeps a single subject dialog. A null
        // adapter gives an empty dialog that getSubjectInfo fills later.
        DialogUtil.cancelDialog(mSubjectDialog);

        mSubjectDialog = DialogUtil.createSubjectDialog(this, adapter);
        mSubjectDialog.show();
    }

    /**
     * Gson target for the assignment-state response; its field names must match the JSON keys
     * "result", "statusMsg" and "statusCode".
     */
    class HomeworkAssignState {
        String[] result;
        String statusMsg;
        int statusCode;
    }
}
