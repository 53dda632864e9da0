/*
 * Shows one photo-wall entry for a class and month: a header with month title, caption, picture
 * count and cover thumbnail, a list of that month's feeds, and like and comment counters. init
 * reads the entry from the application's shared curFeedModel. getPicWall then fetches the wall
 * detail for the current classId, year and month, replaces both feedModel and curFeedModel with
 * the server's photoWall, and fills PicDetailsAdapter with the feeds. When the user has more than
 * one class, a horizontal class strip switches classId and reloads. Likes and comments update
 * feedModel locally, send a request and post PIC_WALL_UPDATE; onDestroy clears curFeedModel and
 * restores the classes' selection flags.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.adapters.PicClassListAdapter;
import com.iflytek.eclass.adapters.PicDetailsAdapter;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.media.record.PlayAudioManager;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.InfoExt;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.CommentInputDialog;
import com.iflytek.eclass.widget.looperpager.LooperViewPager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs app.curFeedModel to be set before launch, because init reads its id straight away.
 */
public class PicDetailView extends InsideActivity implements View.OnClickListener {

    private EClassApplication app;
    private XListView feedDetailListView;
    private TextView praiseTv;
    private TextView commentTv;
    /**
     * Id sent with like requests; taken from the shared entry in init and refreshed from the
     * server's photoWall after each successful load.
     */
    private int feedId;
    /**
     * Working copy of the entry. showHandleLayout reassigns it from app.curFeedModel, and a
     * successful load sets both to the same photoWall object.
     */
    private FeedModel feedModel;
    /**
     * Loading header, shown while a wall request is pending and hidden on every outcome.
     */
    private LinearLayout onload;
    private View etComment;
    private CommentInputDialog mDialog;
    private LoadingWindow mLoading;
    private final String TAG = "PicDetailView";
    private RecyclerView recyclerView;
    private View failedView;
    private View footerView;
    private String userId;
    private PicDetailsAdapter mdapter;
    /**
     * Feeds of the loaded month, sorted oldest first before being handed to the adapter.
     */
    private List<FeedModel> data;
    /**
     * Class whose wall is loaded; starts from the "key_class_id" extra and changes when another
     * class is tapped in the strip.
     */
    private String classId;
    /**
     * Month and year are -1 when the caller passed no extras; getPicWall fills both from the
     * entry's infoExt unless both are positive.
     */
    private int month;
    private int year;
    /**
     * Picture count for the header; reset to 0 before each request, taken from the server, and
     * recounted from image attachments only when the server's value is 0.
     */
    private int picCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_pic_detail_view);
        app = (EClassApplication) getApplicationContext();
        // assistActivity is applied only on API 19 and above, with the feed list as the view it
        // targets.
        if (Build.VERSION.SDK_INT >= 19) {
            InputHelper bugWork = InputHelper.assistActivity(this);
            bugWork.setTarget(new InputHelper.FocusTarget() {
                @Override
                public View getFocusView() {
                    return feedDetailListView;
                }
            });
        }
        // The same user id is stored in userId and sent with like requests.
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        userId = app.getCurrentUser().getUserId();
        init();
    }

    @Override
    protected void onDestroy() {
        // Clearing curFeedModel keeps this entry from leaking into later screens; resetSelectState
        // undoes the selection flags that initRecyclerView set on the shared class list.
        PlayAudioManager.getInstance().stopAudio();
        DialogUtil.cancelDialog(mDialog);
        EClassApplication.getApplication().curFeedModel = null;
        resetSelectState();
        super.onDestroy();
    }

    /**
     * Both back buttons in buttonClick lead here.
     */
    @Override
    public int onBackKeyPressed() {
        this.finish();
        return 0;
    }

    /**
     * Starts FeedDetailView with only the "fromPicWall" action and no extras.
     */
    public void clickComment() {
        Intent intent = new Intent(this, FeedDetailView.class);
        intent.setAction("fromPicWall");
        this.startActivity(intent);

    }

    /**
     * Toggles the like on the model and the counter before the request is sent. Example: liked
     * with likeCount 5 becomes unliked with 4, the current user leaves listUped, isDelete is
     * "true", and ZAN_CHANGE -1 is posted. Unliked with 5 becomes liked with 6 and isDelete
     * "false".
     */
    public void clickZan() {
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }

        RequestParams params = new RequestParams();
        params.add("feedId", String.valueOf(feedId));
        params.add("userId", userId);
        params.add("operation", "like");
        if (feedModel.isLiked()) {
            feedModel.setLiked(false);
            feedModel.setLikeCount(feedModel.getLikeCount() - 1);
            praiseTv.setText(String.valueOf(feedModel.getLikeCount()));
            praiseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_details_ico_zan_nor, 0, 0, 0);
            params.add("isDelete", "true");

            // Removes only the first entry whose user id matches the current user; the break stops
            // the loop right after the removal shifts the indexes.
            for (int j = 0; j < feedModel.getListUped().size(); j++) {
                if (feedModel.getListUped().get(j).getUserId().equals(app.getCurrentUser().getUserId())) {
                    feedModel.getListUped().remove(j);
                    break;
                }
            }

            EventBus.getDefault().post(new BaseEvents(EventsConfig.ZAN_CHANGE, -1)); //赞-1
            // ZANED_CHANGE is posted in addition to ZAN_CHANGE only when the current user owns the
            // entry.
            if (feedModel.getOwner().getUserId().equals(app.getCurrentUser().getUserId())) {
                EventBus.getDefault().post(new BaseEvents(EventsConfig.ZANED_CHANGE, -1)); //赞-1
            }
        } else {
            feedModel.setLiked(true);
            feedModel.setLikeCount(feedModel.getLikeCount() + 1);
            praiseTv.setText(String.valueOf(feedModel.getLikeCount()));

            praiseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_details_ico_zan_preesed, 0, 0, 0);
            params.add("isDelete", "false");

            // The list is created on demand, and the current user goes to the front of it.
            if (feedModel.getListUped() == null) {
                feedModel.setListUped(new ArrayList<>());
            }
            feedModel.getListUped().add(0, app.getCurrentUser());

            EventBus.getDefault().post(new BaseEvents(EventsConfig.ZAN_CHANGE, 1)); //赞+1
            if (feedModel.getOwner().getUserId().equals(app.getCurrentUser().getUserId())) {
                EventBus.getDefault().post(new BaseEvents(EventsConfig.ZANED_CHANGE, 1)); //赞+1
            }

        }
        // Like and unlike both use the "like" operation on the same endpoint; only isDelete tells
        // them apart.
        urlRequest(UrlConfig.Operaters, params);
    }

    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_text:
                this.onBackKeyPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Cover thumbnail in the list header; set in init and again after each load.
     */
    ImageView img;

    /**
     * Re-reading curFeedModel here shows like and comment counts changed on the shared model while
     * the screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showHandleLayout();
    }

    /**
     * Order matters: classId is read before initRecyclerView uses it, feedModel must be non-null
     * before its id is read, and the header views must exist before getPicWall, whose callback
     * writes to them.
     */
    private void init() {
        feedDetailListView = (XListView) findViewById(R.id.details);
        onload = (LinearLayout) findViewById(R.id.list_header_view);
        etComment = findViewById(R.id.etComment);
        etComment.setOnClickListener(this);
        praiseTv = (TextView) findViewById(R.id.praise);
        commentTv = (TextView) findViewById(R.id.comment);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        failedView = findViewById(R.id.failed_layout);
        footerView = findViewById(R.id.footer_area);
        showOnload(true);
        Intent intent = getIntent();
        classId = intent.getStringExtra("key_class_id");
        initRecyclerView();
        month = intent.getIntExtra("month", -1);
        year = intent.getIntExtra("year", -1);
        feedModel = EClassApplication.getApplication().curFeedModel;
        feedId = feedModel.getId();
        feedDetailListView.setPullRefreshEnable(false);
        feedDetailListView.setPullLoadEnable(false);
        praiseTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickZan();
            }
        });
        commentTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickComment();
            }
        });
        View header = getLayoutInflater().inflate(R.layout.pic_wall_list_item, null);
        titleTv = (TextView) header.findViewById(R.id.title);
        contentTv = (TextView) header.findViewById(R.id.content);
        countTv = (TextView) header.findViewById(R.id.count);
        img = (ImageView) header.findViewById(R.id.image);
        // A month of -1 means no extra was passed, so the title comes from the "month" key of
        // infoExt; if that JSON cannot be parsed, the title stays unset.
        if (month == -1) { // 没有调用者传值
            String info = feedModel.getInfoExt();
            try {
                JSONObject jsonObject = new JSONObject(info);
                if (jsonObject.has("month")) {
                    titleTv.setText(jsonObject.getInt("month") + "月");
                }
            } catch (JSONException e) {
            }
        } else {
            titleTv.setText(month + "月");
        }
        contentTv.setText(feedModel.getContent());
        // Counts every attachment, not only images; initHeaderAndFooter replaces this count after
        // the load.
        countTv.setText(feedModel.getAttachments().size() + "张");
        ArrayList<FeedAttachmentModel> attaches = feedModel.getAttachments();
        if (!CollectionUtils.isEmpty(attaches)) {
            // The last attachment's thumbnail is used as the cover.
            ImageLoader.getInstance().displayImage(attaches.get(attaches.size() - 1).getThumbUrl(), img, app.getCoverOptions());
        }
        // The header is added before setAdapter, which older ListView versions require.
        feedDetailListView.addHeaderView(header);
        mdapter = new PicDetailsAdapter(this);
        feedDetailListView.setAdapter(mdapter);

        getPicWall();
    }

    TextView titleTv;
    TextView contentTv;
    TextView countTv;

    /**
     * Runs after a successful load. If the server sent picCount 0, only image attachments are
     * counted, so 3 attachments with 2 images give 2. With a known class the count goes into
     * pic_wall_footer_txt together with the class name. The title is always re-read from infoExt,
     * and showHandleLayout then refreshes the counters from curFeedModel.
     */
    private void initHeaderAndFooter() {
        contentTv.setText(feedModel.getContent());
        if (picCount == 0) {
            for (FeedAttachmentModel model : feedModel.getAttachments()) {
                if (model.getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
                    picCount++;
                }
            }
        }
        if (ucm != null) {
            String className = ucm.getClassName();
            countTv.setText(getString(R.string.pic_wall_footer_txt, className, picCount));
        } else {
            countTv.setText(picCount + "张照片");
        }
        String info = feedModel.getInfoExt();
        try {
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.has("month")) {
                titleTv.setText(jsonObject.getInt("month") + "月");
            }
        } catch (JSONException e) {
        }
        ArrayList<FeedAttachmentModel> attaches = feedModel.getAttachments();
        if (!CollectionUtils.isEmpty(attaches)) {
            ImageLoader.getInstance().displayImage(attaches.get(attaches.size() - 1).getThumbUrl(), img, app.getCoverOptions());
        }
        showHandleLayout();
    }

    /**
     * Each class's isSelected value taken in initRecyclerView, in class-list order.
     */
    private List<Boolean> selectState;

    /**
     * Restores the flags only when the sizes still match, so index i refers to the same class. A
     * list that changed size is left as it is.
     */
    private void resetSelectState() {
        if (selectState != null && selectState.size() == app.getClassList().size()) {
            int i = 0;
            for (UserClazzModel model : app.getClassList()) {
                model.setSelected(selectState.get(i));
                i++;
            }
        }
    }

    /**
     * Currently selected class; used for the footer text and to ignore taps on the class that is
     * already selected. Stays null when no class id matches classId.
     */
    UserClazzModel ucm;

    /**
     * With a null or single-class list the strip is hidden, and a single class becomes ucm.
     * Otherwise the old flags are saved and only the class whose id equals classId is marked
     * selected.
     */
    private void initRecyclerView() {
        List<UserClazzModel> classList = app.getClassList();
        if (classList != null && classList.size() != 1) {
            selectState = new ArrayList<Boolean>(classList.size());
            for (UserClazzModel model : classList) {
                selectState.add(model.isSelected());
                if (model.getClassId().equals(classId)) {
                    ucm = model;
                    model.setSelected(true);
                } else {
                    model.setSelected(false);
                }
            }
            final PicClassListAdapter adapter = new PicClassListAdapter(this, classList);
            adapter.setOnItemClickListener(new LooperViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes app.getClassList(), the same list the adapter was given.
                    UserClazzModel item = app.getClassList().get(position);
                    // Compared by identity, so tapping the selected class does nothing.
                    if (item != ucm) {
                        if (ucm != null) {
                            ucm.setSelected(false);
                        }
                        item.setSelected(true);
                        classId = item.getClassId();
                        showOnload(true);
                        // Clears the list before the request so the previous class's feeds are not
                        // shown while the new ones load.
                        mdapter.setList(new ArrayList<FeedModel>());
                        getPicWall();
                        ucm = item;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
        } else {
            recyclerView.setVisibility(View.GONE);
            if (classList != null && classList.size() == 1) {
                ucm = classList.get(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etComment:
                showInput();
                break;
        }
    }

    /**
     * One dialog is created and reused; onDestroy cancels it.
     */
    private void showInput() {
        if (mDialog == null) {
            mDialog = new CommentInputDialog(this);
            mDialog.setOnSendListener(new CommentInputDialog.OnSendListener() {
                @Override
                public void onSend(String msg) {
                    sendComment(msg);
                }
            });
        }
        mDialog.show();
    }

    /**
     * Gson shape of a response holding a code and a list of feeds.
     */
    class PicWallList {
        int code;
        List<FeedModel> data;
    }

    /**
     * Gson shape of the PIC_WALL_DETAIL_LIST response; only the first element of data is used.
     */
    class PicWallDetailList {
        int code;
        List<PicWallDetail> data;
    }

    /**
     * photoWall replaces the shown entry, feedList fills the list, and picCount feeds the header
     * count.
     */
    class PicWallDetail {
        FeedModel photoWall;
        List<FeedModel> feedList;
        int picCount;
    }

    /**
     * Year and month come from the fields when both are positive. Otherwise they are parsed from
     * infoExt into InfoExt and stored back, so a later reload from the class strip reuses them. An
     * empty infoExt or invalid JSON ends the call with the loader hidden and no request sent.
     */
    private void getPicWall() {
        updateEmptyStatus(false);
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            showOnload(false);
            return;
        }
        // Reset so initHeaderAndFooter can count images itself when the server returns 0.
        picCount = 0;
        RequestParams params = new RequestParams();
        if (year > 0 && month > 0) {
            params.put("year", year);
            params.put("month", month);
        } else {
            if (TextUtils.isEmpty(feedModel.getInfoExt())) {
                showOnload(false);
                return;
            }
            try {
                InfoExt e = new Gson().fromJson(feedModel.getInfoExt(), InfoExt.class);
                month = e.month;
                year = e.year;
            } catch (JsonSyntaxException e) {
                showOnload(false);
                return;
            }
            params.put("year", year);
            params.put("month", month);
        }
        params.put("classIds", classId);
        String url = UrlConfig.PIC_WALL_DETAIL_LIST;
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
        }
        LogUtil.debug(TAG, url);
        app.getClient().get(this, url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Gson gson = new Gson();
                    PicWallDetailList result = gson.fromJson(responseString, PicWallDetailList.class);
                    if (result != null && !CollectionUtils.isEmpty(result.data)) {
                        PicWallDetail detail = result.data.get(0);
                        feedModel = detail.photoWall;
                        data = detail.feedList;
                        picCount = detail.picCount;
                        if (feedModel != null) {
                            // curFeedModel must be updated before initHeaderAndFooter, because its
                            // call to showHandleLayout reads feedModel back from curFeedModel.
                            app.curFeedModel = feedModel;
                            postUpdateEvents();
                            feedId = feedModel.getId();
                            initHeaderAndFooter();
                        }
                        if (data != null) {
                            // Sorts by createTime, oldest first; Long.compare gives the order
                            // without the overflow a subtraction could cause.
                            Collections.sort(data, new Comparator<FeedModel>() {
                                @Override
                                public int compare(FeedModel lhs, FeedModel rhs) {
                                    return Long.compare(lhs.getCreateTime(), rhs.getCreateTime());
                                }
                            });
                            mdapter.setList(data);
                        }
                    } else {
                        updateEmptyStatus(true);
                    }
                } catch (Exception e) {
                }
                // Runs after every success path, including when parsing throws.
                showOnload(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure is shown as a connection timeout.
                NetAlertEnum.CONNECT_TIMEOUT.showToast();
                showOnload(false);
            }
        });
    }

    /**
     * Without a token for the URL the request is not sent. On success, "statusCode" is read from
     * the JSON; if it is missing or the JSON is invalid the value stays 0. -3004 shows the
     * group_trend_ever_delete notice, and PIC_WALL_UPDATE is posted whatever the status.
     */
    private void urlRequest(String baseurl, RequestParams params) {
        if (app.getToken(baseurl) == null) {
            ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
            return;
        }
        app.getClient().get(this, baseurl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.error(TAG, "feed caozuo fail");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                int statusCode = 0;
                try {
                    statusCode = new JSONObject(responseString).getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (statusCode == -3004) {
                    ToastUtil.showNoticeToast(PicDetailView.this, getResources().getString(R.string.group_trend_ever_delete));
                }
                postUpdateEvents();
            }
        });
    }

    /**
     * Takes feedModel from curFeedModel, then sets the like count, a pressed or normal like icon
     * from isLiked, and the comment count.
     */
    private void showHandleLayout() {
        feedModel = app.curFeedModel;
        praiseTv.setText(String.valueOf(feedModel.getLikeCount()));
        if (feedModel.isLiked()) {
            praiseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_details_ico_zan_preesed, 0, 0, 0);
        } else {
            praiseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_details_ico_zan_nor, 0, 0, 0);
        }
        commentTv.setText(String.valueOf(feedModel.getCommentCount()));
    }

    private void showOnload(boolean show) {
        if (show)
            onload.setVisibility(View.VISIBLE);
        else
            onload.setVisibility(View.GONE);
    }

    /**
     * The loader appears before the length check, so a comment over 200 characters (201 or more)
     * shows it and dismisses it at once. The text is escaped and then URL-encoded as UTF-8; if
     * either step throws, an empty content is sent. The comment is added locally only when
     * handleResponse returns status_id 0, using the server's id and the current time.
     */
    private void sendComment(final String comment) {
        //发送前发送动画
        if (mLoading == null)
            mLoading = new LoadingWindow(this, commentTv);
        mLoading.show();
        if (comment.length() > 200) {
            mLoading.dismiss();
            ToastUtil.showNoticeToast(this, AppUtils.getString(R.string.group_comment_too_long));
            return;
        }
        RequestParams params = new RequestParams();
        params.add("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
        params.add("feedId", String.valueOf(feedModel.getId()));
        final String conUrl = UrlConfig.Comment;
        if (EClassApplication.getApplication().getToken(conUrl) == null) {
            mLoading.dismiss();
            ToastUtil.showErrorToast(this, AppUtils.getString(R.string.info_token_fail));
            return;
        }

        // Stays empty if escaping or encoding throws.
        String escapeComment = "";
        try {
            escapeComment = Util.escapeJavaString(comment);
            escapeComment = URLEncoder.encode(escapeComment, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("content", escapeComment);
        ApiHttpManager.getManager().sendComment(conUrl, params, new TextHttpResponseHandler() {
            private Map<String, Object> resultMap;

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                if (TextUtils.isEmpty(result)) {
                    // Dialog and toast updates are posted with runOnUiThread, as in every branch
                    // of this handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.dismiss();
                            ToastUtil.showNoticeToast(PicDetailView.this, getResources().getString(R.string.group_fragment_send_fail));
                        }
                    });
                    return;
                }
                resultMap = ApiHttpManager.getManager().handleResponse(conUrl, result, null);
                if (resultMap != null && (Integer) resultMap.get("status_id") == 0) {
                    CommentModel commentModel = new CommentModel();
                    commentModel.setCommentId("" + resultMap.get("id"));
                    // The local comment keeps the raw text, not the escaped and encoded form that
                    // was sent.
                    commentModel.setContent(comment);
                    commentModel.setCreateTime(DateUtil.getCurrentDate().getTime());
                    commentModel.setFeedId(Integer.parseInt(String.valueOf(feedModel.getId())));
                    commentModel.setFromUser(EClassApplication.getApplication().getCurrentUser());
                    feedModel.getComments().add(commentModel);
                    // The count is raised by one locally rather than read back from the server.
                    feedModel.setCommentCount(feedModel.getCommentCount() + 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.dismiss();
                            ToastUtil.showHookToast(PicDetailView.this, R.string.info_send_success);
                            commentTv.setText(String.valueOf(feedModel.getCommentCount()));
                            commentTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_details_ico_comment_preesed, 0, 0, 0);
                            postUpdateEvents();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.dismiss();
                            ToastUtil.showNoticeToast(PicDetailView.this, getResources().getString(R.string.group_fragment_send_fail));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.dismiss();
                        ToastUtil.showNoticeToast(PicDetailView.this, getResources().getString(R.string.group_fragment_send_fail));
                    }
                });
            }
        });
    }

    /**
     * true shows the failure view and hides the list and footer; false does the reverse.
     */
    private void updateEmptyStatus(boolean show) {
        if (show) {
            failedView.setVisibility(View.VISIBLE);
            feedDetailListView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else {
            failedView.setVisibility(View.GONE);
            feedDetailListView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the current feedModel after a load, after each like response and after a sent comment.
     */
    private void postUpdateEvents() {
        BaseEvents event = new BaseEvents(EventsConfig.PIC_WALL_UPDATE, feedModel);
        EventBus.getDefault().post(event);
    }

}
