/*
 * Lets the user create a custom feed label. The trimmed text is checked to be non-empty, not
 * already among the labels passed in the "labels" extra and free of emoji, and is then sent to the
 * server. On success the activity returns result code 200 with the label's name and server id and
 * closes. The soft keyboard is hidden on a background touch, on cancel and on a successful save.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * 自定义标签
 *
 */
public class FeedCustomLabel extends InsideActivity {

    private EditText label_name;
    private final String TAG= FeedCustomLabel.class.getSimpleName();
    private EClassApplication app;
    /**
     * Replaced in onCreate by the "labels" intent extra and used only for the duplicate check.
     */
    private String[] labelNames = {};
    private int MAX_LABEL_LENGTH = 4;//标签长度
    private LinearLayout labelCustomLayout;
    private InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_label_custom);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (EClassApplication)getApplicationContext();
        FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        TextView save_btn = (TextView) findViewById(R.id.save_btn);
        label_name = (EditText) findViewById(R.id.custom_label);
        labelCustomLayout = (LinearLayout) findViewById(R.id.custom_label_layout);

        labelCustomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch still reach the layout's other handling after the
                // keyboard is hidden.
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(label_name.getWindowToken(), 0);
                return false;
            }
        });

        labelNames = (String[]) getIntent().getCharSequenceArrayExtra("labels");
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm =(InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(label_name.getWindowToken(), 0);
                finish();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty and duplicate checks use the trimmed text, and the trimmed text is saved.
                // The untrimmed text is what gets checked for emoji.
                String labelName = label_name.getText().toString().trim();
                if(labelName.equals("")){
                    ToastUtil.showNoticeToast(FeedCustomLabel.this, getResources().getString(R.string.label_length_too_short));
                }else if(Arrays.asList(labelNames).contains(labelName)){
                    ToastUtil.showNoticeToast(FeedCustomLabel.this, getResources().getString(R.string.label_exists));
                }else{
                    try {
                        // The text is URL-encoded as UTF-8 before Util.hasEmoji inspects it.
                        if(Util.hasEmoji(URLEncoder.encode(label_name.getText().toString(),"utf-8"))){
                            ToastUtil.showNoticeToast(FeedCustomLabel.this,getResources().getString(R.string.evaluate_item_has_emoji));
                        }else{
                            // The new label is owned by the current user.
                            addLabelAsyncTask(labelName,app.getCurrentUser().getUserId());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * 保存动态自定义标签
     */
    private void addLabelAsyncTask(final String labelName, String userId){
        // Without a token the method returns quietly, sending no request and showing no message.
        RequestParams rp = new RequestParams();
        rp.put("labelName", labelName);
        rp.put("ownerId", userId);
        String url = UrlConfig.AddFeedLabel;
        if(app.getToken(url) == null){
            return;
        }else{
            app.getClient().get(this,url,rp,new TextHttpResponseHandler(){
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try{
                        Gson gson = new Gson();
                        // The reply must be JSON with a labelId field. If it cannot be parsed, the
                        // screen stays open and an error message is shown.
                        Result result = gson.fromJson(s,Result.class);
                        Intent intent = new Intent();
                        intent.putExtra("tagName",labelName);
                        intent.putExtra("tagId",result.labelId);
                        // The caller receives result code 200 rather than RESULT_OK, with the
                        // label name under "tagName" and its id under "tagId"; if the reply has no
                        // labelId, tagId is 0.
                        setResult(200, intent);
                        InputMethodManager imm =(InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(label_name.getWindowToken(), 0);
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showErrorToast(FeedCustomLabel.this, getResources().getString(R.string.label_add_failed));
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    ToastUtil.showErrorToast(FeedCustomLabel.this, getResources().getString(R.string.label_add_failed));
                }
            });
        }
    }

    /**
     * Gson fills only labelId from the reply and ignores any other fields.
     */
    class Result{
        public int labelId;
    }

}
