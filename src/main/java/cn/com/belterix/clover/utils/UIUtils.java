/*
 * Starts the chat and post-publishing screens by building explicit Intents whose arguments travel
 * as string-keyed extras, and HTML-escapes text. The chat and publish launchers each create the
 * Intent, add extras and call startActivity on the caller's Context, so the target screens must
 * read back the same key names.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.TweetPubView;
import cn.com.belterix.clover.widget.ViewType;

import com.utils.StringUtils;

public class UIUtils {
	
	public static final String TAG = "Clover-UIUtils";

	/**
	 * 打开单聊或群聊界面
	 * @param context
	 * @param key_contact_id
	 * @param key_contact_name
	 */
	public static void toChatView(Context context, String key_contact_id, String key_contact_name) {
		Intent intent = new Intent(context, FleafChatView.class);
		intent.putExtra("key_contact_id", key_contact_id);
		intent.putExtra("key_contact_name", key_contact_name);
		context.startActivity(intent);
	}

	/**
	 * 打开单聊或群聊界面
	 * @param context
	 * @param key_contact_id
	 * @param forumDto
	 */
	public static void toChatView(Context context, String key_contact_id, ForumDTO forumDto) {
		// Sends the forum object under key_forum_dto instead of a contact name, so the chat screen
		// receives either a name or a forum along with the contact id.
		Intent intent = new Intent(context, FleafChatView.class);
		intent.putExtra("key_forum_dto", forumDto);
		intent.putExtra("key_contact_id", key_contact_id);
		context.startActivity(intent);
	}

	public static void toTweetDetailView(int type, TweetItem tweetItem, ViewType from, Context context) {
	}

	/**
	 * 打开动态发表界面
	 * @param context
	 * @param ViewType
	 * @param hasSchoolNotice
	 */
	public static void toTweetPubView(Context context, ViewType ViewType, boolean hasSchoolNotice) {
		Intent intent = new Intent(context, TweetPubView.class);
		// The hasSchoolNotice flag is attached only for the notification type; for any other type
		// that extra is absent, while the type itself is always sent.
		if(ViewType == ViewType.TWEET_PUB_NOTIFACATION){
			//发表通知类动态需要知道当前班级是否已经存在通知
			intent.putExtra("hasSchoolNotice", hasSchoolNotice);
		}
		intent.putExtra("key_tweet_type", ViewType);
		context.startActivity(intent);
	}
	
	/**
	 * Escapes only non-blank text on API 16 or later, where Html.escapeHtml exists; otherwise,
	 * including null or blank input, the argument comes back unchanged.
	 */
	public static String getEscapeHtml(String s){
		if (StringUtils.isNotBlank(s)) {
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				return Html.escapeHtml(s);
			}
		}
		return s;
	}

}
