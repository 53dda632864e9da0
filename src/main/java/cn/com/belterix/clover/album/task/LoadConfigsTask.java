/*
 * Requests the preload bundle (ads, forums, notice config, notice center) in one call, parses it
 * with Gson and spreads its parts across the app. Notification switches go to the database and
 * NativeUtils, forums into the shared group info, the token and hosts into static fields, and a
 * pending message into the XMPP store. The ad list is the task result. Any failure is sent through
 * progress as an AlbumConnectException and yields null.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.iflytek.JXTH5AppsFragment;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class LoadConfigsTask extends BaseTask<Void, List<Advertisement>>{

	@Override
	protected List<Advertisement> doInBackground(Void... params) {
		SettingApiImpl impl = new SettingApiImpl();
		try {
			String json = impl.preLoadConfig("ad,forum,notice_config,notice_center");
			PreloadBean configs = new Gson().fromJson(json, PreloadBean.class);
			LogUtils.d("init");
			// A missing or unsuccessful bundle stops here, before any shared state is touched.
			if(configs == null || !configs.isSuccess())
				return null;
			// initSettings reads the notice config and the current host directly, so both must be
			// present at this point.
			initSettings(configs.getNoticeConfig());
			if(configs.getForumList() != null){
				// The shared forum list is cleared and refilled in place rather than replaced, so
				// every holder of that list sees the new entries; the settings manager then
				// persists them.
				List<ForumDTO> fList = GroupInfoModel.sInstance.get().getGroupInfos();
				fList.clear();
				fList.addAll(configs.getForumList());
				AppContext.getInstance().getSettingManager().saveGroupInfos();
			}
			if(configs != null ) {
				PreloadBean.NoticeCenterBean nb = configs.getNoticeCenterMap();
				if (nb != null) {
					Constants.leXueToken = nb.getToken();
					JXTH5AppsFragment.schoolhost = "http://" + nb.getSchoolhost() + "/lexueserver";
					JXTH5AppsFragment.districthost = "http://" + nb.getDistricthost() + "/cloudlexueserver";
					// Errors while storing the message are swallowed so that the ads can still be
					// returned; the unread counter rises only when updateXmppMsg reports true.
					try {
						if(XmppDbTool.getInstance(mContext).updateXmppMsg(nb.getMessage().convert())){
							XmppMsgController.appMsgCounter.incrementAndGet();
						}
					} catch (Exception e) {
					}
				}
				return configs.getAdsList();
			}
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return null;
	}

	private void initSettings( NativeSetting configs){
		AppContext app = AppContext.getInstance();
		// A fresh NativeSetting keyed by the current user id is saved or updated. It is then
		// installed in NativeUtils even if the database write failed, because that failure is only
		// logged.
		NativeSetting nativeSetting = new NativeSetting();
		nativeSetting.setUserId(app.getHost().getId());
		nativeSetting.setIsSoundRemind(configs.isSoundRemind());
		nativeSetting.setIsVibrationRemind(configs.isVibrationRemind());
		nativeSetting.setIsTweet(configs.isTweenNotice());
		nativeSetting.setInfoNotice(configs.isInfoNotice());
		nativeSetting.setGroupNotice(configs.isGroupNotice());
		nativeSetting.setWeiKeNotice(configs.isWeiKeNotice());
		nativeSetting.setHomeWorkNotice(configs.isHomeWorkNotice());
		nativeSetting.setExamNotice(configs.isExamNotice());
		nativeSetting.setAtMeNotice(configs.isAtMeNotice());
		try {
			DbManager.getCloverDbUtils(mContext).saveOrUpdate(nativeSetting);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		NativeUtils.getInstance(app).setNativeSetting(nativeSetting);
	}
	
}
