/*
 * Base activity that registers itself with ActivityManager on create, removes itself on destroy,
 * and reports resume and pause to FlowerCollector. setContentView locks portrait unless
 * screenIsAutoRote is set. On KitKat or later with showTitleBar, it tints the status bar and pads
 * the content view. It then binds ButterKnife. Subclasses must set these flags and tintColor
 * before calling setContentView, which reads them.
 */
package com.torrevio.view;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.ActivityMonitor;
import cn.com.belterix.clover.common.SystemBarTintManager;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;

import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.sunflower.FlowerCollector;

public class BaseActivity extends FragmentActivity implements ActivityMonitor.LifecycleCallbacks{
    /** 当前页面布局是否显示顶部 */
    protected boolean showTitleBar = true;

    /** 为true时不设置状态栏着色 */
    protected boolean bDark;

    /** 是否自动旋转屏幕 */
    protected boolean screenIsAutoRote;

    /** 标题栏的颜色，需要的时候在当前Activity中设置值，-1时使用默认颜色 */
    protected int tintColor = -1;

    private SystemBarTintManager mTintManager;

    /**
     * The subclass's full class name, used as the log tag.
     */
    protected String MYTAG = getClass().getName();

    /**
     * When true, the status bar gets a transparent tint and the content gets no top padding.
     */
    protected boolean showOrNot = false;
    
    public boolean isbDark() {
        return bDark;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Orientation is requested before the layout is inflated.
        if(!screenIsAutoRote){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Inflating here routes every layout through the View overload, so tinting and binding
        // happen in one place; with a null parent the root's layout params are not applied.
        View v = getLayoutInflater().inflate(layoutResID, null);
        this.setContentView(v);
    }

    @Override
    public void setContentView(View view){
        super.setContentView(view);
        LogUtil.debug(MYTAG, "setContentView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && showTitleBar) {
            initStatusBar(view);
        }
        // Bound after the content is set so ButterKnife can find the views.
        ButterKnife.bind(this);
    }

    private void initStatusBar(View view) {
        if (!bDark) {
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(false);
            // -1 means choose a default; the chosen color is stored, so later calls reuse it.
            if(tintColor==-1){
                if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
                    // The MIUI call is tried first; the Flyme call runs only if it returns false,
                    // and either success selects the light #f8f8f8 tint.
                    if(UIhelper.MIUISetStatusBarLightMode(getWindow(),true) ||
                            UIhelper.FlymeSetStatusBarLightMode(getWindow(),true)){
                        if(showOrNot){
                            tintColor=Color.TRANSPARENT;
                        }else{
                            tintColor=Color.parseColor("#f8f8f8");
                        }
                    }else{
                        if(showOrNot){
                            tintColor=Color.TRANSPARENT;
                        }else{
                            tintColor = getResources().getColor(R.color.nav_bar_bg_color);
                        }
                    }
                } else {
                    tintColor = getResources().getColor(R.color.nav_bar_bg_color);
                }
            }
            mTintManager.setTintColor(tintColor);
            if(!showOrNot){
                // Top padding equal to the status bar height keeps content below the tinted bar.
                view.setPadding(0, mTintManager.getConfig().getStatusBarHeight(), 0, 0);
            }else{
                view.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        LogUtil.debug(MYTAG, "onResume");
        FlowerCollector.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(MYTAG, "onPause");
        FlowerCollector.onPause(this);
    }

    /**
     * The last state reported through onStateChanged, returned by getStatus; 0 before any report.
     */
    private int state;

    @Override
    public void onStateChanged(int state) {
        this.state = state;
    }

    public int getStatus(){
        return this.state;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(MYTAG, "onCreate");
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        LogUtil.debug(MYTAG, "onDestroy");
        ActivityManager.getInstance().clearActivity(this);
    }
}
