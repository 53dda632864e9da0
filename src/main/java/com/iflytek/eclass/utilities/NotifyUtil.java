/*
 * Shows Android status-bar notifications for incoming push messages, keyed by an integer type. The
 * constructor loads push switches and a quiet-hours window from the "SettingInfo" preferences.
 * notify posts a NEW_MESSAGE event for most types, lets each type's branch set the shared pushed
 * field, and takes sound and vibration from nowReceivePush. Remind messages go through getData and
 * stepToRemindView, which may open RemindView in place of a notification. Every notification uses
 * id 0, so a new one replaces the one before.
 */
package com.iflytek.eclass.utilities;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.NotifyView;
import com.iflytek.eclass.views.RemindView;
import com.iflytek.utilities.Util;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class NotifyUtil {
	Notification notification;
	private int MESSAGE_REMIND = 1;
	private int MESSAGE_PRIVATE = 2;
	private int MESSAGE_SCORE = 3;
	private int MESSAGE_APPRAIVE = 4;
	private int MESSAGE_COMMENT = 5;
	private int MESSAGE_LIKE = 6;
	private int MESSAGE_SYSTEM = 7;
	private int MESSAGE_REMARK = 8;
	private int MESSAGE_FEED = 9;
	private int MESSAGE_SUPPORT = 10;
	private int MESSAGE_TEACHER_COMMENT = 11;
	private int MESSAGE_TASK_REMARK = 12;
	private String mDeadLine;
	private String mLeftTime;
	private String mContent;
	/**
	 * Set by getData: 1 days left, 2 hours, 3 minutes, 4 deadline reached or passed, -1 parse
	 * failure; 0 until the first remind message.
	 */
	private int mLeftTimeType = 0;
	private EClassApplication app;
	public static NotificationManager notificationManager;
	private Context context;
	private SharedPreferences preference;
	/**
	 * Gives each PendingIntent a random request code, so a new notification's intent does not
	 * overwrite an earlier one under FLAG_UPDATE_CURRENT.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	public static int unreadNum = 0;
	
	private boolean isNewMessagePush, isSystemMessagePush, 
			isRelatedMessagePush, isLimitedMessagePush;
	private String limitedStartTime, limitedEndTime;


	public NotifyUtil(Context context) {
		this.context = context;
		app = (EClassApplication) context.getApplicationContext();
		preference = context.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        isNewMessagePush = preference.getBoolean("isNewMessagePush", true);
        isSystemMessagePush = preference.getBoolean("isSystemMessagePush", true);
        isRelatedMessagePush = preference.getBoolean("isRelatedMessagePush", true);
        isLimitedMessagePush = preference.getBoolean("isLimitedMessagePush", false);
        // Quiet window as "HH:mm" strings, default 22:00 to 08:00; only consulted when
        // isLimitedMessagePush is true, which defaults to false.
        limitedStartTime = preference.getString("startTime", "22:00"); 
        limitedEndTime = preference.getString("endTime", "08:00"); 
	}

	public void notify(int type, String message) throws ParseException {
		Notification.Builder builder = new Notification.Builder(context)
				.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon)).setAutoCancel(true);
		
		String msg = Util.Str2Unicode(message);
		
		// NEW_MESSAGE is posted before any filtering, so it fires even when no notification is
		// shown; types 2 and 9 do not post it.
		if (type == MESSAGE_REMIND || type == MESSAGE_APPRAIVE || type == MESSAGE_COMMENT
			|| type == MESSAGE_LIKE || type == MESSAGE_SYSTEM || type == MESSAGE_REMARK
			|| type == MESSAGE_TEACHER_COMMENT || type == MESSAGE_SUPPORT|| type == MESSAGE_SCORE||type == MESSAGE_TASK_REMARK) {
			EventBus.getDefault().post(new BaseEvents(EventsConfig.NEW_MESSAGE, "new_message"));
		}
		
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		boolean sound = false, vibrate = false;
		// Sound and vibration both follow the quiet-hours check, which does not decide whether the
		// notification is shown.
		sound = nowReceivePush(limitedStartTime, limitedEndTime);
		vibrate = sound;
		if (type == MESSAGE_REMIND) {
			//该消息类型只针对作业提醒而言
			getData(msg);
			//不推送的两种情况
			//1.时间小于1分钟返回4
			//2.出现解析错误-1
			if(mLeftTimeType != 4){
				// Stops on a parse failure (-1) before RemindView or any notification; type 4
				// skips this block and only clears pushed.
				if (msg == null || msg.equals("") || mLeftTimeType == -1) {
					pushed = false;
					return;
				}
				//跳转RemindView
				stepToRemindView(msg);
				//消除xml标签
				msg = mContent;
			} else {
				pushed = false;
			}
		} else if (type == MESSAGE_TASK_REMARK) {
			//该消息类型只针对任务批注而言
			Gson gson = new Gson();
			Type typeToken = new TypeToken<TaskRemarkResult>(){}.getType();
			// Fills feedId and pushContent from the JSON keys of the same names. When content is
			// present, the related-message settings decide pushed.
			taskRemark = gson.fromJson(msg, typeToken);
			// Blank or missing pushContent suppresses the notification; otherwise the payload text
			// replaces msg.
			if (StringUtil.isBlank(taskRemark.getPushContent())) {
				pushed = false;
			} else {
				msg = taskRemark.getPushContent();
				pushed = isNewMessagePush && isRelatedMessagePush;
			}
		} else if (type == MESSAGE_SYSTEM) {
			pushed = isNewMessagePush && isSystemMessagePush;
		} else if (type == MESSAGE_PRIVATE || type == MESSAGE_SCORE || type == MESSAGE_APPRAIVE || type == MESSAGE_REMARK
					|| type == MESSAGE_FEED || type == MESSAGE_TEACHER_COMMENT || type == MESSAGE_SUPPORT || type == MESSAGE_TASK_REMARK) {
			// Types 5 and 6 and any unlisted code fall to the else and are not shown, though 5 and
			// 6 did post NEW_MESSAGE above.
			pushed = isNewMessagePush && isRelatedMessagePush;
		} else {
			pushed = false;
		}
		
		// setDefaults replaces rather than adds, so the last call wins: with sound on the result
		// is sound, vibrate and lights; with sound off it is lights only.
		if (sound) {
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}

		if (vibrate) {
			builder.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		}

		// On the remind path pushed comes from stepToRemindView: true only when the screen is on
		// and the device unlocked.
		if (pushed) {
			Intent notificationIntent = new Intent();
			if (type == MESSAGE_FEED) {
				notificationIntent.setClass(context, NotifyView.class);
			} else if (type == MESSAGE_TASK_REMARK) {
				// With a blank feedId the intent gets no target class and no feedId extra; a
				// non-numeric one is sent as -1.
				if (!StringUtil.isBlank(taskRemark.getFeedId())) {
					try {
						notificationIntent.putExtra("feedId", Integer.parseInt(taskRemark.getFeedId()));
					} catch (Exception e) {
						notificationIntent.putExtra("feedId", -1);
					}
					notificationIntent.setClass(context, NotifyView.class);					
				}
			} else {
				notificationIntent.setClass(context, NotifyView.class);
			}

			notificationIntent.putExtra("type", type);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(context, random.nextInt(), notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pi);
			// Incremented before the title is built, so the first shown notification reads "(1)".
			unreadNum++;
			if (type == MESSAGE_REMIND) {
				// Remind titles show the time left, e.g. "2 小时", instead of the unread count.
				builder.setContentTitle(
						context.getResources().getString(R.string.app_name)
						+ "       " + "时间还剩 " + mLeftTime)
						.setContentText(Html.fromHtml(msg));
			} else {
				builder.setContentTitle(
						context.getResources().getString(R.string.app_name)
						+ "(" + (unreadNum < 1 ? 1 : unreadNum)+ ")").setContentText(Html.fromHtml(msg));
			}
			if (Build.VERSION.SDK_INT < 16) {
				notification = builder.getNotification();
			} else {
				notification = builder.build();
			}
				
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = Html.fromHtml(msg);
			notificationManager.notify(0, notification);
			if(type == MESSAGE_SCORE || type == MESSAGE_APPRAIVE || type == MESSAGE_REMARK) {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.ARCHIVE_CONTENT_UPDATE, type));
			}
		}
	}
	
	/**
	 * Returns true when limited mode is off; otherwise compares times reduced to HH:mm. A same-day
	 * window 09:00–17:00 allows pushes only outside it (12:00 false, 08:00 true); an overnight
	 * window 22:00–08:00 allows only between its ends (12:00 true, 23:00 false). Both endpoints
	 * count as quiet, and equal bounds always allow.
	 */
	private boolean nowReceivePush(String startTime, String endTime) throws ParseException {
		if (!isLimitedMessagePush) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date d1 = format.parse(startTime);
		Date d2 = format.parse(endTime);
		Date nowDate = format.parse(format.format(new Date()));
		boolean pushed = true;
		if (d1.before(d2)) {
			pushed = (d1.after(nowDate)) || (d2.before(nowDate));
		} else if (d1.after(d2)) {
			pushed = d1.after(nowDate) && d2.before(nowDate);
		}
		return pushed;
	}
	
	/**
	 * When the device is unlocked and the screen on, sets pushed so notify shows an ordinary
	 * notification; otherwise finishes the RemindView the application holds, starts a new one with
	 * the message and suppresses the notification.
	 */
	public void stepToRemindView(String msg){
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isOn = pm.isScreenOn();
		LogUtil.debug("XIAOXI:", "判断锁屏:"+km.inKeyguardRestrictedInputMode()+"点亮?"+isOn);
			if(!km.inKeyguardRestrictedInputMode()&&isOn){
				pushed = true;
			}else{
				LogUtil.debug("跳转到RemindView", app.getRemindViewCreate()==null?""+false:""+true);
				if(app.getRemindViewCreate()!=null){
					app.getRemindViewCreate().finish();
				}
				Intent intent = new Intent(context,RemindView.class);
				intent.putExtra("message", msg);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				pushed = false;
			}
		
	}
	class TaskRemarkResult {
		public String feedId;
		public String pushContent;
		public String getFeedId() {
			return feedId;
		}
		public String getPushContent() {
			return pushContent;
		}
		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}
		public void setPushContent(String pushContent) {
			this.pushContent = pushContent;
		}
	}
	TaskRemarkResult taskRemark = new TaskRemarkResult();
	/**
	 * Shared across calls; every type branch in notify assigns it before it is read.
	 */
	boolean pushed = true;
	/**
	 * Expects JSON with "content" and a "deadline" in "yyyy-MM-dd HH:mm". Units are truncated: 1
	 * day 23 hours left gives "1 天", 2h30m gives "2 小时", 45 minutes "45 分钟", and 30 seconds or a
	 * past deadline gives type 4.
	 */
	public void getData(String msg){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(msg);
			mContent = jsonObject.getString("content");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			mDeadLine = jsonObject.getString("deadline");
			// Characters 11 to 16 are the HH:mm part; a shorter string throws into the -1 path,
			// with mContent already set.
			mDeadLine = mDeadLine.substring(11,16);
			LogUtil.debug("TEST", "截止时间"+mDeadLine);
			Date date = sdf.parse(jsonObject.getString("deadline"));
			Date nowDate = new Date();
			long leftTime = date.getTime() - nowDate.getTime();
			// hour and min subtract the larger units so each is a remainder: 26 hours left gives
			// day 1 and hour 2.
			long day = leftTime / (24 * 60 * 60 * 1000);
			//天
			long hour = (leftTime / (60 * 60 * 1000) - day * 24);
			//小时
			long min = ((leftTime / (60 * 1000)) - day * 24 * 60 - hour * 60);
			//分钟
			if(day>0){
				mLeftTime = day+" 天";
				mLeftTimeType = 1;
			}else if(day<=0){
				if(hour>0){
					mLeftTime = hour+" 小时";
				mLeftTimeType = 2;
				}else if(hour<=0){
					if(min>0){
						mLeftTime = min+" 分钟";
						mLeftTimeType = 3;

					}else{
						//时间结束啦
						mLeftTimeType = 4;

					}
				}
			}
			LogUtil.debug("TEST", "时间差"+mLeftTime);
		}catch (Exception e){
			//解析出错
			mLeftTimeType = -1;
			// Any failure, such as a missing key or a date that does not parse, leaves type -1 and
			// is logged.
			LogUtil.error("ERROR", e.toString());
		}
	}

}
