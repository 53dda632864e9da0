/*
 * Stores login profiles in the UserInfo table with the user id and password encrypted by AesUtils,
 * and decrypts them on every read. Saves and updates find the row by encrypted id and write it
 * back encrypted; saveUserInfo then trims the table to the five most recent entries by timestamp.
 * encryptUserInfo and decryptUserInfo change the object passed in and return it.
 */
package com.iflytek.eclass.cache;

import com.iflytek.eclass.db.UserInfo;
import com.iflytek.eclass.db.UserInfoDao;
import com.iflytek.eclass.utilities.AesUtils;
import com.iflytek.eclass.utilities.LogUtil;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserInfoManager
{
	private static final String TAG = "UserInfoManager";
	/**
	 * Number of profiles kept; entries beyond this count, ordered newest first, are deleted after
	 * each save.
	 */
	public static final int DISPLAY_NUM = 5;
	
	public static void saveUserInfo(UserInfo userInfo)
	{
		LogUtil.debug(TAG, userInfo.getUserId());
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();
		UserInfo oldUserInfo = getUserInfo(userInfo.getUserId());
		
		if (null != oldUserInfo)
		{
			userInfo = encryptUserInfo(userInfo);
			// Reusing the stored row id makes update overwrite the existing row instead of adding
			// a new one.
			userInfo.setId(oldUserInfo.getId());
			userInfoDao.update(userInfo);
		}
		else
		{			
			userInfo = encryptUserInfo(userInfo);
			userInfoDao.insert(userInfo);
		}
		
		deleteOldUserInfo();
	}
	
	public static void deleteOldUserInfo()
	{
		List<UserInfo> tatalList = getUserInfoList();
		
		if (tatalList.size() > DISPLAY_NUM)
		{
			// Example: with 7 profiles, indices 5 and 6, the two oldest timestamps, are deleted.
			for (int i = DISPLAY_NUM; i < tatalList.size(); i++)
			{
				LogUtil.debug(TAG, "delete uid: " + tatalList.get(i).getUserId());
				deleteUserInfo(tatalList.get(i).getUserId());
			}
		}
	}
	
	public static void updateUserPassword(String userId, String password)
	{
		UserInfo oldUserInfo = getUserInfo(userId);
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();
		
		if (null != oldUserInfo)
		{
			// The plain password is set on the decrypted record and then encrypted together with
			// the id before the update.
			oldUserInfo.setPassword(password);
			oldUserInfo = encryptUserInfo(oldUserInfo);
			userInfoDao.update(oldUserInfo);			
		}		
	}

    public static void updateUserAvatar(String userId, String imgUrl)
    {
        UserInfo userInfo = getUserInfo(userId);
        UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();

        if (userInfo != null)
        {
            userInfo.setAvatarMiddle(imgUrl);
            userInfo = encryptUserInfo(userInfo);
            userInfoDao.update(userInfo);
        }
    }

	public static void updateUserMobile(String userId, String mobile)
	{
		UserInfo oldUserInfo = getUserInfo(userId);
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();

		if (null != oldUserInfo)
		{
			SettingsManager.setLatestLoginAccount(oldUserInfo.getLoginName());
			// account is set to the login name, and that same name is stored as the last login
			// account.
			oldUserInfo.setAccount(oldUserInfo.getLoginName());//account字段值需保持与loginname相同
			oldUserInfo.setMobile(mobile);
			oldUserInfo.setPhone(mobile);
			oldUserInfo = encryptUserInfo(oldUserInfo);
			userInfoDao.update(oldUserInfo);
		}
	}

	public static List<UserInfo> getUserInfoList()
	{
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();		
		List<UserInfo> ret = userInfoDao.queryBuilder().orderDesc(UserInfoDao.Properties.TimeStamp).list();

		for (UserInfo userInfo : ret)
		{			
			// decryptUserInfo changes each entity in place, so the returned list holds plain ids
			// and passwords.
			userInfo = decryptUserInfo(userInfo);
		}
		
		return ret;
	}

	public static UserInfo getUserInfo(String userId)
	{		
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();
		// The lookup encrypts the plain id and compares ciphertexts, so it depends on
		// AesUtils.encrypt giving the same output for the same input every time.
		QueryBuilder<UserInfo> qb = userInfoDao.queryBuilder().where(UserInfoDao.Properties.UserId.eq(AesUtils.encrypt(userId)));
		List<UserInfo> ret = qb.list();
		
		UserInfo userInfo = ret.isEmpty() ? null : decryptUserInfo(ret.get(0));
		
		return userInfo;
	}
	
	public static UserInfo encryptUserInfo(UserInfo userInfo)
	{
		userInfo.setPassword(AesUtils.encrypt(userInfo.getPassword()));
		userInfo.setUserId(AesUtils.encrypt(userInfo.getUserId()));
		
		LogUtil.debug(TAG, "encrypt userinfo list: " + userInfo.getUserId());
		
		return userInfo;
	}
	
	public static UserInfo decryptUserInfo(UserInfo userInfo)
	{
		userInfo.setPassword(AesUtils.decrypt(userInfo.getPassword()));	
		userInfo.setUserId(AesUtils.decrypt(userInfo.getUserId()));	
		LogUtil.debug(TAG, "decrypt userinfo list: " + userInfo.getUserId());
		
		return userInfo;
	}

	public static UserInfo getUserInfoByAccount(String account)
	{
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();
		// The account column is not encrypted, so the plain value is compared directly.
		QueryBuilder<UserInfo> qb = userInfoDao.queryBuilder().where(UserInfoDao.Properties.Account.eq(account));
		List<UserInfo> ret = qb.list();

		UserInfo userInfo = ret.isEmpty() ? null : decryptUserInfo(ret.get(0));

		return userInfo;
	}
	
	public static void deleteUserInfo(String userId)
	{
		UserInfoDao userInfoDao = LocalDbManager.INSTANCE.getDaoSession().getUserInfoDao();
		// Deletes by encrypted id, matching rows the same way getUserInfo finds them.
		QueryBuilder<UserInfo> qb = userInfoDao.queryBuilder().where(UserInfoDao.Properties.UserId.eq(AesUtils.encrypt(userId)));
		DeleteQuery<UserInfo> deleteQuery = qb.buildDelete();
		deleteQuery.executeDeleteWithoutDetachingEntities();
	}
}
