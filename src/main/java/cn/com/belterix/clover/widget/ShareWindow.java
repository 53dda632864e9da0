/*
 * Builds a bottom popup of share targets whose buttons depend on the page type passed in. The
 * constructor inflates the layout and hides or shows buttons by pageType. It hooks the cancel
 * button to dismiss and every share button to the caller's single listener. It then sets the popup
 * to full width, focusable and animated, with the share page background colour. A touch listener
 * on the content dismisses the popup when a touch ends above the panel.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;

/**
 * 分享框
 * 
 */
public class ShareWindow extends PopupWindow {
    private Button btn_weixin_friends, btn_weixin_timeline, btn_weixin_favorites, btn_browser, btn_cancel;
    private View mMenuView;
    
    /**
     * Page types choose which buttons appear; any other value keeps the visibility set in the
     * layout.
     */
    public static final int NOR_WEBVIEW = 1;
    public static final int MIAOMIAO_WEBVIEW = 2;
    public static final int TWEETCOMMENT = 3;
    /**
     * The constructor does not show the window; the caller's listener must tell the four share
     * buttons apart by the view it receives.
     */
    public ShareWindow(Activity context,int pageType,  View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.bottom_share_window, null);
        btn_weixin_friends = (Button) mMenuView
                .findViewById(R.id.btn_weixin_friends);
        btn_weixin_timeline = (Button) mMenuView
                .findViewById(R.id.btn_weixin_timeline);
        btn_weixin_favorites = (Button) mMenuView
                .findViewById(R.id.btn_weixin_favorite);
        btn_browser  = (Button) mMenuView
                .findViewById(R.id.btn_browser);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        if(pageType == NOR_WEBVIEW){
        	btn_browser.setVisibility(View.VISIBLE);
        }else if(pageType == MIAOMIAO_WEBVIEW){
        	// This page type leaves the browser as the only share target.
        	btn_weixin_friends.setVisibility(View.GONE);
        	btn_weixin_timeline.setVisibility(View.GONE);
        	btn_weixin_favorites.setVisibility(View.GONE);
        	btn_browser.setVisibility(View.VISIBLE);
        }else if(pageType == TWEETCOMMENT){
        	btn_browser.setVisibility(View.GONE);
        }
        
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        btn_weixin_friends.setOnClickListener(itemsOnClick);
        btn_weixin_timeline.setOnClickListener(itemsOnClick);
        btn_weixin_favorites.setOnClickListener(itemsOnClick);
        btn_browser.setOnClickListener(itemsOnClick);
        
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PpopupGroupSettingStyle);
        // 实例化一个ColorDrawable
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.share_page_bg));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge within the content view is the boundary; with a panel top
                // of 600, a touch ending at y = 300 dismisses and one at y = 800 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, not only the ones that
                // dismiss.
                return true;
            }
        });

    }

}
