/*
 * Collects a free-text message and returns it to the caller. Cancel hides the keyboard and
 * finishes without setting a result, so the caller gets the default RESULT_CANCELED. Save turns
 * away empty text and text that Util.hasEmoji flags. Otherwise it returns the text under
 * "send_word_content" with RESULT_OK.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ArchiveSendWordView extends InsideActivity implements OnClickListener {
	
	private final String TAG = "ArchiveSendWordView";
	private EClassApplication app;
	/**
	 * Holds the message; both buttons read its window token to hide the keyboard.
	 */
	private EditText define_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_write_sendword);
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		
		TextView define_cancel = (TextView) findViewById(R.id.cancel);
		TextView define_save = (TextView) findViewById(R.id.save);
		define_content = (EditText) findViewById(R.id.define_content);
		
		define_cancel.setOnClickListener(this);
		define_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			InputMethodManager cancelImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			cancelImm.hideSoftInputFromWindow(define_content.getWindowToken(), 0);
			finish();
			break;
		case R.id.save:
			// Only an exactly empty string is refused; text of only spaces passes.
			if(define_content.getText().toString().equals("")){
				ToastUtil.showNoticeToast(ArchiveSendWordView.this, "寄语内容不能为空！");
			}else{
				try {
					// The emoji test runs on the UTF-8 URL-encoded text, so Util.hasEmoji sees
					// percent escapes rather than raw characters. A hit shows a toast and keeps
					// the screen open.
					if(Util.hasEmoji(URLEncoder.encode(
							define_content.getText().toString(), "utf-8"))){
						ToastUtil.showNoticeToast(ArchiveSendWordView.this,
								getResources().getString(R.string.evaluate_item_has_emoji));
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("send_word_content",define_content.getText().toString());
					setResult(RESULT_OK,intent);
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(define_content.getWindowToken(), 0);
					finish();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	

}
