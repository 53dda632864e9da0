/*
 * Path-menu popup that fills a grid with the menu entries and shows it at the bottom of the parent
 * view. getView builds the grid with its adapter and column count, and show places the popup.
 * dismiss slides the grid down before closing the popup, so it relies on getView having set mGrid.
 */
package com.iflytek;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.MenuGridView;

import com.iflytek.eclass.widget.HomeMenuWindow;

public class JXTPathMenuWindow extends HomeMenuWindow{

    private PathMenuAdapter mAdapter;
    private MenuGridView mGrid;


    public JXTPathMenuWindow(Context context, View parent) {
        super(context, parent);
    }

    @Override
    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    @Override
    public View getView() {
        // Below API 18 the view is drawn in software and the layout animation's interpolator is
        // cleared.
        View view = View.inflate(mContext, R.layout.path_menu, null);
        mGrid = (MenuGridView) view.findViewById(R.id.path_menus);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            mGrid.getLayoutAnimation().getAnimation().setInterpolator(null);
        }
        // Tapping empty grid space closes the menu through the same slide-out as dismiss.
        mGrid.setOnSpaceClickListener(new MenuGridView.OnSpaceClickListener() {
            @Override
            public boolean onSpaceClick() {
                dismiss();
                return false;
            }
        });
        mAdapter = new PathMenuAdapter((Activity) mContext);
        mGrid.setAdapter(mAdapter);
        mAdapter.setList(loadMenus());
        // Students get two columns and parents three; any other role keeps the column count from
        // the layout.
        if (AppContext.getInstance().getHost().isStudent()) {
            mGrid.setNumColumns(2);
        } else if (AppContext.getInstance().getHost().isParent()){
            mGrid.setNumColumns(3);
        }
        return view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void show() {
        popupWindow.showAtLocation(parent,Gravity.BOTTOM,0,0);
    }

    @Override
    public void dismiss() {
        // Slides the grid down by its own full height over 200 ms; the popup itself is dismissed
        // only when that animation ends.
        Animation animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animHide.setDuration(200);
        mGrid.startAnimation(animHide);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
