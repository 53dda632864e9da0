package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;

import java.util.List;

/**
 * School notices (publish, list, receipt, delete) and the class files (bean "tweetService").
 */
public interface TweetService {

	/**
	 * Publishes a notice to the receivers; dateline is the timed sending in seconds, 0 for now.
	 * Returns the new notice's id.
	 */
	public String publishNotification(String uid, String receipt, long dateline,
			TweetItem notification, List<String> receiverIds, Context context) throws HttpException;

	/**
	 * A school notice of an admin; roles names the receiving roles.
	 */
	public void adminPublishNotification(String uid, boolean hasCerfTeacher, long dateline,
			TweetItem notification, List<String> receiverIds, String senderName, String roles,
			Context context) throws HttpException;

	/**
	 * Fills the pager's content with its page of notices, received or (isMyPub) published.
	 */
	public void loadSimpleNoticeList(String uid, Pager<TweetItem> pager, boolean isMyPub,
			Context context) throws HttpException;

	/**
	 * One notice, received or published, by its id.
	 */
	public TweetItem loadNotice(String uid, String noticeId, Context context) throws HttpException;

	/**
	 * Confirms the receipt of a notice; answers {success}.
	 */
	public String receiptNotification(String uid, String noticeId, Context context) throws HttpException;

	public Result deleteNotice(String uid, String noticeId, Context context) throws HttpException;

	/**
	 * A page of a class's files, between the given ids (either may be null).
	 */
	public List<ClassFileDTO> loadClassFiles(String classId, String uid, String searchName,
			int limitCount, String minIdNotIncludeSelf, String maxIdNotIncludeSelf, Context context)
			throws HttpException;
}
