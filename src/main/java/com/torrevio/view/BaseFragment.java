/*
 * Base fragment that logs lifecycle steps and reports resume and pause to FlowerCollector. The
 * standard onCreateView hands its inflater to an overload that takes a BaseLayoutInflater. A
 * subclass can override that overload and inflate through the wrapper, which binds ButterKnife to
 * this fragment.
 */
package com.torrevio.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.sunflower.FlowerCollector;

public class BaseFragment extends Fragment{
    protected String MYTAG = getClass().getSimpleName();

    public class BaseLayoutInflater {
        private LayoutInflater inflater;

        public BaseLayoutInflater (LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public View inflate(int resource, ViewGroup root) {
            // Uses the activity's inflater rather than the wrapped one, so the fragment must be
            // attached; binding needs the inflated view.
            View view = getActivity().getLayoutInflater().inflate(resource, root);
            ButterKnife.bind(BaseFragment.this, view);
            return view;
        }

    }

    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        LogUtil.debug(MYTAG,"onCreateView");
        // Without a subclass override this returns Fragment's default view.
        return super.onCreateView(inflater.inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        LogUtil.debug(MYTAG,"onCreateView");
        // Every framework call is routed to the wrapper overload, so subclasses override only that
        // one.
        return this.onCreateView(new BaseLayoutInflater(inflater), container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(MYTAG, "onResume");
        FlowerCollector.onResume(getActivity());
    }

    @Override
    public void onPause(){
        super.onPause();
        LogUtil.debug(MYTAG,"onPause");
        FlowerCollector.onPause(getActivity());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, which by Android's key convention means the key was not handled.
        return false;
    }
}
