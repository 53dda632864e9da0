/*
 * Shows one feed item, passed in through the launching intent, as a list with its comments, and
 * lets the user post a comment or a reply to another user. On start it builds the paged emoji
 * grids and wires up the input bar. It also clears the feed's new-comment flag and asks the server
 * to clear its unread count. Posting goes through clickComment, which installs a send listener
 * bound to the chosen reply target; older comments are fetched page by page when the list asks for
 * more. New and loaded comments are appended to the shared feedDetails object, whose comment list
 * the adapter shows. That object is returned to the caller as the activity result after a
 * successful post and posted on EventBus when the activity is destroyed.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.GroupMsgDetailsAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.emoji.EmojiData;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.emoji.Emojicon;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.models.CommentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.iflytek.utilities.superEdit.ExpressionAdapter;
import com.iflytek.utilities.superEdit.ScrollLayout;
import com.iflytek.utilities.xListView.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedMessageDetailView extends InsideActivity {

    private static String TAG = "FeedMessageDetailView";
    private EClassApplication app;
    private String userId;
    private FeedModel feedDetails;
    private XListView feedDetailListView;
    private GroupMsgDetailsAdapter groupDetailsAdapter;
    public LinearLayout talk_comment_layout;
    private LinearLayout commentLayout;
    private EmojiEditTextView etcomment;
    private TextView commentSend;
    private ImageView expressShow;
    private LinearLayout expressLayout;

    /**
     * Set only after a comment is posted successfully; the back key returns the feed as the
     * activity result only when it is true.
     */
    private boolean needUpdateFeed;
    private LinearLayout nullBackGround;
    private ScrollLayout mScrollLayout;
    /**
     * Emojis per page; it is a float so the page count in initXrxEditUtil is not truncated before
     * it is rounded up.
     */
    private static final float APP_PAGE_SIZE = 24.0f;

    public ImageView talk_comment_img;
    public TextView talk_comment_tv;
    // 输入法
    private static InputMethodManager imm;

    // 表情点击监听
    public AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

        // Shared by every emoji page grid. A cell without a tag acts as the delete key: a
        // synthetic KEYCODE_DEL key-down event is dispatched to the input, which then deletes as a
        // backspace would.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (view.getTag() == null){
                KeyEvent event = new KeyEvent(0, 0, 0,
                        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                etcomment.dispatchKeyEvent(event);
            }else {
                Editable et = etcomment.getText();
                int start = etcomment.getSelectionStart();
                // A tagged cell carries its Emojicon, whose text is inserted at the cursor. The
                // cursor is then moved past it, so a cursor at 5 and a two-character emoji end
                // with the cursor at 7.
                Emojicon emojObj = (Emojicon) view.getTag();
                et.insert(start, emojObj.getEmoji());
                etcomment.setText(et);
                try {
                    etcomment.setSelection(start + emojObj.getEmoji().length());
                } catch (Exception e) {
                    // If the computed position is rejected, the cursor falls back to position 140.
                    etcomment.setSelection(140);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_message_detail_view);
        // On API 19 and later, InputHelper is attached to this activity with the comment input as
        // its focus target.
        if (Build.VERSION.SDK_INT >= 19) {
            InputHelper bugWork = InputHelper.assistActivity(this);
            bugWork.setTarget(new InputHelper.FocusTarget() {
                @Override
                public View getFocusView() {
                    return etcomment;
                }
            });
        }

        // Registration is needed so onEventAsync receives the SMILE_SHOW event posted by the emoji
        // button. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        app = (EClassApplication) getApplication();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        userId = app.getCurrentUser().getUserId();


        // Both calls look up views, so they must follow setContentView. The emoji grids are built
        // first and use itemclicklistener, a field that is already set when the activity is
        // constructed.
        initXrxEditUtil(FeedMessageDetailView.this);
        init();
    }

    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The launching intent must carry a FeedModel under "feedInfo". The adapter and every
        // request here read it, and comments are added to this same object.
        feedDetails = (FeedModel) getIntent().getSerializableExtra("feedInfo");

        groupDetailsAdapter = new GroupMsgDetailsAdapter(this, feedDetails);
        feedDetailListView = (XListView) findViewById(R.id.details);
        talk_comment_layout = (LinearLayout) findViewById(R.id.talk_comment_layout);

        commentLayout = (LinearLayout) findViewById(R.id.comment_input);
        etcomment = (EmojiEditTextView) findViewById(R.id.etComment);
        expressShow = (ImageView) findViewById(R.id.expression_show);
        expressLayout = (LinearLayout) findViewById(R.id.explinear);
        commentSend = (TextView) findViewById(R.id.send_comment_btn);

        // Touching the list closes the input bar, keyboard and emoji panel; returning false lets
        // the list still handle the touch and scroll.
        feedDetailListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideCommentLayout();
                return false;
            }
        });

        feedDetailListView.setAdapter(groupDetailsAdapter);
        // Only load-more is used, which is why onRefresh is empty.
        feedDetailListView.setPullRefreshEnable(false);
        feedDetailListView.setPullLoadEnable(true);
        feedDetailListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });

        // A null user means a plain comment on the feed rather than a reply.
        talk_comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickComment(null);
            }
        });

		/*
		 * 点击表情，弹出列表，系统软键盘隐藏，编辑栏获取焦点，光标位置不动
		 */
        expressShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first. The panel opens only after SMILE_SHOW is handled
                // off the main thread with a 100 ms delay, so it doesn't appear while the keyboard
                // is still closing.
                if (expressLayout.getVisibility() == View.GONE) {
                    imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0); // 强制隐藏键盘
                    // 主动让表情布局打开
                    EventBus.getDefault().post(
                            new BaseEvents(EventsConfig.SMILE_SHOW));
                } else {
                    expressLayout.setVisibility(View.GONE);
                    etcomment.requestFocus();
                    imm.showSoftInput(etcomment, 0);// 主动让输入布局打开
                }
            }
        });

        // 输入框按钮
        etcomment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏表情布局
                expressLayout.setVisibility(View.GONE);
            }
        });

        // 当编辑内容变化时的监听
        etcomment.addTextChangedListener(new TextWatcher() {

            // The send button is enabled, in the send colour, only while the input holds text.
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (etcomment.getText().length() > 0) {
                    commentSend.setTextColor(getResources().getColor(R.color.send_sure));
                    commentSend.setEnabled(true);
                } else {
                    commentSend.setTextColor(getResources().getColor(R.color.gray_txt));
                    commentSend.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Clears the flag on the local object, which is the one later handed back to the caller.
        feedDetails.setHasNewComment(false);

        // 请求取消未读数接口
        RequestParams params = new RequestParams();
        params.add("feedId", "" + feedDetails.getId());
        params.add("userId", app.getCurrentUser().getUserId());
        String url = UrlConfig.CancelRed;
        // Each request first checks app.getToken for its URL; if that is null, an error toast is
        // shown and nothing is sent. Here a success response is ignored and a failure is only
        // logged.
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(FeedMessageDetailView.this,getResources().getString(R.string.info_token_fail));
        } else {
            EClassApplication.getApplication().getClient().get(FeedMessageDetailView.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtil.error(TAG, "" + responseString);
                }
            });
        }
    }

    /**
     * Opens the input bar with focus and keyboard. When userModel has a non-empty id, the hint
     * names that user as the one being answered.
     */
    public void clickComment(final UserModel userModel) {
        if (null !=userModel && !userModel.getUserId().equals("")) {
            etcomment.setHint(getResources().getString(R.string.group_fragment_answer)+ userModel.getUserName());
        } else {
            etcomment.setHint(getResources().getString(R.string.group_fragment_comment));
        }

        commentLayout.setVisibility(View.VISIBLE);
        etcomment.requestFocus();
        imm.showSoftInput(etcomment, 0);

        // The listener is replaced on every call, so a send always uses the userModel of the
        // latest call; replyUserId is added whenever that model is non-null.
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once stops a second tap from sending twice. Every outcome below
                // turns the button back on: too long, no token, HTTP failure and success.
                commentSend.setEnabled(false);
                // Captured before the request so the same position can be selected again after the
                // list refreshes.
                final int index = feedDetailListView.getSelectedItemPosition();
                if (etcomment.getText().length() != 0 && !etcomment.getText().equals(null)) {
                    // Text over 200 characters is refused before any request: 201 characters gives
                    // a notice toast, and the text stays in the input for editing.
                    if (etcomment.getText().length() > 200) {
                        ToastUtil.showNoticeToast(FeedMessageDetailView.this,getResources().getString(R.string.group_comment_too_long));
                        commentSend.setEnabled(true);
                        return;
                    }
                    RequestParams params = new RequestParams();
                    params.add("userId", userId);
                    params.add("feedId", "" + feedDetails.getId());

                    final String sentText = etcomment.getText().toString();
                    String content=Util.escapeJavaString(sentText);
                    params.add("content", content);
                    if (null != userModel) {
                        params.add("replyUserId", userModel.getUserId());
                    }

                    String url= UrlConfig.Comment;
                    if (app.getToken(url) == null) {
                        ToastUtil.showErrorToast(FeedMessageDetailView.this,getResources().getString(R.string.info_token_fail));
                        commentSend.setEnabled(true);
                    } else {
                        EClassApplication.getApplication().getClient().post(FeedMessageDetailView.this, url, params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                // If the reply has no result.id, the comment is still added with
                                // an empty id.
                                String commentId = "";
                                try {
                                    JSONObject data = new JSONObject(responseString);
                                    JSONObject result = data.getJSONObject("result");
                                    commentId = result.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The comment is built locally rather than reloaded. It uses the
                                // same escaped content that was sent, the local clock as its time,
                                // and the reply target as recipient, which is null for a plain
                                // comment.
                                CommentModel commentModelTemp = new CommentModel();
                                String content = Util.escapeJavaString(sentText);
                                commentModelTemp.setCommentId(commentId);
                                commentModelTemp.setContent(content);
                                commentModelTemp.setCreateTime(DateUtil.getCurrentDate().getTime());
                                commentModelTemp.setFeedId(feedDetails.getId());
                                commentModelTemp.setToUser(userModel);
                                commentModelTemp.setFromUser(app.getCurrentUser());
                                // Appending to the feed's own list is what makes the comment
                                // appear after notifyDataSetChanged.
                                feedDetails.getComments().add(commentModelTemp);

                                // 操作成功,标记返回时需要更新动态
                                needUpdateFeed = true;
                                // Clears the text and closes the input bar, keyboard and emoji
                                // panel, the same steps hideCommentLayout takes.
                                etcomment.setText("");
                                commentLayout.setVisibility(View.GONE);
                                imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
                                expressLayout.setVisibility(View.GONE);
                                commentSend.setEnabled(true);
                                groupDetailsAdapter.notifyDataSetChanged();
                                feedDetailListView.setSelection(index);
                            }//onSuccess

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                ToastUtil.showNoticeToast(FeedMessageDetailView.this,"消息评论失败");
                                commentSend.setEnabled(true);
                                LogUtil.error(TAG, responseString);
                            }

                        });//post
                    }//token
                }

            }
        });
    }

    /**
     * Advances commentPage before asking, so the first load-more requests page 2 with a limit of
     * 10. An empty result steps the page back, so the next load-more asks for the same page again.
     * A non-empty result is appended to the feed's comments.
     */
    private void loadMoreComments() {
        commentPage++;
        RequestParams params = new RequestParams();
        params.add("feedId", "" + feedDetails.getId());
        params.add("limit", "10");
        params.add("page", "" + commentPage);
        String url = UrlConfig.Getcomments;
        if (app.getToken(url) == null) {
            ToastUtil.showErrorToast(FeedMessageDetailView.this,getResources().getString(R.string.info_token_fail));
        } else {
            EClassApplication.getApplication().getClient().get(FeedMessageDetailView.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    feedDetailListView.stopLoadMore();
                    NetAlertEnum.showHttpFailureToast(statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Starts empty, so a response that fails to parse is handled like an empty
                    // page.
                    ArrayList<CommentModel> feedtemps=new ArrayList<CommentModel>();
                    try {
                        feedtemps = commentJasonAls(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (feedtemps.size() < 1) {
                        commentPage--;
                    } else {
                        feedDetails.getComments().addAll(feedtemps);
                        groupDetailsAdapter.notifyDataSetChanged();
                    }
                    // Called on both success and failure so the list leaves its loading state.
                    feedDetailListView.stopLoadMore();
                }
            });
        }
    }

    /**
     * Page 1 is taken to be the comments already inside the passed-in feed.
     */
    private int commentPage = 1;

    @SuppressWarnings("unchecked")
    private ArrayList<CommentModel> commentJasonAls(String jason) throws JSONException {
        Gson gson = new Gson();
        Type type = new TypeToken<List<CommentModel>>(){}.getType();
        ArrayList<CommentModel> commentInfoTemps = new ArrayList<CommentModel>();

        JSONObject data=new JSONObject(jason);
        String userAndClassData=data.getString("data");
        commentInfoTemps = gson.fromJson(userAndClassData, type);
        return commentInfoTemps;
    }

    /**
     * The back key with the emoji panel open only closes the input. Otherwise it closes the input,
     * returns the feed if a comment was posted, and finishes. Every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (expressLayout.getVisibility() == View.VISIBLE) {
                hideCommentLayout();
            } else {
                hideCommentLayout();
                if (needUpdateFeed) {
                    // The launching intent is reused as the result, with the updated feed under
                    // "data".
                    Intent data = getIntent();
                    data.putExtra("data", feedDetails);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The feed is posted as a type 258 event whether or not it changed. This activity is still
        // registered at this point, and its onEventAsync ignores any type but SMILE_SHOW.
        EventBus.getDefault().post(new BaseEvents(258, feedDetails));
        EventBus.getDefault().unregister(this);
        HttpRequester.getInstance().cancelAllRequest();
        super.onDestroy();
    }

    // 事件响应接收处理
    public void onEventAsync(BaseEvents baseEvents) throws InterruptedException {
        switch (baseEvents.getType()) {
            case EventsConfig.SMILE_SHOW:
                /*
				 * 在后台线程稍作等待，让键盘先隐藏，再回到主线程显示表情布局
				 */
                Thread.sleep(100);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        expressLayout.setVisibility(View.VISIBLE);
                    }
                });
                break;
        }
    }

    // 评论隐藏
    private void hideCommentLayout() {
        commentLayout.setVisibility(View.GONE);
        imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0); // 强制隐藏键盘
        expressLayout.setVisibility(View.GONE);
        commentSend.setEnabled(true);
    }

    /**
     * Builds one GridView per page and adds it to the ScrollLayout. The count rounds up: 100
     * emojis give 100 / 24 ≈ 4.17, so 5 pages, with the last one partly filled. With 6 columns, a
     * full page of 24 is 4 rows. Each page's adapter receives the whole list and its page index.
     */
    public void initXrxEditUtil(Context context){
        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
        List<Emojicon> emojiList=Arrays.asList(EmojiData.DATA);
        int PageCount = (int) Math.ceil(emojiList.size() / APP_PAGE_SIZE);
        LogUtil.debug("grid page", "size:"+emojiList.size()+" page:"+PageCount);

        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(context);
            appPage.setAdapter(new ExpressionAdapter(context, emojiList, i));
            appPage.setNumColumns(6);
            appPage.setVerticalSpacing(5); // 垂直间隔
            appPage.setOnItemClickListener(itemclicklistener);
            mScrollLayout.addView(appPage);
        }

        // The page indicator image is passed to the ScrollLayout.
        mScrollLayout.setTagImage((ImageView) findViewById(R.id.page));
    }
    /**
     * With the emoji panel open, a press only closes the input. Otherwise it closes the input and
     * finishes when the view is the back button. Unlike the back key, this path sets no activity
     * result, even after a comment was posted.
     */
    public void buttonClick(View v){
        if (expressLayout.getVisibility() == View.VISIBLE) {
            hideCommentLayout();
        } else{
            hideCommentLayout();
            switch (v.getId()){
                case R.id.back: finish();
                default:
            }
        }
    }
}
