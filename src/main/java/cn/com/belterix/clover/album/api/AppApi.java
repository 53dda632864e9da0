/*
 * Declares the app-store calls: a paged list of apps filtered by name, type and scope, the
 * categories of a scope, adding and removing an app by its id, and the details of one app. Each
 * call reports failure as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.MsgResult;

/**
 * NAME：AppApi<br>
 * DESCRIPTION：应用商店网络请求接口<br>
 */
public interface AppApi {

	public AppListResult getAppList(String appName, String appType,
			String appScope, int page, int limit) throws AlbumConnectException;

	public AppCategoryResult getAppCategoryList(String appScope) throws AlbumConnectException;

	public MsgResult addApp(String appid) throws AlbumConnectException;

	public MsgResult removeApp(String appid) throws AlbumConnectException;

	public AppDetailsResult appDetails(String appid) throws AlbumConnectException;
}
