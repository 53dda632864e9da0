package com.iflytek;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.RecentMessageFragment;

import com.iflytek.eclass.fragments.GroupFragment;
import com.iflytek.eclass.views.StuHomeworkListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部标签与内容页：每个页面对应底部栏中的一个标签（按页面类型找标签），
 * 标签按页面顺序排列，没有页面的标签不显示
 */
public class JXTFragmentTabAdapter implements View.OnClickListener {

	public interface OnDoubleClickLister {
		void onDoubleClick(View tabView, int index);
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(LinearLayout group, int checkedId, int index);

		void onPreChecked(int checkedId);
	}

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private final LinearLayout tabGroup;
	private final SparseArray<View> allTabs = new SparseArray<View>();
	private final List<View> tabViews = new ArrayList<View>();

	private Fragment currentFragment;
	private OnDoubleClickLister doubleClickListener;
	private OnRgsExtraCheckedChangedListener checkedChangedListener;

	public JXTFragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, LinearLayout tabGroup) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.tabGroup = tabGroup;
		for (int i = 0; i < tabGroup.getChildCount(); i++) {
			View tab = tabGroup.getChildAt(i);
			allTabs.put(tab.getId(), tab);
		}
		bindTabs();
		toPage(0);
	}

	public void setDoubleClickListener(OnDoubleClickLister doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		this.checkedChangedListener = listener;
	}

	/**
	 * 页面对应的底部标签
	 */
	private int getTabId(Fragment fragment) {
		if (fragment instanceof RecentMessageFragment) {
			return R.id.widget_footer_conversation;
		} else if (fragment instanceof GroupFragment) {
			return R.id.widget_footer_classroom;
		} else if (fragment instanceof JXTH5AppsFragment) {
			return R.id.widget_footer_applications;
		} else if (fragment instanceof JXTMeView) {
			return R.id.widget_footer_me;
		}
		// 老师的通讯录、学生家长的作业
		return R.id.widget_footer_discover;
	}

	/**
	 * 按页面顺序重新排列底部标签
	 */
	private void bindTabs() {
		tabViews.clear();
		tabGroup.removeAllViews();
		for (Fragment fragment : fragments) {
			View tab = allTabs.get(getTabId(fragment));
			// 保持与页面同样的下标
			tabViews.add(tab);
			if (tab == null) {
				continue;
			}
			if (tab.getId() == R.id.widget_footer_discover) {
				TextView label = findLabel(tab);
				if (label != null) {
					label.setText(fragment instanceof ContactsFragment ? R.string.contacts_title : R.string.app_homework);
				}
			}
			tab.setOnClickListener(this);
			tabGroup.addView(tab);
		}
	}

	private TextView findLabel(View tab) {
		if (tab instanceof TextView) {
			return (TextView) tab;
		}
		if (tab instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) tab;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView label = findLabel(group.getChildAt(i));
				if (label != null) {
					return label;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		int index = tabViews.indexOf(v);
		if (index < 0) {
			return;
		}
		if (fragments.get(index) == currentFragment) {
			// 当前标签的每次点击都交给页面，由页面自己判断是否双击
			if (doubleClickListener != null) {
				doubleClickListener.onDoubleClick(v, index);
			}
		} else {
			toPage(index);
		}
	}

	/**
	 * 显示第 index 个页面并选中其标签
	 */
	public void toPage(int index) {
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		View tab = tabViews.get(index);
		int tabId = tab == null ? View.NO_ID : tab.getId();
		if (checkedChangedListener != null) {
			checkedChangedListener.onPreChecked(tabId);
		}
		Fragment target = fragments.get(index);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment == target) {
				if (!fragment.isAdded()) {
					ft.add(containerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		currentFragment = target;
		for (View v : tabViews) {
			if (v != null) {
				v.setSelected(v == tab);
			}
		}
		if (checkedChangedListener != null) {
			checkedChangedListener.OnRgsExtraCheckedChanged(tabGroup, tabId, index);
		}
	}

	/**
	 * 作业页面加入或移除后重新排列标签；initTab 为 true 时回到第一页，否则留在当前页面
	 */
	public void onChangeHWFragment(boolean initTab) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof StuHomeworkListView && !fragments.contains(fragment)) {
				ft.remove(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		bindTabs();
		int index = initTab ? 0 : fragments.indexOf(currentFragment);
		toPage(index < 0 ? 0 : index);
	}
}
