/*
 * Screen with one switch that reads and changes a server-side on/off status through two HTTP GET
 * endpoints. onCreate presets the switch on, shows a loading window and calls initData to fetch
 * the stored value, then initListener wires the back icon and the switch. Each switch change sends
 * the new value with the app key, TGT and school user id, shows a saving dialog while the request
 * runs, and on any failure shows a toast and puts the switch back.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.GetParentCreateGroupStatusBean;

import com.google.gson.Gson;
import com.iflytek.clouddisk.UrlConst;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.utilities.SlipButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elrazo.multiselectalbum.LoadingWindow;

import cz.msebera.android.httpclient.Header;

public class TeacherSetParentCreateGroupStauActivity extends InsideActivity {
    @Bind(R.id.slipButton)
    SlipButton slipButton;
    @Bind(R.id.back)
    ImageView image_back;
    private EClassApplication app;
    /**
     * Window shown only while initData loads the initial value.
     */
    private LoadingWindow mLoading;
    /**
     * Dialog shown only while a switch change is being saved; created on first use by showLoading.
     */
    private LoadingDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_parent_create_group_status);
        app = EClassApplication.getApplication();
        //默认设为true
         slipButton.setCheck(true);
        mLoading = new LoadingWindow(this,getWindow().getDecorView());
        initData();
        initListener();

    }
    /**
     * Creates the saving dialog once, marks it non-cancelable and reuses it, so it stays until a
     * request callback hides it.
     */
    public void showLoading(boolean isShow){
		if(dialog == null) {
			dialog =DialogUtil.createLoadingDialog(this,"设置中");
			dialog.setCancelable(false);
		}
		if(isShow){
			dialog.show();
		}else{
			dialog.dismiss();
		}
	}

    private void initListener() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // Shown before the request, and each callback hides it first thing.
                showLoading(true);
                int visible = 0 ;//不公开
                if(!CheckState){
                    visible = 0;
                }
                else{
                    // Switch on sends status 1, and switch off sends 0.
                    visible = 1;
                }
             // Token and ids are read fresh on each change rather than kept in fields.
             String tgt =   AppContext.getInstance().getSettingManager().getTGT();
             RequestParams params = new RequestParams();
                params.put("client_id", AppContext.getInstance().getAuthToken().getAppkey());
                params.put("tgt", tgt);
                params.put("status", visible);//不公开0，公开1
                params.put("userId", AppContext.getInstance().getAuthToken().getSchoolUserId());
                EClassApplication app = EClassApplication.getApplication();
                app.getClient().get(app, UrlConst.setParentCreatGroupStaus, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                             showLoading(false);
                         ToastUtil.showNoticeToast(TeacherSetParentCreateGroupStauActivity.this,"设置失败");
                        // Reverts to the state before the tap, the same as a non-zero code or a
                        // parse error.
                        slipButton.setCheck(!CheckState);
                    }
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        showLoading(false);
                        try{
                            Gson gson = new Gson();
                            // An empty or malformed body makes fromJson or getCode throw, and the
                            // catch below treats it as a failure.
                            GetParentCreateGroupStatusBean getParentCreateGroupStatusBean = gson.fromJson(s,GetParentCreateGroupStatusBean.class);
                            int code = getParentCreateGroupStatusBean.getCode();
                            if(code == 0){//状态正确
                              ToastUtil.showNoticeToast(TeacherSetParentCreateGroupStauActivity.this,"设置成功");

                            }else{

                                ToastUtil.showNoticeToast(TeacherSetParentCreateGroupStauActivity.this,"设置失败");
                                slipButton.setCheck(!CheckState);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.showNoticeToast(TeacherSetParentCreateGroupStauActivity.this,"设置失败");
                            slipButton.setCheck(!CheckState);


                        }
                    }
                });

            }
        });
    }

    /**
     * Fetches the stored status once at start; every path dismisses the loading window and sets
     * the switch, and network failure, a non-zero code, missing data and parse errors all leave it
     * on.
     */
    private void initData() {
        mLoading.show();
        String tgt =   AppContext.getInstance().getSettingManager().getTGT();
        RequestParams params = new RequestParams();
        params.put("client_id", AppContext.getInstance().getAuthToken().getAppkey());
        params.put("tgt", tgt);
        params.put("userId", AppContext.getInstance().getAuthToken().getSchoolUserId());
        EClassApplication app = EClassApplication.getApplication();
        app.getClient().get(app, UrlConst.getTeacherSetParentCreatGroupStatus, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mLoading.dismiss();
                slipButton.setCheck(true);

            }
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                mLoading.dismiss();
                try{
                    Gson gson = new Gson();
                 GetParentCreateGroupStatusBean getParentCreateGroupStatusBean = gson.fromJson(s,GetParentCreateGroupStatusBean.class);
                 int code = getParentCreateGroupStatusBean.getCode();
                  if(code == 0){//状态正确
                      if(getParentCreateGroupStatusBean.getData() != null){
                         int open = getParentCreateGroupStatusBean.getData().getOpen();
                          // An open value of 0 turns the switch on, and any other value turns it
                          // off.
                          if(open == 0){
                              slipButton.setCheck(true);
                          }else{
                              slipButton.setCheck(false);
                          }
                      }else{
                          slipButton.setCheck(true);
                      }

                  }else{
                      slipButton.setCheck(true);

                  }

                }catch (Exception e){
                    e.printStackTrace();
                    slipButton.setCheck(true);

                }
            }
        });

    }
}
