/*
 * Base class for the app's fragments. It gives each fragment a Handler that holds the fragment
 * only weakly and routes messages to an overridable handleMessage. It releases shared audio on
 * pause, and on destroy it cancels the application client's requests for the activity and drops
 * pending messages. getHandler returns null before onCreate and after onDestroy.
 */
package com.iflytek.eclass.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.eclass.common.IResult;
import com.iflytek.eclass.media.AudioPlay;
import com.iflytek.eclass.mvc.EClassApplication;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends com.torrevio.view.BaseFragment implements IResult {

    private FragmentHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new FragmentHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        AudioPlay audioPlay = AudioPlay.getInstance(getActivity());
        audioPlay.releaseAll();
    }

    @Override
    public void onDestroy() {
        if(EClassApplication.getApplication().getClient()!=null)
        {
            EClassApplication.getApplication().getClient().cancelRequests(getActivity(), true);
        }
        // Clearing callbacks before nulling the handler stops queued messages from reaching
        // handleMessage after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }

    public void handleMessage(Message msg) {

    }

    public Handler getHandler() {
        return mHandler;
    }

    // holds the fragment weakly so pending messages don't leak it
    public static class FragmentHandler extends Handler {

        WeakReference<BaseFragment> reference;

        public FragmentHandler(BaseFragment fragment) {
            this.reference = new WeakReference<BaseFragment>(fragment);
        }

        @Override public void handleMessage(Message msg) {
            BaseFragment bf = reference.get();
            if (bf != null) {
                bf.handleMessage(msg);
            }
        }
    }

    public int onBackKeyPressed(){
        // Subclasses override this. The default returns -1, while AddClassInfoFragment returns 0
        // after its own handling.
        return -1;
    }

}
