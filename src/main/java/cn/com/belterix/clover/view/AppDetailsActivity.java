/*
 * Shows one app-store entry and lets the user add it or remove it. onCreate reads a ClassApp
 * passed under the "app" extra and fills the header and summary views from it. getDetailsNew then
 * fetches the full record, converts the JSON into an AppDetailsResult through dataChange, and
 * fills the description, developer, date, version and screenshot views. The fields id, appStatus
 * and hasOperate are state shared by the methods: the operate button reads appStatus to choose
 * addAppNew or removeAppNew, a successful reply flips it between "0" and "1" and redraws the
 * button, and hasOperate makes leaving report RESULT_OK. getDetails, addApp and removeApp do the
 * same work over AsyncTask-based BaseTask objects that call the api's blocking methods.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.change.AppStoreAddBean;
import cn.com.belterix.change.AppStoreDetailBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AppApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppScreenShot;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.SimUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.VerticalScrollView;

import com.google.gson.Gson;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.utilities.LogUtil;
import com.torrevio.view.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.FileUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AppDetailsActivity extends BaseActivity {
    
    /**
     * Summary views filled from the passed-in ClassApp in initDefaultView; tv_name and tv_name2
     * always receive the same name.
     */
    @Bind(R.id.tv_name) TextView tv_name;
    @Bind(R.id.iv_type) ImageView iv_type;
    @Bind(R.id.tv_content_classify) TextView tv_content_classify;
    @Bind(R.id.tv_app_size) TextView tv_app_size;
    @Bind(R.id.tv_description) TextView tv_description;
    @Bind(R.id.tv_modify_date) TextView tv_modify_date;
    @Bind(R.id.tv_dev_name) TextView tv_dev_name;
    @Bind(R.id.tv_app_version) TextView tv_app_version;
    @Bind(R.id.iv_img) ImageView iv_img;
    @Bind(R.id.btn_operate) Button btn_operate;
    
    /**
     * Second copies of name, size and classification sit in their own rows, and the ll_ wrappers
     * are what get hidden when a value is missing, so the row's label disappears with its text.
     */
    @Bind(R.id.tv_name2) TextView tv_name2;
    @Bind(R.id.ll_name2) LinearLayout ll_name2;
    
    @Bind(R.id.tv_app_size2) TextView tv_app_size2;
    @Bind(R.id.ll_app_size2) LinearLayout ll_app_size2;
    /**
     * Hidden together with the first size text when the app size is zero.
     */
    @Bind(R.id.divider) View divider;
    
    @Bind(R.id.tv_content_classify2) TextView tv_content_classify2;
    @Bind(R.id.ll_content_classify2) LinearLayout ll_content_classify2;
    
    /**
     * Row inside hs_screenshot that receives one ImageView per screenshot; the scroll view's
     * height is set from the screen width only once screenshots arrive.
     */
    @Bind(R.id.ll_screenshot) LinearLayout ll_screenshot;
    @Bind(R.id.ll_dev_name) LinearLayout ll_dev_name;
    @Bind(R.id.ll_app_version) LinearLayout ll_app_version;
    @Bind(R.id.ll_modify_date) LinearLayout ll_modify_date;
    /**
     * Hidden only when both the content classification is empty and the size is zero.
     */
    @Bind(R.id.ll_classify_and_size) LinearLayout ll_classify_and_size;

    
    @Bind(R.id.hs_screenshot) HorizontalScrollView hs_screenshot;
    
    //咨询
    @Bind(R.id.consultingL) View consultingV;
    /**
     * Entries of the consulting block; their click listeners are set in initConsulting, which runs
     * only on a successful detail reply when the school type is not JXT.
     */
    @Bind(R.id.online) View onLineV;
    @Bind(R.id.call) View callV;
    
    /**
     * Scroll container for the detail section; initDefaultView leaves it hidden and a successful
     * detail reply shows it.
     */
    @Bind(R.id.vs_container) VerticalScrollView vs_container;
    
    /**
     * One API object serves both styles of request: the blocking calls used inside BaseTask, and
     * the *New calls that take this activity and a response handler.
     */
    private AppApiImpl api = new AppApiImpl();
    /**
     * Task handles are kept so that a new request can cancel a still-running task of the same kind
     * before replacing it.
     */
    private BaseTask<Void, AppDetailsResult> getDetailsTask;
    private BaseTask<Void, MsgResult> addAppTask;
    private BaseTask<Void, MsgResult> removeAppTask;
    /**
     * Created in onCreate after initHeader; each response handler hides it as its first step, and
     * onDestroy dismisses it.
     */
    private LoadingDialog dialogLoading;
    private BitmapManager bitmapManager;
    
    /**
     * id is the app key sent with every request. appStatus is a string code: "-1" not authorised,
     * "0" can be added, "1" can be removed, and any other value hides the button.
     */
    private String id, appStatus;
    /**
     * This activity, used as the context when screenshot ImageViews are created inside response
     * callbacks.
     */
    private Activity ctx;
    private Resources res;
    /**
     * Set to true by any successful add or remove and never reset; setResultIfNeed reads it when
     * the user leaves.
     */
    private boolean hasOperate = false;
    private ClassApp lastApp;//上一个页面传来的app对象，需要从此app对象中获取一些数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // res must be assigned before initHeader runs, because initHeader reads the title string
        // through it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_details_layout);
        ctx = this;
        res = this.getResources();
        
        initHeader();
        // The dialog is created after the content view is set and before any request can call
        // showLoadingDialog.
        this.dialogLoading = new LoadingDialog(this);
        AppContext appContext = AppContext.getInstance();
        bitmapManager = appContext.getBitmapManager();
        
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no app to show, so the activity finishes at once and returns
        // before any view is filled or any request is sent.
        if(bundle!=null){
            // The "app" extra is cast to ClassApp; its id and status are copied out and become the
            // request key and the button state.
            lastApp = (ClassApp) bundle.get("app");
            id = lastApp.getId();
            appStatus = lastApp.getAppStatus();
        }else{
            this.finish();
            return;
        }
        
        // initDefaultView must run before getDetailsNew: it fills the summary from lastApp and
        // wires the button, and the detail reply only fills the remaining rows.
        this.initDefaultView();
        this.getDetailsNew();
    }
    
    /**
     * Fills the summary from lastApp with no network call and wires the operate button. Missing
     * values hide their rows. For example, size 0 with an empty classification hides the divider,
     * both size texts, the second classification row and the whole classify-and-size row.
     */
    private void initDefaultView(){
        this.bitmapManager.displayAppIcon(iv_img, lastApp.getImg());
        vs_container.setVisibility(View.VISIBLE);
        tv_name.setText(lastApp.getName());
        tv_name2.setText(lastApp.getName());
        // Both branches hide the type icon, so it stays hidden whatever the app property holds.
        if(StringUtils.isEmpty(lastApp.getAppProperty())){
            iv_type.setVisibility(View.GONE);
        }else{
            iv_type.setVisibility(View.GONE);
        }
        
        String contentClassifyStr = lastApp.getContentClassify();
        // The first classification text is set even when it is empty; only the second row is
        // hidden for an empty value.
        tv_content_classify.setText(contentClassifyStr);
        if(StringUtils.isEmpty(contentClassifyStr)){
            ll_content_classify2.setVisibility(View.GONE);
        }else{
            tv_content_classify2.setText(contentClassifyStr);
        }
        
        long appSize = lastApp.getAppSize();
        // A size of zero is treated as missing rather than passed to FileUtils.formatFileSize.
        if(appSize==0){
            divider.setVisibility(View.GONE);
            tv_app_size.setVisibility(View.GONE);
            ll_app_size2.setVisibility(View.GONE);
        }else{
            String appSizeStr = FileUtils.formatFileSize(appSize);
            tv_app_size.setText(appSizeStr);
            tv_app_size2.setText(appSizeStr);
        }
        
        //如果大小和内容分类都没有数据，则整个ll_classify_and_size都不显示
        if(appSize==0 && StringUtils.isEmpty(contentClassifyStr)){
            ll_classify_and_size.setVisibility(View.GONE);
        }
        
        
        this.showOPButtonByStatus();
        
        // The listener is wired once but reads appStatus at click time. After an add succeeds and
        // sets "1", the same click runs removeAppNew next. For "-1" or any other code the click
        // does nothing.
        btn_operate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if("0".equals(appStatus)){
                    addAppNew();
                }else if("1".equals(appStatus)){
                    removeAppNew();
                }
            }
        });
        
        // The detail container ends hidden here even though it was made visible above; only a
        // successful detail reply shows it again.
        vs_container.setVisibility(View.GONE);
    }
    
    /**
     * Restyles the single operate button from appStatus; called at start and after each successful
     * add or remove. No branch sets the button visible again, so once an unknown code hides it, it
     * stays hidden. The not-authorised style keeps the button shown, but the click listener
     * ignores that code.
     */
    private void showOPButtonByStatus(){
        if("-1".equals(appStatus)){
            //未授权
            btn_operate.setText(res.getString(R.string.app_op_not_auth));
            btn_operate.setTextColor(res.getColor(R.color.app_op_gray));
            btn_operate.setBackgroundResource(R.drawable.bg_btn_app_not_auth);
        }else if("0".equals(appStatus)){
            //添加
            btn_operate.setText(res.getString(R.string.app_op_add));
            // A ColorStateList lets the text colour follow the button's pressed and enabled
            // states, unlike the single colour used for the not-authorised case.
            btn_operate.setTextColor(res.getColorStateList(R.color.theme_color));
            btn_operate.setBackgroundResource(R.drawable.bg_btn_app_add);
        }else if("1".equals(appStatus)){
            //移除
            btn_operate.setText(res.getString(R.string.app_op_remove));
            btn_operate.setTextColor(res.getColorStateList(R.color.app_op_remove_textcolor));
            btn_operate.setBackgroundResource(R.drawable.bg_btn_app_remove);
        }else{
            btn_operate.setVisibility(View.GONE);
        }
    }
    
    private void initHeader(){
        // The title and back button come from a header included in the layout and are found by id
        // instead of through @Bind.
        TextView titleTv = (TextView) this.findViewById(R.id.header_title);
        titleTv.setText(res.getString(R.string.app_app_details));
        
        View backBtn = this.findViewById(R.id.header_back);
        backBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The result is set before finish so that it reaches the caller.
                setResultIfNeed();
                finish();
            }
        });
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the result and finishes the activity, then still passes the event to
        // the superclass; other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultIfNeed();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * When nothing was added or removed, no result is set, so the caller receives Android's
     * default RESULT_CANCELED.
     */
    private void setResultIfNeed(){
        if(hasOperate){
            setResult(RESULT_OK);
        }
    }
    
    private void showLoadingDialog(){
        if(this.dialogLoading!=null){
            dialogLoading.show();
        }
    }
    
    /**
     * Hides rather than dismisses, so the same dialog can be shown again for the next request; it
     * is dismissed only in onDestroy.
     */
    private void hideLoadingDialog(){
        if(this.dialogLoading!=null){
            dialogLoading.hide();
        }
    }

    @Override
    protected void onDestroy() {
        if(this.dialogLoading!=null){
            dialogLoading.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * Returns value unless StringUtils.isEmpty judges it empty; for example, a null description
     * becomes the no_data string.
     */
    private String checkEmptyData(String value, String defaultValue){
        if(!StringUtils.isEmpty(value)){
            return value;
        }else{
            return defaultValue;
        }
    }
    
    
    /**
     * Variant of the detail fetch built on BaseTask. api.appDetails runs off the main thread, and
     * the listener applies the same display rules as getDetailsNew.
     */
    private void getDetails(){
        this.showLoadingDialog();
        if(getDetailsTask != null){
            // Only a task that is still RUNNING is cancelled; a finished or pending one is simply
            // replaced.
            if(getDetailsTask.getStatus() == Status.RUNNING){
                getDetailsTask.cancel(true);
            }
        }
        getDetailsTask = new BaseTask<Void, AppDetailsResult>(){
            @Override
            protected AppDetailsResult doInBackground(Void... params) {
                AppDetailsResult result = null;
                try{
                    // An exception leaves result null and is reported through publishProgress as
                    // an AlbumConnectException, the type that onFailed receives.
                    result = api.appDetails(id);
                }catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getDetailsTask.setTaskListener(new TaskListener<AppDetailsResult>() {
            @Override
            public void onSucess(AppDetailsResult result) {
                hideLoadingDialog();
                if(!result.isSuccess()){
                    FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
                }else{
                    ClassApp item = result.getData();
                    
                    vs_container.setVisibility(View.VISIBLE);
                    
                    // The consulting block is set up only when the school type is not JXT;
                    // otherwise it keeps its layout visibility.
                    if (Constants.SCHOOL_TYPE != CustomVersion.JXT) {
                        initConsulting();
                    }
                    
                    String nodata = getResources().getString(R.string.no_data);
                    // An empty description is replaced by the no_data text, while empty developer,
                    // date and version values hide their rows.
                    String descriptionStr = checkEmptyData(item.getDescription(), nodata);
                    tv_description.setText(descriptionStr);
                    
                    if(StringUtils.isEmpty(item.getDevName())){
                        ll_dev_name.setVisibility(View.GONE);
                    }else{
                        tv_dev_name.setText(item.getDevName());
                    }
                    
                    if(StringUtils.isEmpty(item.getModifyDate())){
                        ll_modify_date.setVisibility(View.GONE);
                    }else{
                        tv_modify_date.setText(item.getModifyDate());
                    }
                    
                    if(StringUtils.isEmpty(item.getAppVersion())){
                        ll_app_version.setVisibility(View.GONE);
                    }else{
                        tv_app_version.setText(item.getAppVersion());
                    }
                    
                    List<AppScreenShot> ss = item.getScreenshots();
                    if(!CollectionUtils.isEmpty(ss)){
                        // The thumbnail width is the screen width divided by 2.3, and the height
                        // is that width times 16/9 in integer arithmetic; see getDetailsNew for a
                        // worked example.
                        int screenWidth = UIhelper.getScreenWidth();
                        int picWidth = (int) (screenWidth/2.3);
                        int picHeight = picWidth*16/9;
                        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, picHeight);
                        int margin = res.getDimensionPixelSize(R.dimen.padding_medium);
                        containerLp.topMargin = margin;
                        hs_screenshot.setLayoutParams(containerLp);
                        
                        // The full params array is built before any thumbnail is added, so each
                        // click can open the gallery over all the screenshots, starting at its own
                        // index.
                        final GalleryParam[] params = new GalleryParam[ss.size()];
                        for(int i = 0 ; i < ss.size(); i ++){
                            GalleryParam param = new GalleryParam();
                            param.setUrl(ss.get(i).getPath());
                            params[i] = param;
                        }
                        
                        for(int i = 0 ; i < ss.size(); i ++){
                            AppScreenShot shot = ss.get(i);
                            ImageView child = new ImageView(ctx);
                            // The index is stored as the view's tag and read back in onClick,
                            // because the anonymous listener cannot capture the changing loop
                            // variable i.
                            child.setTag(i);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    picWidth,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            // Only the gaps between thumbnails get a right margin; the last
                            // thumbnail has none, so the row ends flush.
                            if(i!=ss.size()-1){
                                lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
                            }
                            child.setLayoutParams(lp);
                            child.setBackgroundResource(R.drawable.image_bg_border);
                            // One pixel of padding lets the image_bg_border background show as a
                            // frame around the cropped image.
                            child.setPadding(1, 1, 1, 1);
                            child.setScaleType(ScaleType.CENTER_CROP);
                            child.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int pos = (Integer) v.getTag();
                                    UIhelper.showPicInGallery(AppDetailsActivity.this,
                                            GalleryType.tweetImages.getType(), pos, params);
                                }
                            });
                            bitmapManager.displayImage(shot.getPath(), child);
                            ll_screenshot.addView(child);
                        }
                    }else{
                        hs_screenshot.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing on the default serial executor.
        getDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    }
    
    /**
     * Callback variant of the detail fetch, and the one onCreate calls. The api delivers the raw
     * JSON text to the handler, which parses it, converts it with dataChange and fills the detail
     * rows.
     */
    private void getDetailsNew(){
        this.showLoadingDialog();
        api.detailNew(id, this,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideLoadingDialog();
                Gson gson = new Gson();
                // The reply is parsed straight into AppStoreDetailBean. The data's errorMessage
                // text doubles as the success flag, and dataChange checks it.
                AppStoreDetailBean appStoreDetailBean = gson.fromJson(responseString, AppStoreDetailBean.class);
                AppStoreDetailBean.DataBean dataBean = appStoreDetailBean.getData();
                String sucsess = dataBean.getErrorMessage();
                final AppDetailsResult result = new AppDetailsResult();
                dataChange(sucsess, result, dataBean);//将json解析的数据转换成bean对象
                if(!result.isSuccess()){
                    // On failure, the server's own message is shown as the warning text.
                    FoxToast.showWarning(getApplicationContext(), sucsess, Toast.LENGTH_SHORT);
                }else{
                    ClassApp item = result.getData();
                    
                    vs_container.setVisibility(View.VISIBLE);
                    
                    // Same rule as the BaseTask path: consulting is shown only when the school
                    // type is not JXT.
                    if (Constants.SCHOOL_TYPE != CustomVersion.JXT) {
                        initConsulting();
                    }
                    
                    String nodata = getResources().getString(R.string.no_data);
                    String descriptionStr = checkEmptyData(item.getDescription(), nodata);
                    tv_description.setText(descriptionStr);
                    
                    if(StringUtils.isEmpty(item.getDevName())){
                        ll_dev_name.setVisibility(View.GONE);
                    }else{
                        tv_dev_name.setText(item.getDevName());
                    }
                    
                    if(StringUtils.isEmpty(item.getModifyDate())){
                        ll_modify_date.setVisibility(View.GONE);
                    }else{
                        tv_modify_date.setText(item.getModifyDate());
                    }
                    
                    if(StringUtils.isEmpty(item.getAppVersion())){
                        ll_app_version.setVisibility(View.GONE);
                    }else{
                        tv_app_version.setText(item.getAppVersion());
                    }
                    
                    List<AppScreenShot> ss = item.getScreenshots();
                    if(!CollectionUtils.isEmpty(ss)){
                        // Example: on a screen 1080 pixels wide, 1080/2.3 is about 469.57,
                        // truncated to 469; the height is 469*16/9 = 7504/9, which integer
                        // division makes 833. The scroll view gets that height, and each thumbnail
                        // is 469 wide and fills it.
                        int screenWidth = UIhelper.getScreenWidth();
                        int picWidth = (int) (screenWidth/2.3);
                        int picHeight = picWidth*16/9;
                        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, picHeight);
                        int margin = res.getDimensionPixelSize(R.dimen.padding_medium);
                        containerLp.topMargin = margin;
                        hs_screenshot.setLayoutParams(containerLp);

                        // Each GalleryParam holds only the screenshot URL; the position passed on
                        // click selects which one opens first.
                        final GalleryParam[] params = new GalleryParam[ss.size()];
                        for(int i = 0 ; i < ss.size(); i ++){
                            GalleryParam param = new GalleryParam();
                            param.setUrl(ss.get(i).getPath());
                            params[i] = param;
                        }

                        for(int i = 0 ; i < ss.size(); i ++){
                            AppScreenShot shot = ss.get(i);
                            ImageView child = new ImageView(ctx);
                            child.setTag(i);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    picWidth,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            if(i!=ss.size()-1){
                                lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
                            }
                            child.setLayoutParams(lp);
                            child.setBackgroundResource(R.drawable.image_bg_border);
                            child.setPadding(1, 1, 1, 1);
                            child.setScaleType(ScaleType.CENTER_CROP);
                            child.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int pos = (Integer) v.getTag();
                                    UIhelper.showPicInGallery(AppDetailsActivity.this,
                                            GalleryType.tweetImages.getType(), pos, params);
                                }
                            });
                            bitmapManager.displayImage(shot.getPath(), child);
                            ll_screenshot.addView(child);
                        }
                    }else{
                        hs_screenshot.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * Maps the parsed JSON entity onto a ClassApp so that the same display code as the BaseTask
     * path can run. Success is true only when the message equals the exact query-success text; any
     * other text, including null, gives false. When resultEntity is null the method returns after
     * setting the flag, and result gets no data.
     */
    private void dataChange(String sucsess,AppDetailsResult result,AppStoreDetailBean.DataBean dataBean) {
        if ("查询成功".equals(sucsess)){
            result.setSuccess(true);
        }else {
            result.setSuccess(false);
        }
        AppStoreDetailBean.DataBean.ResultEntityBean resultEntityBean = dataBean.getResultEntity();
        if (resultEntityBean == null){
            return;
        }
        ClassApp classApp = new ClassApp();
        classApp.setImg(resultEntityBean.getIcon());
        classApp.setAppVersion(resultEntityBean.getAppVersion());
        classApp.setAppTerminalType(resultEntityBean.getType());
        classApp.setAppProperty(resultEntityBean.getAppLevel());
        classApp.setModifyDate(resultEntityBean.getVersionUpdateTime());
        classApp.setAppSize(resultEntityBean.getAppSize());
        classApp.setName(resultEntityBean.getShortName());
        // The app key from the reply is stored as the ClassApp id, the same field onCreate reads
        // as the request key.
        classApp.setId(resultEntityBean.getAppKey());
        classApp.setDevName(resultEntityBean.getDeveloperName());
        // The cast expects the description field to hold a string or null.
        classApp.setDescription((String) resultEntityBean.getDescription());
        List<AppStoreDetailBean.DataBean.ResultEntityBean.AppPicsBean> mList = resultEntityBean.getAppPics();
        List<AppScreenShot> cList = new ArrayList<AppScreenShot>();
        // Each picture entry becomes one AppScreenShot carrying only its path, in the same order,
        // so gallery index i matches picture i.
        for (int  i = 0; i < mList.size(); i ++){
            AppScreenShot screenShot = new AppScreenShot();
            screenShot.setPath(mList.get(i).getPicPath());
            cList.add(screenShot);
        }
        classApp.setScreenshots(cList);
        result.setData(classApp);
    }

    /**
     * 初始化在线咨询模块
     */
    private void initConsulting(){
        
        // Makes the consulting block visible before its click listeners are set; called only from
        // a successful detail reply.
        consultingV.setVisibility(View.VISIBLE);
        
        //在线咨询
        this.onLineV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat screen with a fixed contact id and the default contact name
                // string.
                Intent intent = new Intent(AppDetailsActivity.this, FleafChatView.class);
                intent.putExtra("key_contact_id", "10");
                intent.putExtra("key_contact_name", getString(R.string.default_fbr));
                startActivity(intent);
            }
        });
        this.callV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials without a chooser and needs the CALL_PHONE permission. It is
                // tried only when SimUtils reports a usable SIM; otherwise the user gets a warning
                // toast.
                boolean isSimCanUse = SimUtils.isCanUseSim(AppDetailsActivity.this);
                if (isSimCanUse) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:010-00000000"));
                    startActivity(intent);
                } else {
                    FoxToast.showWarning(AppDetailsActivity.this, R.string.warn_simcard_not_available, Toast.LENGTH_SHORT);
                }
            }
        });
        
        
    }
    
    
    /**
     * Variant of adding built on BaseTask, with the same cancel-then-replace pattern as
     * getDetails. On success it sets hasOperate, sets appStatus to "1" and restyles the button for
     * removal.
     */
    private void addApp(){
        this.showLoadingDialog();
        if(addAppTask != null){
            if(addAppTask.getStatus() == Status.RUNNING){
                addAppTask.cancel(true);
            }
        }
        addAppTask = new BaseTask<Void, MsgResult>(){
            @Override
            protected MsgResult doInBackground(Void... params) {
                MsgResult result = null;
                try{
                    result = api.addApp(id);
                }catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        addAppTask.setTaskListener(new TaskListener<MsgResult>() {
            @Override
            public void onSucess(MsgResult result) {
                hideLoadingDialog();
                // A reply that reports failure leaves appStatus unchanged and shows the server
                // message instead.
                if(result.isSuccess()){
                    hasOperate = true;
                    appStatus = "1";
                    showOPButtonByStatus();
                }else{
                    FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        
        addAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    }
    
    /**
     * Mirror of addApp that calls api.removeApp. On success appStatus becomes "0", so the button
     * offers adding again.
     */
    private void removeApp(){
        this.showLoadingDialog();
        if(removeAppTask != null){
            if(removeAppTask.getStatus() == Status.RUNNING){
                removeAppTask.cancel(true);
            }
        }
        removeAppTask = new BaseTask<Void, MsgResult>(){
            @Override
            protected MsgResult doInBackground(Void... params) {
                MsgResult result = null;
                try{
                    result = api.removeApp(id);
                }catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        removeAppTask.setTaskListener(new TaskListener<MsgResult>() {
            @Override
            public void onSucess(MsgResult result) {
                hideLoadingDialog();
                if(result.isSuccess()){
                    hasOperate = true;
                    appStatus = "0";
                    showOPButtonByStatus();
                }else{
                    FoxToast.showWarning(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onFailed(AlbumConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        
        removeAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
    }

    /**
     * Callback variant of adding, run by the operate button when appStatus is "0". The reply is
     * parsed as AppStoreAddBean, and its data's errorMessage decides the outcome.
     */
    private void addAppNew(){
        this.showLoadingDialog();
        api.addNew(id, this, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideLoadingDialog();
                Gson gson = new Gson();
                AppStoreAddBean appStoreAddBean = gson.fromJson(responseString, AppStoreAddBean.class);
                MsgResult result = new MsgResult();

                // A missing data object or message is shown as a network error, and the status
                // does not change.
                if (appStoreAddBean.getData() == null || appStoreAddBean.getData().getErrorMessage() == null) {
                    FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                } else {
                    // Success is recognised only by an exact match of the returned message with
                    // the add-success text; any other message is shown to the user as a warning.
                    if (appStoreAddBean.getData().getErrorMessage().equals("添加成功") ) {
                        result.setSuccess(true);
                        // Only for the app whose name equals this fixed string, an ADD_HW_FRAGMENT
                        // event is posted on the default EventBus after a successful add.
                        if("畅言作业".equals(lastApp.getName())){
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.ADD_HW_FRAGMENT));
                        }
                    }else {
                        result.setSuccess(false);
                    }
                    if(result.isSuccess()){
                        hasOperate = true;
                        // appStatus flips to "1", so the next click on the same button removes
                        // instead of adds.
                        appStatus = "1";
                        showOPButtonByStatus();
                    }else{
                        FoxToast.showWarning(getApplicationContext(), appStoreAddBean.getData().getErrorMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Callback variant of removal, run by the operate button when appStatus is "1"; it parses the
     * same AppStoreAddBean reply shape as addAppNew.
     */
    private void removeAppNew(){
        this.showLoadingDialog();
        api.removeNew(id, this, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideLoadingDialog();
                // The raw reply text is logged under the NYC tag before parsing.
                LogUtil.info("NYC",responseString);
                Gson gson = new Gson();
                AppStoreAddBean appStoreAddBean = gson.fromJson(responseString, AppStoreAddBean.class);
                MsgResult result = new MsgResult();

                if (appStoreAddBean.getData() == null || appStoreAddBean.getData().getErrorMessage() == null) {
                    FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                } else {
                    // Success is recognised only by an exact match with the remove-success text;
                    // for the same fixed app name, a REMOVE_HW_FRAGMENT event is posted.
                    if (appStoreAddBean.getData().getErrorMessage().equals("移除成功")) {
                        result.setSuccess(true);
                        if("畅言作业".equals(lastApp.getName())){
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.REMOVE_HW_FRAGMENT));
                        }
                    }else {
                        result.setSuccess(false);
                    }
                    if(result.isSuccess()){
                        hasOperate = true;
                        // appStatus flips back to "0", so the button offers adding again and
                        // hasOperate reports RESULT_OK when the user leaves.
                        appStatus = "0";
                        showOPButtonByStatus();
                    }else{
                        FoxToast.showWarning(getApplicationContext(), appStoreAddBean.getData().getErrorMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }
}
