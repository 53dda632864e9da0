/*
 * Binds each StudentPrivilegeBean to a row with a SlipButton switch and the class name, and turns
 * a switch change into a server request that sets one privilege for that class. The type given at
 * construction picks the request: the video privilege or the circle privilege. A toggle shows the
 * hosting activity's loading indicator. The response handler parses the reply as CommonResp. It
 * hides the indicator again, updates the bean only on a confirmed success, and calls
 * notifyDataSetChanged either way. Rebinding then sets each switch from bean.isOn(), so a failed
 * change falls back to the last confirmed state.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.GeneralAdapter;
import com.iflytek.GeneralViewHolder;
import com.iflytek.eclass.models.CommonResp;
import com.iflytek.eclass.models.StudentPrivilegeBean;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.SetStudentPrivilegeActivity;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.SlipButton;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 开启或关闭学生添加视频、查看其他同学动态的权限
 */
public class SetStudentPrivilegeAdapter extends GeneralAdapter<StudentPrivilegeBean>{
    /**
     * Set in the constructor by casting the context; used to show and hide the loading indicator
     * around each request.
     */
    private SetStudentPrivilegeActivity activity;
    /**
     * Compared against the type chosen at construction, inside the switch listener, to pick which
     * request a toggle sends.
     */
    public static int TYPE_VIDEO = 0;//视频
    public static int TYPE_CIRCLE_DYNAMIC = 1;//圈子
    
    private int type = TYPE_VIDEO;
    public SetStudentPrivilegeAdapter(Context context, int itemRes,int type) {
        super(context, itemRes);
        this.type = type;
        // The cast throws ClassCastException unless the adapter is created with a
        // SetStudentPrivilegeActivity as its context.
        activity = (SetStudentPrivilegeActivity)context;
    }

    @Override
    public void loadDataForViews(GeneralViewHolder holder, int position) {
        final SlipButton slipButton = (SlipButton)holder.getViewById(R.id.slipButton); 
        final TextView tv = (TextView)holder.getViewById(R.id.tv); 
        final StudentPrivilegeBean bean = data.get(position); 
        // The switch always starts from the bean's stored state, so a rebind after a request shows
        // only the state the server has confirmed.
        slipButton.setCheck(bean.isOn());
        tv.setText(bean.getClassName());
        // A new listener is attached on every bind, replacing the one on a reused row, so it
        // always captures this position's bean.
        slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(final boolean CheckState) {
                activity.showLoading(true);
                if(type == TYPE_VIDEO){
                    setVideoPrivilege(bean, CheckState);
                }else if(type == TYPE_CIRCLE_DYNAMIC){
                    setCirclePrivilege(bean, CheckState);
                }
            }
        });
    }
    
    private void setVideoPrivilege(final StudentPrivilegeBean bean,final boolean CheckState){
        // The new switch state is sent as 1 for on and 0 for off, keyed by the bean's class id.
        DataProvider.setVideoPrivilege(context, "设置学生添加视频权限", bean.getClassId(),CheckState?1:0,new TextHttpResponseHandler() {
            private void handleResult(boolean success){
                activity.showLoading(false);
                if(success){
                    
                    ToastUtil.showHookToast(context, "设置成功");
                    // The bean changes only after the server confirms, so the rebind below keeps
                    // the switch where the user put it.
                    bean.setOn(CheckState);
                    notifyDataSetChanged();
                }else{
                    ToastUtil.showErrorToast(context, "设置失败");
                    // The bean is left unchanged here, so rebinding puts the switch back to its
                    // previous position.
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.debug("设置学生添加视频权限", ""+responseString);
                if(responseString==null){
                    handleResult(false);
                    return;
                }
                try{
                    CommonResp result = new Gson().fromJson(responseString, CommonResp.class);
                    // Success needs all three: a parsed result, code 0 and a true data flag. A
                    // reply that fails to parse is caught above and also ends in
                    // handleResult(false).
                    if(result!=null&&result.getCode()==0&&result.isData()){
                        handleResult(true);
                        return;
                    }
                }catch(Exception e){
                    LogUtil.debug("设置学生添加视频权限", ""+e.getMessage());
                }
                handleResult(false);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                LogUtil.debug("设置学生添加视频权限", ""+responseString);
                handleResult(false);
            }
        });
    }
    
    private void setCirclePrivilege(final StudentPrivilegeBean bean,final boolean CheckState){
        // Follows the same flow as the video request, but calls the circle endpoint and shows a
        // notice toast instead of a hook toast on success.
        DataProvider.setCirclePrivilege(context, "设置学生查看其他同学动态权限", bean.getClassId(),CheckState?1:0,new TextHttpResponseHandler() {
            private void handleResult(boolean success){
                activity.showLoading(false);
                if(success){
                    
                    ToastUtil.showNoticeToast(context, "设置成功");
                    bean.setOn(CheckState);
                    notifyDataSetChanged();
                }else{
                    ToastUtil.showErrorToast(context, "设置失败");
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.debug("设置学生查看其他同学动态权限", ""+responseString);
                if(responseString==null){
                    handleResult(false);
                    return;
                }
                try{
                    CommonResp result = new Gson().fromJson(responseString, CommonResp.class);
                    if(result!=null&&result.getCode()==0&&result.isData()){
                        handleResult(true);
                        return;
                    }
                }catch(Exception e){
                    LogUtil.debug("设置学生查看其他同学动态权限", ""+e.getMessage());
                }
                handleResult(false);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                LogUtil.debug("设置学生查看其他同学动态权限", ""+responseString);
                handleResult(false);
            }
        });
    }

}
