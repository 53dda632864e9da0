/*
 * Shows a menu popup anchored to the bottom of the parent view. Its content is a grid of menu
 * entries plus a center button, both inflated in getView. show turns the center button to -45
 * degrees and then opens the popup. dismiss slides the grid down, turns the button back, and
 * closes the popup only when the slide ends. loadMenus picks the entries from the host's role, app
 * flags and shared preferences. PathMenuAdapter sends icon clicks to the listener given to
 * setOnMenuClickListener.
 */
package com.iflytek.eclass.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.PopupWindowHelper;
import cn.com.belterix.clover.widget.MenuGridView;

import com.iflytek.utilities.CommonUtil;
import com.widget.RotateImageView;
import com.widget.path.PathMenuBean;
import com.widget.path.PathMenuWindow;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuWindow extends PopupWindowHelper {

	/** 中间button布局 */
	private View pathMenu;
	
	/** 启动动画 */
	private Animation rotateAntiClockwiseAnimation;

	/** 菜单监听器 */
	private PathMenuWindow.OnMenuClickListener mMenuListener;
	
	/**
	 * Assigned only in getView, so setOnItemClickListener and dismiss depend on getView having run
	 * first.
	 */
	private MenuGridView mGrid;
	
	private PathMenuAdapter mAdapter;

	public HomeMenuWindow(Context context, View parent) {
		super(context, parent);
	}
	
	public void setHeight(int height) {
		popupWindow.setHeight(height);
	}

	@Override
	public View getView() {
		// Builds the popup content: it finds the grid, wires the clicks that close the popup,
		// fills the adapter and fixes the column count.
		View view = View.inflate(mContext, R.layout.home_menu_window, null); 
		mGrid = (MenuGridView) view.findViewById(R.id.path_menus);
		
		// Below API 18 the whole view draws in a software layer, and the interpolator is cleared
		// from the grid's layout animation.
		if (Build.VERSION.SDK_INT < 18) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mGrid.getLayoutAnimation().getAnimation().setInterpolator(null);
		}
		
		// Tapping empty grid space closes the menu with the animated dismiss.
		mGrid.setOnSpaceClickListener(new MenuGridView.OnSpaceClickListener() {
			@Override
			public boolean onSpaceClick() {
				dismiss();
				return false;
			}
		});
		
		// The constructor's context must be an Activity, or this cast throws ClassCastException.
		mAdapter = new PathMenuAdapter((Activity) mContext);
		mGrid.setAdapter(mAdapter);

		// 中间pathMenu
		pathMenu = view.findViewById(R.id.home_menu);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		
		// Both the cover view and the center button close the menu through the same listener.
		View cover = view.findViewById(R.id.cover);
		cover.setOnClickListener(listener);
		pathMenu.setOnClickListener(listener);
		
		mAdapter.setList(loadMenus());

		// Non-teachers get two columns; teachers keep the column count from the layout.
		if (!AppContext.getInstance().getHost().isTeacher()) {
			mGrid.setNumColumns(2);
		}
		
		return view;
	}
	
	public void attach() {
	}

	public void setOnMenuClickListener(PathMenuWindow.OnMenuClickListener listener) {
		mMenuListener = listener;
	}
	
	/**
	 * Item clicks on the grid are a second path, separate from the icon clicks that
	 * PathMenuAdapter sends to mMenuListener.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGrid.setOnItemClickListener(listener);
	}
	
	/**
	 * 按钮动画
	 */
	private Animation getRotateAnimation() {
		// Built once and then reused: it turns from 0 to -45 degrees around the view's center over
		// 400 ms, and fillAfter holds it at -45 after it ends.
		if (rotateAntiClockwiseAnimation == null) {
			rotateAntiClockwiseAnimation = new RotateAnimation(0, -45,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAntiClockwiseAnimation.setDuration(400);
			rotateAntiClockwiseAnimation.setFillAfter(true);
		}
		return rotateAntiClockwiseAnimation;
	}

	/**
	 * 展开菜单
	 */
	@Override
	public void show() {
		pathMenu.startAnimation(getRotateAnimation());
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 收缩菜单
	 */
	@Override
	public void dismiss() {
		  
		// The Y offset runs from 0 to 1 times the grid's own height, so the grid slides down out
		// of view over 200 ms.
		Animation animHide = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0,
		 	Animation.RELATIVE_TO_SELF, 0,
		 	Animation.RELATIVE_TO_SELF, 1);
		animHide.setDuration(200);
		mGrid.startAnimation(animHide);
		
		// This local animation hides the field, so the cached opening animation stays unchanged
		// for the next show; it turns from -45 back to 0.
		Animation rotateAntiClockwiseAnimation = new RotateAnimation(-45, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAntiClockwiseAnimation.setDuration(200);
		rotateAntiClockwiseAnimation.setFillAfter(true);
		pathMenu.startAnimation(rotateAntiClockwiseAnimation);
		
		// The listener is set before the next frame starts the animation, so onAnimationEnd fires
		// and closes the real popup only after the slide finishes.
		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				popupWindow.dismiss();
			}
		});
		
	}
	private boolean hasZuoye() {
		return !AppContext.getInstance().getApps().contains("zuoye");
	}
	/**
	 * 加载menu数据
	 */
	public List<PathMenuBean> loadMenus() {
		// Builds a new list on each call. A teacher gets essay, notice, optional homework, roster,
		// score and call. Example: a parent with both preferences unset and the homework flag on
		// gets homework, essay and scan, which is three items.
		List<PathMenuBean> menuItems = new ArrayList<PathMenuBean>();
		
		ContactItem host = AppContext.getInstance().getHost();
		PathMenuBean classNoticeMenu = 
				new PathMenuBean(R.drawable.ic_menu_fatongzhi, 
					R.string.view_tweet_publish_title_notifacation,
					PathMenuWindow.MenuAction.CLASS_NOTICE);
		PathMenuBean homeWorkMenu = new PathMenuBean(R.drawable.ic_menu_jiaozuoye, R.string.publish_homework, PathMenuWindow.MenuAction.HOMEWORK);
		PathMenuBean rosterMenu = new PathMenuBean(R.drawable.ic_menu_dianping, R.string.menu_add_roster, PathMenuWindow.MenuAction.ROSTER);
		PathMenuBean scoreManagerMenu = new PathMenuBean(R.drawable.ic_menu_fachengji, R.string.menu_add_scoremanager, PathMenuWindow.MenuAction.SCOREMANAGER);
		PathMenuBean easyMenu = new PathMenuBean(R.drawable.ic_menu_share, R.string.menu_add_eassy, PathMenuWindow.MenuAction.EASSY);
		PathMenuBean callMenu = new PathMenuBean(R.drawable.ic_menu_chat, R.string.call, PathMenuWindow.MenuAction.CALL);
		PathMenuBean scanMenu = new PathMenuBean(R.drawable.ic_menu_scan, R.string.qr_code_scan, PathMenuWindow.MenuAction.SCAN);
		if(host.isTeacher()){
			boolean has = AppContext.getInstance().isSchoolNotice();
			if(has) {
				// With school notice on, the notice entry keeps its icon and text but switches to
				// the NOTICE_ALL action.
				classNoticeMenu.setAction(PathMenuWindow.MenuAction.NOTICE_ALL);
			}
			menuItems.add(easyMenu);
			menuItems.add(classNoticeMenu);
			
			if (CommonUtil.showAssignHWInWindow())
				menuItems.add(homeWorkMenu);
			
			menuItems.add(rosterMenu);
			menuItems.add(scoreManagerMenu);
			menuItems.add(callMenu);
		} else {
			// Non-teachers see the student text for homework, essay and call.
			homeWorkMenu.setResTextId(R.string.menu_add_stu_homework);
			easyMenu.setResTextId(R.string.menu_add_stu_eassy);
			callMenu.setResTextId(R.string.menu_add_stu_chat);
			if (CommonUtil.showAssignHWInWindow())
				menuItems.add(homeWorkMenu);
			
			// The essay entry is left out once this preference is true.
			boolean isSpanSpeached = AppContext.getSharedPreferenceUtils().getBoolean("IS_BEEN_SPANSPEEACH_OR_NOT", false);
			if(!isSpanSpeached) {
				menuItems.add(easyMenu);
			}
			boolean isParentAllodedToCreateGroup = AppContext.getSharedPreferenceUtils().getBoolean("IS_PARENT_CAN_CREATEGROUP_OR_NOT", false);
			// A parent gets the call entry only when the group preference allows it; any other
			// non-teacher always gets it.
			if(host.isParent()){
				if(isParentAllodedToCreateGroup) {
					menuItems.add(callMenu);
				}
			} else {
				menuItems.add(callMenu);
			}
			menuItems.add(scanMenu);
		}
		return menuItems;
	}

	/**
	 * An inner class, so it reads the outer mMenuListener and calls the outer animated dismiss.
	 */
	public class PathMenuAdapter extends ArrayListAdapter<PathMenuBean> {
		
		public PathMenuAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new item view on every call and binds the icon and text from the entry at
			// this position.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_path_menu, null);
			RotateImageView menuIcon = (RotateImageView) view.findViewById(R.id.item_path_menu_icon);
			TextView menuText = (TextView) view.findViewById(R.id.item_path_menu_text);
			
			final PathMenuBean menu = mList.get(position);
			menuIcon.setImageResource(menu.getResImageId());
			menuText.setText(menu.getResTextId());
			menuIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no menu listener set, tapping an icon does nothing, not even a dismiss.
					if(mMenuListener != null) {
						mMenuListener.onMenuClick(menu);
						dismiss();
					}
				}
			});
			return view;
		}
		
	}
}
