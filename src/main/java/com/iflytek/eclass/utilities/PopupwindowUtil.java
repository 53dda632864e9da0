/*
 * Builds guide-tip popups and places them beside an anchor view. createPopupwindow inflates the
 * guide layout, applies a background drawable resource and a string resource, and wraps the view
 * in a focusable popup sized to its content. showPopupwindow creates such a popup and shows it,
 * while showPopup places a popup the caller already has. Both show methods measure the content,
 * read the anchor's window coordinates, and compute the popup's top-left corner from the placement
 * constant.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

public class PopupwindowUtil{
	/**
	 * Placement codes for showtype: any other value matches no branch, so nothing is shown.
	 */
	public final static int UP = 1;
	public final static int DOWN = 2;
	public final static int UP_LEFT = 3;
	public final static int UP_RIGHT = 4;
	public final static int DOWN_LEFT = 5;
	public final static int DOWN_RIGHT = 6;
	
	public static PopupWindow createPopupwindow(Context mContext,int infowindow,int tiptext)
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.guide_window_layout, null);
		view.measure(0, 0);
		LinearLayout guide_win = (LinearLayout)view.findViewById(R.id.guide_win);
		TextView guide_txt = (TextView)view.findViewById(R.id.guide_txt);
		
		guide_win.setBackgroundResource(infowindow);
		guide_txt.setText(mContext.getString(tiptext));
		
		// The final true makes the popup focusable, so it takes input focus while shown.
		final PopupWindow window = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		window.setTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		return window;
	}
	
	/**
	 * Returns the created popup even when showtype matches no branch, in which case it is never
	 * shown.
	 */
	public static PopupWindow showPopupwindow(Context mContext ,int infowindow,int tiptxt,int showtype,View v) {
		PopupWindow createPopupwindow = createPopupwindow(mContext, infowindow, tiptxt);
		final View attachView = createPopupwindow.getContentView();
		// A measure spec of 0 is UNSPECIFIED, so the view reports its natural size for the offset
		// math below.
		attachView.measure(0, 0);
		int[] location = new int[2];
        v.getLocationInWindow(location);
        int height = attachView.getMeasuredHeight();
        int width = attachView.getMeasuredWidth();
		// Centers the popup above the anchor: anchor x=100, width 40, popup width 120 gives
		// x=100-60+20=60, and y sits guide_padding above the anchor's top.
		if(showtype == UP)
		{
			// Gravity 0 makes x and y offsets from the window's top-left, matching the
			// getLocationInWindow coordinates.
			createPopupwindow.showAtLocation(v, 0
                                ,location[0]-width/2+v.getWidth()/2
                                ,location[1]-height-(int)mContext.getResources().getDimension(R.dimen.guide_padding));
		}
		if(showtype == DOWN)
		{
			createPopupwindow.showAtLocation(v, 0
							,location[0]-width/2+v.getWidth()/2
							,location[1]+v.getHeight());
			
		}
		if(showtype == UP_LEFT)
		{
			createPopupwindow.showAtLocation(v, 0
							,location[0]-width+v.getWidth()/2
							,location[1]-height);
		}
		if(showtype == UP_RIGHT)
		{
			createPopupwindow.showAtLocation(v, 0
                            ,location[0]+v.getWidth()/2
                            ,location[1]-height);
		}
		// The popup's right edge sits at the anchor's center, nudged right by guide_padding;
		// DOWN_RIGHT mirrors this, with the left edge at the center nudged left.
		if(showtype == DOWN_LEFT)
		{
			createPopupwindow.showAtLocation(v, 0
                            ,location[0]-width+v.getWidth()/2+(int)mContext.getResources().getDimension(R.dimen.guide_padding)
                            ,location[1]+v.getHeight());
		}
		if(showtype == DOWN_RIGHT)
		{
			createPopupwindow.showAtLocation(v, 0
                            ,location[0]+v.getWidth()/2-(int)mContext.getResources().getDimension(R.dimen.guide_padding)
                            ,location[1]+v.getHeight());
		}
		return createPopupwindow;
	}
	
	/**
	 * Does nothing for a null popup. Unlike showPopupwindow, it adds no guide_padding to UP,
	 * DOWN_LEFT or DOWN_RIGHT.
	 */
	public static void showPopup(PopupWindow popup,int showtype,View v)
	{
		if(popup != null)
		{
		final View attachView = popup.getContentView();
		attachView.measure(0, 0);
		int[] location = new int[2];
		v.getLocationInWindow(location);
        int height = attachView.getMeasuredHeight();
        int width = attachView.getMeasuredWidth();
		if(showtype == UP)
		{
			popup.showAtLocation(v, 0
							,location[0]-width/2+v.getWidth()/2
							,location[1]-height);
		}
		if(showtype == DOWN)
		{
                popup.showAtLocation(v, 0
                                ,location[0]-width/2+v.getWidth()/2
                                ,location[1]+v.getHeight());
		}
		if(showtype == UP_LEFT)
		{
                popup.showAtLocation(v, 0
                                ,location[0]-width+v.getWidth()/2
                                ,location[1]-height);
		}
		if(showtype == UP_RIGHT)
		{
                popup.showAtLocation(v, 0
                                ,location[0]+v.getWidth()/2
                                ,location[1]-height);
		}
		if(showtype == DOWN_LEFT)
		{
                popup.showAtLocation(v, 0
                                ,location[0]-width+v.getWidth()/2
                                ,location[1]+v.getHeight());
		}
		if(showtype == DOWN_RIGHT)
		{
                popup.showAtLocation(v, 0
                                ,location[0]+v.getWidth()/2
                                ,location[1]+v.getHeight());
		}
		}
	}
}
