package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;

/**
 * NAME：SettingApi<br>
 * DESCRIPTION：账号配置请求接口，返回服务器的原始 JSON<br>
 */
public interface SettingApi {

	/**
	 * The start-up configuration for the given comma-separated keys (ad, forum, notice_config,
	 * notice_center), read as PreloadBean.
	 */
	public String preLoadConfig(String keys) throws AlbumConnectException;

	/**
	 * {success, msg, data}: data is the page where the password is changed.
	 */
	public String getDxingPwChangeUri() throws AlbumConnectException;
}
