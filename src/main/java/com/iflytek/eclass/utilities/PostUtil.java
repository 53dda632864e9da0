/*
 * Publishes a feed post, with optional files, to the selected classes and users. sureProcess
 * checks login, network, recipients, content and an optional scheduled time. It then builds URL
 * query parameters and a form body, sends them through ApiHttpManager, and fills a local FeedModel
 * for immediate display. The response callback starts an asynchronous file upload, then posts a
 * success or failure message to mHandler, while a Timer posts a timeout message after sixty
 * seconds. Callers set recipients, the notice flag and the date through the setters, and for audio
 * or video posts call setRecordParam or setVideoParam, before calling sureProcess.
 */
package com.iflytek.eclass.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;

import com.google.gson.Gson;
import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.api.ApiHttpManager;
import com.iflytek.eclass.api.asyncupload.AsyncUpload;
import com.iflytek.eclass.api.okhttp.callback.ResultCallback;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.models.upload.LocalFileInfo;
import com.iflytek.eclass.models.upload.UploadFileInfos;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.AddGrowthView;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.utilities.Util;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.jsoup.helper.StringUtil;

/**
 * One instance holds the state of the post in progress. setData resets the attachment collections
 * at the start of each sureProcess call, but newFeed is created once per instance and is
 * overwritten by each later post.
 */
public class PostUtil {

    /**
     * Values of the from argument that choose the branch in getAttaches; any other value attaches
     * no files.
     */
    public static final String FROM_RECORD = "from_record";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_CAMERA = "from_camera";
    public static final String FROM_VIDEO = "from_video";
    public static final String FROM_TYPE = "from_type";

    /**
     * Message codes for mHandler: TIME_OUT comes from the Timer, and the other three come from the
     * response callback.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    private static final int TIME_OUT = 2;
    private static final int MSG_CANCEL_LOADING_DIALOG = 3;

    /**
     * Files sent with the post. Both setData and mHandler clear it, and its size decides in
     * onResponse whether an asynchronous upload runs.
     */
    List<File> attachments = new ArrayList<>();
    private Activity mActivity;
    /**
     * Limit on the trimmed text length: processContent rejects 1001 characters and accepts 1000.
     */
    private final int MAXCONTENT = 1000;

    private String from;
    /**
     * Set by whichever of success, failure or timeout mHandler handles first, so the later ones
     * are ignored; an empty notice also sets it.
     */
    private boolean isFinished;

    private String content;
    private FeedModel newFeed = new FeedModel();
    //用于post保存的上传附件信息
    private List<Map<String, Object>> attachInfos = new ArrayList<>();

    /**
     * Milliseconds (60,000) between sending the request and the TIME_OUT message.
     */
    private static final int TIME_LIMIT = 60 * 1000;
    private Context mContext;
    private Timer timer;
    /**
     * False marks a private message: getRequestParam then sends the current user's own id with
     * empty classIds, and the success case skips the trend events.
     */
    private boolean isSharing = true;
    /**
     * Set through setNotice. A notice needs non-empty text and may carry a scheduled time in
     * selectedDate.
     */
    boolean isNotice = false;

    /**
     * Labels whose tag is 1, rebuilt by processLabels on each post and copied into newFeed.
     */
    private ArrayList<FeedLabelModel> labels = new ArrayList<>();

    //文件上传所需信息
    final ArrayList<FeedAttachmentModel> attaches = new ArrayList<>();
    /**
     * The setters store the caller's list itself, so the growth-view branch in sureProcess, which
     * clears and refills selectedClassList, changes that list for the caller too.
     */
    private List<String> selectedUserList = new ArrayList<>();
    private List<String> selectedClassList = new ArrayList<>();
    private LoadingDialog mLoadingDialog;
    /**
     * Upload type passed to asyncUploadFiles. getAttaches sets it, and when from matches none of
     * its branches the previous value stays.
     */
    private int uploadFileType = AsyncUpload.AUDIO_TYPE;

    /**
     * Value returned by sendGroupInfo, passed back unchanged to asyncUploadFiles once the server
     * accepts the post.
     */
    private String tweetContent = "";
    /**
     * Scheduled send time for a notice. When it is empty, no smsSetTime parameter is added.
     */
    private String selectedDate;

    public PostUtil() {}

    /**
     * Each early return (offline, no network, no recipients, no class for a growth post, empty
     * notice, past time, rejected content) happens before anything is sent. setData must run
     * before the recipient check because it sets mActivity and mContext. getUrlParam must run
     * before judgeMessageTime because that method adds smsSetTime to the same map.
     */
    public void sureProcess(Activity activity, EClassApplication app, List<FeedLabelModel> feedLabelList, String from,
            ArrayList<PicModel> mPiclist, EmojiEditTextView mContentEdit, String methodName, boolean isSharing) {
        //检查用户是否在线
        if (EClassApplication.getApplication().checkOfflineStatus()) {
            ToastUtil.showNoticeToast(activity, R.string.msg_online_logout);
            EClassApplication.getApplication().logout(activity);
            return;
        }
        //检查网络
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }

        // The trimmed text is used for the checks and the local model; processContent encodes the
        // untrimmed editor text for the request.
        String feedContentString = mContentEdit.getText().toString().trim();
        setData(activity, isSharing, from);

        //检测是否选择联系人
        boolean isOk;
        // The activity is identified by its simple class name. A growth post needs no chosen
        // recipients because the first class is picked below.
        if (!mActivity.getClass().getSimpleName().equals("AddGrowthView")) {
            isOk = selectedUserList.size() != 0 || selectedClassList.size() != 0;
        } else {
            isOk = true;
        }
        if (!isOk) {
            ToastUtil.showNoticeToast(mContext, mContext.getResources().getString(R.string.choose_contacter_first));
            return;
        }
        
        if (mActivity.getClass().getSimpleName().equals("AddGrowthView")) {
            // Any earlier selection is dropped, so a growth post always goes to exactly the first
            // class of the application's class list.
            selectedClassList.clear();
            if (CollectionUtils.isEmpty(app.getClassList())) {
                UIhelper.showClassListException(mContext);
                return;
            } else {//默认选择第一个班级
                selectedClassList.add(app.getClassList().get(0).getClassId());
            }
        }
        
        // Besides building the map, getUrlParam refreshes this.labels through processLabels, which
        // generateFeedModel reads later.
        Map<String, Object> params = getUrlParam(methodName, app, feedLabelList);
        
        boolean contentChecked;
        boolean timeLegal;
        // For a post that is not a notice, text is not checked here; processContent later rejects
        // empty text only when there are also no attachments.
        if (isNotice) {
            contentChecked = feedContentString.length() > 0;
            if (!contentChecked) {
                ToastUtil.showNoticeToast(mContext, "通知内容不能为空哦！");
                // No request has started at this point, so setting isFinished only makes any
                // pending handler message from an earlier post be ignored.
                isFinished = true;
            }
        }
        else {
            contentChecked = true;
        }
        if (isNotice && contentChecked) {
            // The time check runs only for a notice with content; in every other case the time
            // counts as legal.
            timeLegal = judgeMessageTime(params);
        }
        else {
            timeLegal = true;
        }
        
        if (contentChecked && timeLegal) {
            // Attachments are gathered before processContent because its empty check counts them,
            // so a post with a picture and no text passes.
            getAttaches(from, mPiclist);
            if (!processContent(feedContentString, mContentEdit)) {
                return;
            }

            String url = null;
            try {
                url = UrlConfig.getUrl(params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            LogUtil.debug("FeedPost", url);

            // onResponse reads this URL back through getUrl and passes it to handleResponse.
            mTweetInfoResponseCallback.setUrl(url);
            tweetContent = ApiHttpManager.getManager().sendGroupInfo(url, getRequestParam(app), attachments,
                    mTweetInfoResponseCallback);

            // The local model is filled while the request is in flight, and the timeout starts
            // last, after the send call has returned.
            generateFeedModel(feedContentString, app.getCurrentUser());
            setTimeOutProcess();
        }
    }

    /**
     * Any earlier dialog is cancelled first, so mLoadingDialog refers to the only dialog being
     * shown.
     */
    private void showLoadingDialog(String msg, Context context) {
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(context, msg);
        mLoadingDialog.show();
    }

    /**
     * Returns false only when DateUtil.beyondCurrTime reports the date is not after now. An
     * exception from that check is printed and the time is treated as legal. An empty date skips
     * the check and adds no parameter.
     */
    private boolean judgeMessageTime(Map<String, Object> params) {
        if (!StringUtils.isEmpty(selectedDate)) {
            boolean timeIsRight = true;
            try {
                timeIsRight = DateUtil.beyondCurrTime(selectedDate);
                if (!timeIsRight) {
                    ToastUtil.showNoticeToast(mContext,
                            mContext.getResources().getString(R.string.before_curr_time));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Spaces are written as %20 before the value goes into the URL, so "date time" becomes
            // "date%20time".
            params.put("smsSetTime", selectedDate.replace(" ", "%20"));
        }
        return true;
    }
    
    /**
     * Static fields shared by all instances, so setVideoParam must have run before a FROM_VIDEO
     * post.
     */
    public static int videoLength;
    public static String videoUrl;
    public static String videoPreviewUrl;
    public static void setVideoParam(Intent data) {
        videoUrl = data.getStringExtra("videoUrl");
        // The last four characters (a dot and a three-letter extension) are replaced, so
        // "/dir/clip.mp4" gives "/dir/clip.png". getAttaches builds the same path for the display
        // model.
        videoPreviewUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".png";// 预览图
        videoLength = data.getIntExtra("time", 0);
    }

    /**
     * Static fields shared by all instances. setRecordParam must fill them before a FROM_RECORD
     * post, which opens recordUrl as a file.
     */
    public static String recordUrl;
    public static long recordLength;
    public static String recordName;
    public static String recordImageUrl;
    /**
     * Missing extras leave the strings null and the length 0.
     */
    public static void setRecordParam(Intent data) {
        recordImageUrl = data.getStringExtra("record_image");
        recordName = data.getStringExtra("record_name");
        recordUrl = data.getStringExtra("record_url");
        recordLength = data.getLongExtra("record_length", 0);
    }
	
    /**
     * Keeps only labels whose tag is 1: tags 1, 0, 1 with ids 5, 6, 7 give [5, 7]. It also refills
     * this.labels with the same models.
     */
    private List<Integer> processLabels(List<FeedLabelModel> _labels) {
        List<Integer> labelList = new ArrayList<>();
        this.labels.clear();
        for (FeedLabelModel m : _labels) {
            if (m.getTag() != 1) {
                continue;
            }
            labelList.add(Integer.valueOf(m.getLabelId()));
            this.labels.add(m);
        }
        return labelList;
    }

    /**
     * Appends each file to three collections kept in the same order: attachments holds the files
     * to upload, attachInfos holds the metadata serialized into the request, and attaches holds
     * the display models for the local feed. sureProcess ignores the returned list.
     */
    private ArrayList<FeedAttachmentModel> getAttaches(String from, ArrayList<PicModel> piclist) {

        if (FROM_RECORD.equals(from)) {//录音
            uploadFileType = AsyncUpload.AUDIO_TYPE;
            // The audio file is added first, so it sits at index 0 of attaches, which
            // generateFeedModel marks as local.
            File recordFile = new File(recordUrl);//语音

            attachments.add(recordFile);
            Map<String, Object> attachInfo = new HashMap<>();
            attachInfo.put("attachType", AttachTypeConstant.ATTACH_TYPE_AUDIO);
            attachInfo.put("duration", recordLength);
            attachInfo.put("fileName", recordFile.getName());
            attachInfos.add(attachInfo);
            attaches.add(new FeedAttachmentModel(recordFile.getName(), recordUrl, recordUrl, recordUrl, AttachTypeConstant.ATTACH_TYPE_AUDIO,
                    recordLength));

            // The cover image is optional, and a blank path adds nothing. It counts as an image
            // attachment with duration 0.
            if (!StringUtil.isBlank(recordImageUrl)) {
                File recordImageFile = new File(recordImageUrl);//语音的标识图片
                attachments.add(recordImageFile);
                attachInfo = new HashMap<>();
                attachInfo.put("attachType", AttachTypeConstant.ATTACH_TYPE_IMAGE);
                attachInfo.put("duration", 0);
                attachInfo.put("fileName", recordImageFile.getName());
                attachInfos.add(attachInfo);
                attaches.add(new FeedAttachmentModel(recordImageFile.getName(), "file://" + recordImageUrl, "file://"
                        + recordImageUrl, "file://" + recordImageUrl, AttachTypeConstant.ATTACH_TYPE_IMAGE, 0l));
            }

        } else if (FROM_ALBUM.equals(from) || FROM_CAMERA.equals(from)) {
            uploadFileType = AsyncUpload.IMAGE_TYPE;
            for (PicModel p : piclist) {
                // Pictures whose getFrom() is 0 are skipped and not uploaded.
                if (p.getFrom() == 0) {
                    continue;
                }
                File f = new File(p.getUrl());
                attachments.add(f);   
                
                Map<String, Object> attachInfo = new HashMap<>();
                attachInfo.put("attachType", AttachTypeConstant.ATTACH_TYPE_IMAGE);
                attachInfo.put("duration", 0);
                attachInfo.put("fileName", f.getName());
                attachInfos.add(attachInfo);
                attaches.add(new FeedAttachmentModel(f.getName(), "file://" + p.getUrl(), "file://" + p.getUrl(),
                        "file://" + p.getUrl(), AttachTypeConstant.ATTACH_TYPE_IMAGE, 0l));
            }
            
        } else if (FROM_VIDEO.equals(from)) {// 视频
            uploadFileType = AsyncUpload.VIDEO_TYPE;
            File file = new File(videoUrl);// 视频文件
            attachments.add(file);
            
            Map<String, Object> attachInfo = new HashMap<>();
            attachInfo.put("attachType", AttachTypeConstant.ATTACH_TYPE_VIDEO);
            attachInfo.put("duration", videoLength);
            attachInfo.put("fileName", file.getName());
            attachInfos.add(attachInfo);
            // The display image is the .png path derived as in setVideoParam, and the file itself
            // serves as both the source and download URL.
            attaches.add(new FeedAttachmentModel(file.getName(), "file://"
                    + videoUrl.substring(0, videoUrl.length() - 4)
                    + ".png", "file://" + videoUrl, "file://" + videoUrl, AttachTypeConstant.ATTACH_TYPE_VIDEO, videoLength));
        }
        return attaches;
    }

    /**
     * Fills the shared newFeed that the success message carries. It also rewrites the middle
     * avatar URL on the current user object.
     */
    private void generateFeedModel(String feedContentString, UserModel currUser) {
        newFeed.setContent(feedContentString);
        newFeed.setLabels(labels);
        newFeed.setOwner(currUser);
        
        //家长当前选择孩子
        ContactItem myself = AppContext.getInstance().getHost();
        ChildThirdBean child;
        // A parent shows the current child's avatar and leaves the avatar unchanged when no child
        // is set; other users show their own.
        if (myself.isParent()) {
            child = AppContext.getInstance().getCurrentChild();
            if (child != null) {
                currUser.getAvatar().setMiddle(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), child.getId()));
            }
        } else {
            currUser.getAvatar().setMiddle(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), 
                    myself.getId()));
        }
        // Creation time comes from the device clock in milliseconds since the epoch, not from the
        // server.
        newFeed.setCreateTime(new Date().getTime());
        if (FROM_RECORD.equals(from)) {
            // For audio posts, index 0 is the recording, as added first in getAttaches.
            attaches.get(0).setLocal(true);
        }
        if (mActivity.getClass().getSimpleName().equals("AddGrowthView")) {
            newFeed.getHomeworkAssign().setHomeworkAssignId(-1);
        }
        newFeed.setAttachments(attaches);
        
        addReceiverInfo();
    }

    /**
     * Builds receiver models from ids alone: each class also gets its name from the application's
     * class list, and each user carries only its id.
     */
    private void addReceiverInfo() {
        ArrayList<ClazzModel> classList = new ArrayList<>();
        ArrayList<UserModel> userList = new ArrayList<>();
        for (int i = 0; i < selectedClassList.size(); ++i) {
            ClazzModel clazzModel = new ClazzModel();
            String classId = selectedClassList.get(i);
            clazzModel.setClassId(classId);
            clazzModel.setClassName(queryClassName(classId));
            classList.add(clazzModel);
        }
        newFeed.setClazzs(classList);
        for (int j = 0; j < selectedUserList.size(); ++j) {
            UserModel userModel = new UserModel();
            userModel.setUserId(selectedUserList.get(j));
            userList.add(userModel);
        }
        newFeed.setRecievers(userList);
    }

    /**
     * Linear search of the application's class list; an unknown id gives an empty name.
     */
    private String queryClassName(String classId) {
        List<UserClazzModel> classList = EClassApplication.getApplication().getClassList();
        for (UserClazzModel clazz : classList) {
            if (clazz.getClassId().equals(classId)) {
                return clazz.getClassName();
            }
        }
        return "";
    }

    /**
     * Must run first in each post. It clears the three attachment collections so a reused instance
     * does not resend earlier files, and resets isFinished so the new post's handler messages are
     * handled.
     */
    private void setData(Activity activity, boolean isSharing, String from) {
        mActivity = activity;
        mContext = mActivity;
        attachments.clear();
        attachInfos.clear();
        attaches.clear();
        isFinished = false;
        this.isSharing = isSharing;
        this.from = from;
    }

    /**
     * Returns false without sending when there is neither text nor an attachment, or when the text
     * exceeds MAXCONTENT. Only on success does it show the loading dialog and prepare content for
     * the request body.
     */
    private boolean processContent(String feedContentString, EmojiEditTextView mContentEdit) {

        boolean isOk;
        if (feedContentString.equals("") && attachments.size() == 0) {
            if (!mActivity.getClass().getSimpleName().equals("AddGrowthView")) {
                ToastUtil.showNoticeToast(mContext, mContext.getResources().getString(R.string.feed_no_content));
            } else {
                ToastUtil.showNoticeToast(mContext, mContext.getResources().getString(R.string.archive_add_content));
                ((AddGrowthView) mContext).seSureClickable();
            }
            isOk = false;
        } else if (feedContentString.length() > MAXCONTENT) {
            ToastUtil.showNoticeToast(mContext, mContext.getResources().getString(R.string.feed_content_overlimit));
            isOk = false;
        } else {
            isOk = true;
            showLoadingDialog(mContext.getResources().getString(R.string.send_posting), mContext);
            content = "";

            try {
                // The escaped text has line breaks turned into <br> and is then URL-encoded as
                // UTF-8. If encoding throws, content keeps the escaped value.
                content = Util.escapeJavaString(mContentEdit.getText().toString());
                content = URLEncoder.encode(content.replace("\n", "<br>"), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        return isOk;
    }

    /**
     * Builds the URL query: fromApp is always 1 and isAsyn always true. labelIds is added only
     * when some label has tag 1, as a comma-joined list such as "5,7".
     */
    private Map<String, Object> getUrlParam(String methodName, EClassApplication app,
            List<FeedLabelModel> labels) {

        Map<String, Object> params = new HashMap<>();
        params.put("method", methodName);
        params.put("ownerId", app.getCurrentUser().getUserId());
        params.put("fromApp", 1);
        params.put("channelId", app.getChannelName());
        params.put("isAsyn", true);

        List<Integer> labelList = processLabels(labels);
        if (labelList.size() > 0) {
            params.put("labelIds", StringUtil.join(labelList, ","));
        }
        return params;
    }

    /**
     * Builds the form body. A private message goes to the current user's id, a growth post goes
     * only to the first class with no userIds, and other posts send both selected lists
     * comma-joined.
     */
    private Map<String, String> getRequestParam(EClassApplication app) {

        Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        // Gson writes the list of maps as a JSON array, one object with attachType, duration and
        // fileName per file, in upload order.
        String attachesInfoString = gson.toJson(attachInfos);

        params.put("content", content);
        if (!isSharing) {// 私信
            params.put("userIds", app.getCurrentUser().getUserId());
            params.put("classIds", "");
        } else if (mActivity.getClass().getSimpleName().equals("AddGrowthView")) {
            params.put("classIds", app.getClassList().get(0).getClassId());
        } else {
            params.put("userIds", StringUtil.join(selectedUserList, ","));
            params.put("classIds", StringUtil.join(selectedClassList, ","));
        }
        params.put("attachInfo", attachesInfoString);
        return params;
    }

    /**
     * Each post creates a new Timer whose task runs on the Timer's own thread; it only sends a
     * message, so the handling happens on mHandler's thread.
     */
    private void setTimeOutProcess() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msgTimeOut = new Message();
                msgTimeOut.what = TIME_OUT;
                mHandler.sendMessage(msgTimeOut);
            }
        }, TIME_LIMIT);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (isFinished) {
                        break;
                    }
                    FeedModel _feed = (FeedModel) msg.obj;
                    DialogUtil.cancelDialog(mLoadingDialog);

                    // Private messages skip the trend events, but the growth-archive update below
                    // is posted for every successful post.
                    if (isSharing) {
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_TREND, _feed));
                        // 帖子带有标签时刷新标签
                        if (_feed.getLabels() != null && _feed.getLabels().size() > 0) {
                            EventBus.getDefault().post(
                                    new BaseEvents(EventsConfig.NEW_TREND_LABEL, _feed.getLabels()));
                        }
                    }
                    
                    // The same feed is stored under "data" and "type". "from" is added only when
                    // the single attachment's download URL ends in .mp4.
                    HashMap<String, FeedModel> data = new HashMap<String, FeedModel>();                    
                    data.put("data", _feed);
                    data.put("type", _feed);
                    // The two conditions together mean exactly one attachment.
                    if (_feed.getAttachments().size() > 0 && _feed.getAttachments().size() == 1) {
                        FeedAttachmentModel model = _feed.getAttachments().get(0);
                        if (model.getDownloadUrl().endsWith(".mp4")) {
                            data.put("from", _feed);
                        }
                    }
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.ARCHIVE_GROWTH_UPDATE, data));
                    
                    // Closes the posting screen and stops the timer so TIME_OUT is not sent for
                    // this post.
                    mActivity.finish();
                    isFinished = true;
                    timer.cancel();
                    break;
                case MSG_FAILURE:
                    if (isFinished) {
                        break;
                    }
                    DialogUtil.cancelDialog(mLoadingDialog);
                    if (msg.obj != null) {
                        ToastUtil.showErrorToast(mContext, msg.obj.toString());
                    } else {
                        ToastUtil.showErrorToast(mContext, mContext.getResources().getString(
                                R.string.post_failed));
                    }
                    isFinished = true;
                    timer.cancel();
                    break;
                case TIME_OUT:
                    if (isFinished) {
                        break;
                    }
                    DialogUtil.cancelDialog(mLoadingDialog);
                    ToastUtil.showErrorToast(mContext, mContext.getResources()
                            .getString(R.string.post_timeout));
                    //取消所有任务
                    ApiHttpManager.getManager().cancelTask(true);
                    isFinished = true;
                    timer.cancel();
                    break;
                // Sent right after success or failure, and not guarded by isFinished, so the
                // dialog is cancelled even when the outcome itself was ignored.
                case MSG_CANCEL_LOADING_DIALOG:
                    DialogUtil.cancelDialog(mLoadingDialog);
                    break;
                default:
                    break;
            }
            // Runs after every message, including the dialog-cancel one. onResponse reads
            // attachments before it posts its messages, so the upload list is built first.
            attachments.clear();//上传完成之后 清空上传文件集合
            if (mActivity.getClass().getSimpleName().equals("AddGrowthView")) ((AddGrowthView) mContext).seSureClickable();
        }
    };

    /**
     * Turns the server reply into handler messages. A status_id of 0 means accepted: the new feed
     * id is recorded, the files are uploaded, and success is posted. Any other reply posts
     * failure.
     */
    private ResultCallback<String> mTweetInfoResponseCallback = new ResultCallback<String>() {
        private Map<String, Object> resultMap;

        @Override
        public void onResponse(String response) {
            resultMap = ApiHttpManager.getManager()
                    .handleResponse(this.getUrl(), response, attachments);
            if (resultMap != null && resultMap.containsKey("filterData")) {
                String filterData = (String) resultMap.get("filterData");
            }

            if (resultMap != null && (Integer) resultMap.get("status_id") == 0) {
                int newFeedId = (Integer) resultMap.get("id");
                // 调用文件上传方法
                if (0 < attachments.size()) {
                    List<UploadFileInfos> uploadFileInfoList = (List) resultMap
                            .get("fileInfos");
                    List<LocalFileInfo> localFileInfos = new ArrayList<>();
                    for (File f : attachments) {
                        localFileInfos.add(new LocalFileInfo(f.getName(), f.getAbsolutePath()));
                    }
                    ApiHttpManager.getManager().asyncUploadFiles(mContext, uploadFileInfoList,
                            localFileInfos, tweetContent, uploadFileType, newFeedId);
                }
                // The server id and fromApp are set on the shared newFeed before it is sent as the
                // message object.
                newFeed.setId(newFeedId);
                newFeed.setFromApp(1);

                mHandler.obtainMessage(MSG_SUCCESS, newFeed).sendToTarget();
                mHandler.sendEmptyMessage(MSG_CANCEL_LOADING_DIALOG);
            } else {
                // When the server returns response_msg, that text is shown in the error toast;
                // otherwise a generic failure text is used.
                if (resultMap != null && resultMap.containsKey("response_msg")) {
                    mHandler.obtainMessage(MSG_FAILURE, resultMap.get("response_msg")).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                }
                mHandler.sendEmptyMessage(MSG_CANCEL_LOADING_DIALOG);
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            // Transport errors carry no text, so the handler shows the generic failure message.
            mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
            mHandler.sendEmptyMessage(MSG_CANCEL_LOADING_DIALOG);
        }
    };

    TextHttpResponseHandler mTweetInfoResponse = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {}
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {}
    };

    /**
     * Stores the caller's list itself; later changes on either side are visible to both.
     */
    public void setSelectedUserList(List<String> selectedUserList) {
        this.selectedUserList = selectedUserList;
    }

    public void setSelectedClassList(List<String> selectedClassList) {
        this.selectedClassList = selectedClassList;
    }

    public void setNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }
    
    /**
     * The string must be in a format that DateUtil.beyondCurrTime accepts, and its spaces are
     * encoded when it is added to the URL.
     */
    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }
}
