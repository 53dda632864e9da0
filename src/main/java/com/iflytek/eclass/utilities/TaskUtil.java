/*
 * Builds the rich text shown for a homework feed item, and formats file sizes. addTaskTitle reads
 * the assignment from a FeedModel and joins a "#title#" prefix, the body text and an optional
 * substitute-sender note into one string. It colours the prefix and the note, and makes the prefix
 * clickable so that a tap opens a detail screen chosen by the commit type. byteConversion is
 * independent and turns a byte count into a K or M label.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.TaskDetailView;
import com.iflytek.utilities.Util;

import java.text.DecimalFormat;

/**
 * 作业工具类
 */
public class TaskUtil {

	/**
	 * 向作业添加"作业"标题
	 * 
	 * @param context
	 *            上下文对象
	 * @param feedModel
	 *            FeedModel实例
	 * @return SpannableStringBuilder实例
	 */
	public static SpannableStringBuilder addTaskTitle(final Context context,
			final FeedModel feedModel, boolean isShowTaskTitle) {
		String taskTitle = feedModel.getHomeworkAssign().getTitle();
		
		if (!TextUtils.isEmpty(taskTitle)) {
			taskTitle = Util.Str2Unicode(taskTitle);
		}
		
		// The default of 6 is the length of "#null#", which is used when the title is null and
		// length() throws below. Otherwise the index is the title length plus the two '#' added
		// later, so the click span covers exactly the hashed title.
		int titleIndex = 6;
        try {
        	titleIndex = taskTitle.length() + 2;
		} catch (Exception e) {
			taskTitle = "null";
		}
		final int titleIndex_=titleIndex;
		
		int datatype = feedModel.getHomeworkAssign().getType();
		String txt = feedModel.getContent();
		String content = "";
		
		if(!StringUtils.isEmpty(txt)){
			content = txt;
			content = Util.Str2Unicode(content);
		}
		
		String evaluateContent = "";
		if (!StringUtils.isEmpty(feedModel.getHomeworkAssign()
				.getEvaluateContent())) {
			evaluateContent = feedModel.getHomeworkAssign().getEvaluateContent();
		}
		// The evaluation text replaces the feed content only when the assign type is 6 and that
		// text is not empty; it is used as is, without Str2Unicode.
		if (datatype == 6 && !StringUtils.isEmpty(evaluateContent)) {
			// 评语
			content = evaluateContent;
		}

        String isSubsuteInfo = "";
		// The substitute note is added only for homework-publish feeds whose assignment is flagged
		// as substituted, and it starts with three spaces.
		if (feedModel.getHomeworkAssign().getIsSubstitute() != 0 && feedModel.getTypeExt()==AttachTypeConstant.TWEET_TYPE_HOMEWORK_PUBLISH){
			isSubsuteInfo = "   "+"由"+feedModel.getHomeworkAssign().getSubstituteUserName()+"代发";
		}
		
		taskTitle = "#" + taskTitle + "#";
		
		String stringContent;
			stringContent = taskTitle + content+isSubsuteInfo;

		SpannableStringBuilder builder = new SpannableStringBuilder(
				stringContent);
		// 设置前景色
		builder.setSpan(new ForegroundColorSpan(Color.parseColor(context
				.getResources().getString(
						R.string.homework_title_color))), 0,
				taskTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		int contentLength = 0;
		if (!TextUtils.isEmpty(content)){
			contentLength = content.length();
		}
		
		// This span runs from the end of title plus content to the end of the string, so it
		// colours only the substitute note; with no note the range is empty.
		builder.setSpan(new ForegroundColorSpan(Color.parseColor(context
				.getResources().getString(
						R.string.homework_subsute))), taskTitle.length() + contentLength,
				stringContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(builder);

		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Commit type 2 opens the feed detail by feed id; every other type opens the task
				// detail by assignment id.
				if (feedModel.getHomeworkAssign().getCommitType() == 2) {
					intent.setClass(context, FeedDetailView.class);
					intent.putExtra("feedId", feedModel.getId());

				} else {

					intent.setClass(context, TaskDetailView.class);
					bundle.putSerializable("taskId", feedModel
							.getHomeworkAssign().getHomeworkAssignId());
					// A class id is passed only when the feed targets exactly one class.
					if (feedModel.getClazzs().size() == 1) {
						intent.putExtra("class_id", feedModel
								.getClazzs().get(0).getClassId());
					}
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.blue_txt));
				ds.setUnderlineText(false);
			}
		};
		// The clickable range is 0 to titleIndex_, the "#title#" prefix, so the body text does not
		// respond to taps.
		stringBuilder.setSpan(clickableSpan, 0, titleIndex_, 0);

		return stringBuilder;
	}

	/**
	 * Below 1 MiB the size is shown in K, otherwise in M, using the given DecimalFormat pattern;
	 * for example 512000 with "0.00" gives "500.00K" and 2097152 gives "2.00M".
	 */
	public static String byteConversion(int size, String str) {
		DecimalFormat df = new DecimalFormat(str);
		if(size<1024*1024){
			return df.format(size/1024.0)+"K";
		}else{
			return df.format(size/(1024*1024.0))+"M";
		}
		
	}
}
