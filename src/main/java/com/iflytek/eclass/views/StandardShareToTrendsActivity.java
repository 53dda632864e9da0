/*
 * Composes a feed post that shares one item with classes and users, then sends it to the server.
 * getIntentData reads the item and classifies it, and initViews fills in the preview and
 * preselects every class from the application's class list. The send button calls shareToTweet,
 * which posts everything through the application's HTTP client. The "from" extra chooses the
 * payload: "ktsl" and "ctb" send a title/url JSON with a type code, and any other value sends a
 * one-element attachment array. RecipentActivity can replace the class and user id lists through
 * onActivityResult.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.models.ClazzModel;
import com.iflytek.eclass.models.RecipentListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class StandardShareToTrendsActivity extends InsideActivity{
    /**
     * Intent key for the source. getIntentData calls from.equals on it, so the extra must be
     * present.
     */
    public static final String FROM_TYPE = "from_type";
    @Bind(R.id.receiver_choose) RelativeLayout receiversChooseLayout;
    @Bind(R.id.post_selected) TextView selectedTextView;
    @Bind(R.id.post_description) EmojiEditTextView mContentEdit;
    @Bind(R.id.post_scroll) LinearLayout post_scroll;
    @Bind(R.id.sure) TextView sureBtn;
    @Bind(R.id.back) TextView back;
    @Bind(R.id.ll_attach) LinearLayout ll_attach;
    @Bind(R.id.attach_name) TextView attach_name;
    @Bind(R.id.attach_size) TextView attach_size;
    @Bind(R.id.attach_type)ImageView imgAttachType;
    private Context context;
    /**
     * Ids are joined with commas into the userIds parameter. The list starts empty; the class list
     * is filled from every class in initViews.
     */
    private List<String> selectedUserList = new ArrayList<>();
    private List<String> selectedClassList = new ArrayList<>();
    private EClassApplication app;

    private String defaultContent;

    public String from = "";
    /**
     * Sent as typeExt for link-style shares: 4 for "ktsl", 7 for "ctb".
     */
    private int from_type;

    private String filename;
    private String suffix;
    private String imgThumbPath;
    private String downloadUrl;
    private String previewUrl;
    private String fileSize;
    /**
     * The numeric size is sent as attachSize, while fileSize is only the text shown in the
     * preview.
     */
    private int fileSizeL;
    private long duration;
    private String showName;
    private int attach_type;
    private String shareUrl = "http//www.baidu.com";
    
    LoadingDialog dialogLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_share_to_trends);
        // app must be set before getIntentData, which reads the current user's name.
        context = this;
        app = (EClassApplication)getApplication();
        dialogLoading = new LoadingDialog(this);
        getIntentData();
        initViews();
    }
    private void initViews(){

        mContentEdit.setText(defaultContent);
        // Link-style items hide the size and use a fixed icon for their source.
        if(from.equals("ktsl")||from.equals("ctb")){
            attach_size.setVisibility(View.GONE);
            if(from.equals("ktsl")){
                imgAttachType.setImageResource(R.drawable.group_app_ktsl_icon);
            }else{
                imgAttachType.setImageResource(R.drawable.group_app_mistake_icon);
            }
        }else{
            attach_size.setText(fileSize);
            if(FileUtils.isAudio(suffix)){
                imgAttachType.setImageResource(R.drawable.feed_attachmentlist_radio);
            }else{
                imgAttachType.setImageBitmap(UIhelper.getFileBm(context,suffix));
            }
        }
        attach_name.setText(showName);
        // With no classes there is nothing to share with, so the screen finishes and returns
        // before any listener is attached.
        if(CollectionUtils.isEmpty(app.getClassList())){
            UIhelper.showClassListException(this);
            finish();
            return;
        }
        // Every class is preselected. The label is only filled in when there is exactly one class;
        // otherwise it keeps the layout's text.
        for(ClazzModel c : app.getClassList()){
            selectedClassList.add(c.getClassId());
        }
        if(app.getClassList().size()==1){
            selectedTextView.setText(app.getClassList().get(0).getClassName());
        }
        //获取选择的人员
        this.receiversChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,RecipentActivity.class);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });
        //发送动态
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is only checked for being empty; shareToTweet reads the
                // untrimmed text again.
                String content = mContentEdit.getText().toString().trim();
                if(StringUtils.isEmpty(content)){
                    ToastUtil.showNoticeToast(context, R.string.archive_add_content);
                    return;
                }
                shareToTweet();
            }
        });

        ll_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    
    }
 
	private void getIntentData(){
        Intent intent = getIntent();
        from = intent.getStringExtra(FROM_TYPE);
        filename = intent.getStringExtra("filename");
    	// The literal "{username}" placeholder becomes a "mistakes from <user>" label. Otherwise
    	// the user name is put directly in front of the file name, so "u1" and "notes.pdf" give
    	// "u1notes.pdf".
    	if("{username}".equals(filename)){
        	showName = "来自"+app.getCurrentUser().getUserName().toString()+"的错题";
        }else{
        	showName = app.getCurrentUser().getUserName().toString()+filename;
        }
        defaultContent = intent.getStringExtra("defaultContent");
        if(from.equals("ktsl")){
            from_type = 4;
            shareUrl = intent.getStringExtra("shareUrl");

        }else if(from.equals("ctb")){
            from_type = 7;
            shareUrl = intent.getStringExtra("shareUrl");
        }else{
            suffix = intent.getStringExtra("suffix");
            imgThumbPath = intent.getStringExtra("imgThumbPath");
            downloadUrl = intent.getStringExtra("downloadUrl");
            previewUrl = intent.getStringExtra("previewUrl");
            fileSize = intent.getStringExtra("fileSize");
            fileSizeL = intent.getIntExtra("fileSizeL", 0);
            duration = intent.getLongExtra("duration",0);
            // The FileUtils image, audio and video checks run first. The remaining suffixes are
            // compared case-sensitively, so "PPT" falls through to ATTACH_TYPE_ICW.
            if(FileUtils.isImage(suffix)){
                attach_type = AttachTypeConstant.ATTACH_TYPE_IMAGE;
            }else if(FileUtils.isAudio(suffix)){
                attach_type = AttachTypeConstant.ATTACH_TYPE_AUDIO;
            }else if(FileUtils.isVideo(suffix)){
                attach_type = AttachTypeConstant.ATTACH_TYPE_VIDEO;
            }else if(suffix.equals("ppt")||suffix.equals("pptx")){
                attach_type = AttachTypeConstant.ATTACH_TYPE_PPT;
            }else if(suffix.equals("doc")||suffix.equals("docx")){
                attach_type = AttachTypeConstant.ATTACH_TYPE_WORD;
            }else if(suffix.equals("swf")){
                attach_type = AttachTypeConstant.ATTACH_TYPE_SWF;
            }else{
                attach_type = AttachTypeConstant.ATTACH_TYPE_ICW;
            }
        }
    }

    /**
     * 分享到动态带附件的接口
     */
    private void shareToTweet(){
        // Both HTTP callbacks hide this dialog again.
        this.showLoadingDialog();
        RequestParams params = new RequestParams();
        params.put("ownerId", app.getCurrentUser().getUserId());
        String content = "";
        try{
            // The text is escaped first, then newlines are replaced with "<br>", and the result is
            // URL-encoded in UTF-8, so "<br>" is sent as "%3Cbr%3E". If encoding fails, content
            // stays "" and is still sent.
            content = Util.escapeJavaString(mContentEdit.getText().toString());
            content = URLEncoder.encode(content.replace("\n", "<br>"), "UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("content", content);
        // For example, ["c1","c2"] becomes "c1,c2", and an empty list becomes "".
        params.put("classIds", StringUtil.join(selectedClassList, ","));
        params.put("userIds", StringUtil.join(selectedUserList, ","));
        if(from.equals("ktsl")||from.equals("ctb")){
            String infoExt ="";
            try{
                JSONObject obj = new JSONObject();
                obj.put("title", filename);
                obj.put("url", shareUrl);
                infoExt = obj.toString();
            }catch (Exception e) {

            }
            // If building the JSON fails, infoExt stays "" and is still sent.
            params.put("infoExt", infoExt);
            params.put("typeExt", from_type);
        }else{
            // The array holds a single attachment object. If building the object fails before it
            // is added, attachInfo is sent as "[]".
            JSONArray array = new JSONArray();
            try{
                JSONObject obj = new JSONObject();
                obj.put("attachName",filename);
                obj.put("attachSize",fileSizeL);
                obj.put("attachType",attach_type);
                obj.put("downloadUrl",downloadUrl);
                if(!StringUtils.isEmpty(previewUrl)){
                    obj.put("previewUrl",previewUrl);
                }
                obj.put("thumbUrl",imgThumbPath);
                // 视频或音频附件带时长
                if(attach_type==AttachTypeConstant.ATTACH_TYPE_VIDEO||attach_type==AttachTypeConstant.ATTACH_TYPE_AUDIO){
                    if(duration>0){
                        obj.put("duration",""+duration);
                    }else{
                        obj.put("duration","0");
                    }
                }
                array.put(obj);
            }catch (Exception e){

            }
            String attachInfo = array.toString();
            params.put("attachInfo", attachInfo);
        }
        String url = UrlConfig.SHARE_TO_TWEET_EX;

        app.getClient().post(app,url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                StandardShareToTrendsActivity.this.hideLoadingDialog();
                ToastUtil.showErrorToast(context, R.string.wrong_question_share_fail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                StandardShareToTrendsActivity.this.hideLoadingDialog();
                ToastUtil.showHookToast(context, R.string.wrong_question_share_success);
                // The screen closes only on success; after a failure it stays open with its
                // content, so the user can send again.
                StandardShareToTrendsActivity.this.finish();
            }

        });



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 200 for request 1 counts as a confirmed selection. It replaces both id lists
        // completely and uses the returned names as the label.
        if(200 == resultCode){
            if(1 == requestCode){
                Bundle b = data.getExtras();
                String selectedNameString = b.getString("recipent");
                selectedClassList = b.getStringArrayList("selectClassesId");
                selectedUserList = b.getStringArrayList("selectUsesId");
                selectedTextView.setText(selectedNameString);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void showLoadingDialog(){
    	if(dialogLoading != null){
    		dialogLoading.show();
    	}
    }
    
    private void hideLoadingDialog(){
    	if(dialogLoading != null){
    		dialogLoading.dismiss();
    	}
    }
    
    /**
     * Leaving always goes through this confirmation; only the positive button finishes the
     * activity.
     */
    private void goBack() {
        FoxConfirmDialog dialog = new FoxConfirmDialog(context,
                R.string.sys_exit_title, R.string.cloud_beike_share_back);
        dialog.setPositiveButtonText(R.string.confirm)
                .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StandardShareToTrendsActivity.this.finish();
                    }
                });
        dialog.setNegativeButtonText(R.string.cancel).setOnNegativeButtonClickListener(null);
        dialog.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to the same confirmation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听按键
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    


    @Override
    protected void onDestroy() {
      super.onDestroy();
      // Empties the static list held by RecipentListModel, but only when it has entries.
      if (RecipentListModel.getList() != null && RecipentListModel.getList().size() > 0) {
          RecipentListModel.getList().clear();
      }
    }
}
