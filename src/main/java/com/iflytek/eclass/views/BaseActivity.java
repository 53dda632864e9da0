/*
 * Base class for the app's activities. It keeps every live instance in the static activityList and
 * carries the application's login and offline-login flags across activity recreation. It also
 * stops audio and pending HTTP requests as screens pause, resume or are destroyed. Back presses go
 * to BaseFragment children first and reach the activity only when none of them handles the press.
 * ActivityHandler holds the activity weakly and forwards messages to handleMessage, which
 * subclasses override.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.iflytek.eclass.common.IResult;
import com.iflytek.eclass.fragments.BaseFragment;
import com.iflytek.eclass.http.HttpRequester;
import com.iflytek.eclass.media.AudioPlay;
import com.iflytek.eclass.media.record.AudioPlayManager;
import com.iflytek.eclass.mvc.EClassApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends com.torrevio.view.BaseActivity implements
        IResult {
    
    
    /**
     * Shared by every instance. Each activity is added in onCreate and removed in onDestroy, so
     * the list holds those created and not yet destroyed.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();
    
    private EClassApplication app;
    private ActivityHandler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the saved flags back to the application before subclasses, which call super
        // first, use the login state.
        if (savedInstanceState != null) {
            boolean isLogin = savedInstanceState.getBoolean("login", false);
            boolean isLoginOffline = savedInstanceState.getBoolean("login_offine", false);
            EClassApplication.getApplication().setLogin(isLogin);
            EClassApplication.getApplication().setOfflineLoginFlag(isLoginOffline);
        }
        mHandler = new ActivityHandler(this);
        app = (EClassApplication) getApplicationContext();
        activityList.add(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean isLogin = EClassApplication.getApplication().isLogin();
        boolean isLoginOffline = EClassApplication.getApplication().isOfflineLogin();
        outState.putBoolean("login", isLogin);
        // These keys must match the ones read in onCreate, including the "login_offine" spelling.
        outState.putBoolean("login_offine", isLoginOffline);
    }

    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        AudioPlayManager.getManager().stop();
        // Cancels HTTP work tied to this activity in both clients, so no callback arrives after
        // destruction.
        EClassApplication.getApplication().getClient().cancelRequests(this, true);
        HttpRequester.getInstance().cancelRequest(this);
        // Drops queued messages, and getHandler returns null from this point.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        activityList.remove(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AudioPlayManager.getManager().stop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AudioPlay.getInstance(this).releaseAll();
    }
    
    /**
     * 结束所有的Activity.
     */
    public void killAllActivity() {
        
        // finish only schedules destruction. Each activity leaves the list later in its own
        // onDestroy.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }
    
    public List<Activity> getAllActivity() {
        return activityList;
    }
    
    /**
     * Default no-op. Subclasses override it to receive messages sent through getHandler().
     */
    public void handleMessage(Message msg) {};
    
    public Handler getHandler() {
        return mHandler;
    }
    
    @Override
    public void onBackPressed() {
        int ret = -1;
        
        // Let the FragmentManager's child fragments handle the back key first.
        List<Fragment> fl = getSupportFragmentManager().getFragments();
        // Fragments that are not a BaseFragment are skipped. ret keeps the last BaseFragment's
        // answer, and a 0 stops the loop. For example, if A returns -1 and B returns 0, the
        // activity does not handle the press.
        if (fl != null && fl.size() > 0) {
            for (Fragment f : fl) {
                if (f instanceof BaseFragment) {
                    ret = ((BaseFragment) f).onBackKeyPressed();
                    if (ret == 0) {
                        break;
                    }
                }
            }
        }
        
        // Handle back pressed event of this activity.
        if (ret == -1) {
            // Reached when every BaseFragment returned -1 or there is none.
            onBackKeyPressed();
        }
        
    }
    
    /**
     * Invoked while two situations happen : 1) all of FragmentManager's
     * child fragments return -1; 2) FragmentManager's child fragment is empty. <br>
     * If you override this method, please return 0 to super class after finish you own
     * job.
     * 
     * @return 0 means this method has been executed successfully, and -1 means not
     *         executed successfully.
     */
    protected int onBackKeyPressed() {
        // Runs the superclass's back handling and skips this class's fragment dispatch, so it
        // cannot loop back into onBackPressed here.
        super.onBackPressed();
        return 0;
    }
    
    public static class ActivityHandler extends Handler {
        
        /**
         * A weak reference, so queued messages do not keep a finished activity in memory. Messages
         * arriving after collection are dropped.
         */
        WeakReference<BaseActivity> reference;
        
        public ActivityHandler(BaseActivity bf) {
            super();
            reference = new WeakReference<BaseActivity>(bf);
        }
        
        @Override
        public void handleMessage(Message msg) {
            BaseActivity bf = reference.get();
            if (bf != null) {
                bf.handleMessage(msg);
            }
        }
        
    }
    
    /**
     * Finish all activities and kill the application process.
     */
    public void exitApplication() {
        
        killAllActivity();
        
        // Kills the process right after asking each activity to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
