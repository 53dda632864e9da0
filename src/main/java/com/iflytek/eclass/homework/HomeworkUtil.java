/*
 * Opens a homework's detail screens from a feed or task view. When the comment layout is showing,
 * it instead only posts an event asking that layout to hide. The card and library variant picks a
 * mode flag from the appraisal and the answer publication time, then starts the matching activity,
 * for a result when the flag is 1.
 */
package com.iflytek.eclass.homework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.TaskDetailResultModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.eclass.views.FeedDetailView;
import com.iflytek.eclass.views.HomeworkCardActivity;
import com.iflytek.eclass.views.HomeworkLibraryActivity;
import com.iflytek.eclass.views.TaskDetailView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeworkUtil {
	
	/**
	 * When isCommentShow is true, only the hide event is posted and no screen opens.
	 */
	public static void toHomeworkDetail(Context context,boolean isCommentShow,int homeworkId){
			if(isCommentShow){
				EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TASK));
			}else{
				Intent intent = new Intent();
				intent.setClass(context, FeedDetailView.class);
				Bundle bundle = new Bundle();
				// The id is stored as a boxed Integer under the feedId key.
				bundle.putSerializable("feedId",homeworkId );
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 此为必须添加
				context.startActivity(intent);
			}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void toCardHomeworkDetail(Context context,boolean isCommentShow,FeedModel feedModel,
			FeedModel taskModel,int homeworkType,String answerPublicTime,
			boolean isSubmit,TaskDetailResultModel taskDetailResultModel){
		if(isCommentShow){
			EventBus.getDefault().post(new BaseEvents(EventsConfig.HIDE_COMMENTLAYOUT_TASK));
		}else{
			Intent intent = new Intent();
			int name_card_flag = 0;
			// Flag 1 when the homework has no appraisal yet (0), otherwise 2.
			if (feedModel.getHomeworkAppraise() == 0) {
				name_card_flag = 1;
			} else {
				name_card_flag = 2;
			}
			long currTime=System.currentTimeMillis();
			// answerPublicTime must match this pattern and is read in the device's default time
			// zone.
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate=null;
			try {
				// For anyone other than a teacher, the publication time overrides the appraisal:
				// before it the flag is 1, at or after it 2. An empty time or a ParseException
				// keeps the appraisal-based value, so a student opening an appraised homework
				// before publication still gets 1.
				if(!StringUtils.isEmpty(answerPublicTime)){
					curDate=formatter.parse(answerPublicTime);
					long answerTime=curDate.getTime();
					if(!EClassApplication.getApplication().getCurrentUser().getRoleName().equals("teacher")){
						if (currTime < answerTime) {
							name_card_flag =  1;
						}else{
							name_card_flag =  2;
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Type 2 opens the answer-card screen, type 3 the library screen, and any other type
			// opens nothing.
			if (homeworkType ==2){
				intent.setClass(context, HomeworkCardActivity.class);
				intent.putExtra("homework_commit_id", String.valueOf(feedModel.getHomeworkCommitId()));
				intent.putExtra("title", feedModel.getHomeworkAssign().getTitle());
				intent.putExtra("card_flag", name_card_flag);
				intent.putExtra("IsPublic", taskDetailResultModel.getResult().getPubLevel());
				intent.putExtra("student_id", feedModel.getOwner().getUserId());
				intent.putExtra("homework_id", String.valueOf(taskModel.getHomeworkAssign().getHomeworkAssignId()));
				// Flag 1 starts the screen for a result, which requires context to be a
				// TaskDetailView or the cast throws.
				if(name_card_flag==1){
					((TaskDetailView) context).startActivityForResult(intent, TaskDetailView.REQUEST_CODE_CARD);
				}else{
					context.startActivity(intent);
				}
			}else if(homeworkType == 3){
				intent.setClass(context, HomeworkLibraryActivity.class);
				intent.putExtra("homework_commit_id", String.valueOf(feedModel.getHomeworkCommitId()));
				intent.putExtra("title", feedModel.getHomeworkAssign().getTitle());
				intent.putExtra("library_flag", name_card_flag);
				intent.putExtra("student_id", feedModel.getOwner().getUserId());
				intent.putExtra("homework_id", String.valueOf(taskModel.getHomeworkAssign().getHomeworkAssignId()));
				if(name_card_flag==1){
					((TaskDetailView) context).startActivityForResult(intent, TaskDetailView.REQUEST_CODE_CARD);
				}else{
					context.startActivity(intent);
				}
			}
		}
	}
		
}
