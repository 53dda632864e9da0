package com.iflytek;

import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 班级圈的新消息角标：主界面底部的班级圈数（新动态），班级圈顶部的新评论和赞数
 */
public class JXClassMsgController {

	public static final JXClassMsgController instance = new JXClassMsgController();

	private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();

	private JXClassMsgController() {
	}

	/**
	 * 登记显示角标的界面，刷新时更新其中的 tweet_new_msg_count 和 new_num
	 */
	public void attachView(View view) {
		Iterator<WeakReference<View>> it = views.iterator();
		while (it.hasNext()) {
			View v = it.next().get();
			if (v == null || v == view || (v.getTag() != null && v.getTag().equals(view.getTag()))) {
				it.remove();
			}
		}
		views.add(new WeakReference<View>(view));
		refresh();
	}

	public void refresh() {
		int tweetCount = XmppMsgController.jxTweetCounter.get();
		int relativeCount = XmppMsgController.jxCommentCounter.get() + XmppMsgController.jxPraiseCounter.get();
		for (WeakReference<View> ref : views) {
			View root = ref.get();
			if (root == null) {
				continue;
			}
			showCount((TextView) root.findViewById(R.id.tweet_new_msg_count), tweetCount);
			TextView relative = (TextView) root.findViewById(R.id.new_num);
			showCount(relative, relativeCount);
			if (relative != null) {
				// the line says what it counts, in the words of 我's row that opens the same list
				relative.setText(root.getContext().getString(R.string.view_settings_related_me) + " " + relativeCount);
			}
		}
	}

	private void showCount(TextView tv, int count) {
		if (tv == null) {
			return;
		}
		if (count > 0) {
			tv.setText(String.valueOf(count));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 清零某类消息的计数
	 */
	public void resert(SysType type) {
		if (type == SysType.JX_TEACHER_FEED) {
			XmppMsgController.jxTweetCounter.set(0);
		} else if (type == SysType.JX_COMMENT) {
			XmppMsgController.jxCommentCounter.set(0);
		} else if (type == SysType.JX_PRAISE) {
			XmppMsgController.jxPraiseCounter.set(0);
		}
	}

	/**
	 * 查看与我相关后清零评论和赞的计数
	 */
	public void resertACommentAndPraise() {
		XmppMsgController.jxCommentCounter.set(0);
		XmppMsgController.jxPraiseCounter.set(0);
		// read now: they leave 我's 与我相关 count too, also at the next sign-in
		XmppMsgController.Factory.create(3).resert(SysType.JX_COMMENT);
		XmppMsgController.Factory.create(3).resert(SysType.JX_PRAISE);
	}
}
