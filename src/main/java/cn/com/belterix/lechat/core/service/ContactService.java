package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

import java.util.List;

/**
 * 账号与好友相关的业务接口（bean "contactService"）
 */
public interface ContactService {

	/**
	 * 用户名密码登录，返回账号信息；用户名或密码错误时抛出 ContactLoginException
	 */
	Account login(String username, String password, Context context) throws ContactLoginException, AlbumConnectException;

	/**
	 * 申请加好友，script 为附言
	 */
	Result postFriendApply(String friendUid, String script) throws HttpException;

	/**
	 * 删除好友
	 */
	Result removeFriend(String friendUid) throws HttpException;

	/**
	 * 处理好友申请，返回 "true" 表示处理成功
	 */
	String dealFriendApply(String applyId, boolean agree) throws HttpException;

	/**
	 * 查询好友申请的处理状态，ids 为逗号分隔的用户 id
	 */
	List<NewFriend> getNewFriends(boolean all, String ids) throws HttpException;
}
