/*
 * Changes the signed-in user's password from a form with three fields: edit1 as the old password,
 * edit2 as the new one and edit3 as its repeat. A save click checks the network, a minimum length
 * of 6 for all three fields and that the two new entries match, then encrypts the old and new
 * passwords and sends them through SettingsController.editPassword. The save control stays
 * disabled until that request succeeds or fails; on success the local password is updated and the
 * screen closes. Back, by button or key, hides the keyboard for all three fields before finishing.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.EncodeUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;

import java.util.HashMap;
import java.util.Map;

//修改密码
public class SettingsEditpassView extends InsideActivity
{
	private static String TAG = "SettingsEditpassView";
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private TextView save;
	private InputMethodManager imm;
	private EClassApplication app;
	private Context context;
	
	/**
	 * Stays null when its constructor throws; encrypt then throws on save, and the catch below
	 * handles that like any other encryption error.
	 */
	private EncodeUtil encodeutil;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.settings_edit_pass);
        app=(EClassApplication)getApplicationContext();
        context=this;
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        initView();       //初始化各控件
        
        //加密工具
        try
        {
        	encodeutil=new EncodeUtil();
		}
        catch (Exception e1)
        {
        	encodeutil=null;
		}
        
    }  
    
    //初始化各控件
    private void initView()
    {
    	save=(TextView)findViewById(R.id.save);
    	edit1=(EditText)findViewById(R.id.edit1);
    	edit2=(EditText)findViewById(R.id.edit2);
    	edit3=(EditText)findViewById(R.id.edit3);
    }
    
    //点击事件处理
    public void buttonClick(View v)
    {
    	// Click handler for the layout's back and save controls.
    	switch (v.getId())
		{
		case R.id.back:  //返回键
			imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edit2.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edit3.getWindowToken(), 0);
			finish();
			break;
		case R.id.save:  //保存
			// Checks run in order and stop at the first failure: network, then length (6
			// characters or more in every field, counting spaces), then whether the two new
			// entries match.
			if(!Util.isNetOn())  //网络不通
				NetAlertEnum.NO_NET.showToast();
			else if(edit1.getText().length()<6 || edit2.getText().length()<6 || edit3.getText().length()<6)  //密码输入必须大于等于6位
				ToastUtil.showErrorToast(context, context.getResources().getString(R.string.settingeditpassview_editpassword__fail1));
			else if(!edit2.getText().toString().equals(edit3.getText().toString()))  //两次新密码输入不一致
				ToastUtil.showErrorToast(context, context.getResources().getString(R.string.settingeditpassview_editpassword__fail2));
			else
			{
				save.setEnabled(false);  //更新密码中，保存不可用，防止多次点击
				
				//请求参数
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("userId", app.getCurrentUser().getUserId());
				// The request names the setting being changed by key, with the encrypted new
				// password as its value.
				params.put("key", "user_password");
				try 
				{
					// Only the trimmed texts are encrypted; both are encrypted before any request
					// is made, so a failure in either sends nothing.
					params.put("oldPassword", encodeutil.encrypt(edit1.getText().toString().trim()));
					params.put("value", encodeutil.encrypt(edit2.getText().toString().trim()));
				} 
				catch (Exception e) 
				{
					// On an encryption error the request is not sent.
					e.printStackTrace();
					save.setEnabled(true);
					return;
				}
				
				//密码修改请求数据
				SettingsController.INSTANCE.editPassword(context, params, new OnControllerResponseHandler<String>() {
					// The local password is updated only after the server accepts the change,
					// using the untrimmed text of edit2.
					@Override
					public void onSuccess(MessageModel msg, String jsonString)//成功  
					{
						save.setEnabled(true);
						
						SettingsController.INSTANCE.updateMyPassword(edit2.getText().toString());//设置本地用户信息新密码
						
						MessageConfig.showHookToast(context, msg);  //成功，对号提示
						//不显示键盘
						imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(edit2.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(edit3.getWindowToken(), 0);
						finish();
					}
					
					// Re-enables save so the user can correct the fields and try again; the form
					// is left as typed.
					@Override
					public void onFailure(MessageModel msg)  //失败
					{
						save.setEnabled(true);
						
						MessageConfig.showToast(context, msg);  //失败，错号提示
					}
				});
			}
			break;
		default:
			break;
		}
    }

    //按键监听
    @Override  
	public final boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// The back key hides the keyboard, finishes and is consumed by returning true; other keys
    	// return false without calling the superclass.
    	boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//不显示键盘
			imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edit2.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edit3.getWindowToken(), 0);
			finish();
			status = true;
		}
    	return status;
	}
    
    @Override
    public void onDestroy()
	{
		super.onDestroy();
	}
}
