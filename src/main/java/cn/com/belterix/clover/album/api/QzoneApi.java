/*
 * Declares the personal-space calls. Each takes a Context and positional String arguments and
 * returns the server's raw JSON: user lists, users' live info, a profile card (also in a long-id
 * form), signature updates and honours.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

/**
 * NAME：QzoneApi<br>
 * DESCRIPTION：个人空间请求接口，返回服务器的原始 JSON<br>
 */
public interface QzoneApi {

	public String findUserList(Context context, String... params) throws AlbumConnectException;

	public String findUserLiveInfos(Context context, String... params) throws AlbumConnectException;

	public String findProfile(Context context, String... params) throws AlbumConnectException;

	public String findProfileWithLongId(Context context, String... params) throws AlbumConnectException;

	public String updateSign(Context context, String... params) throws AlbumConnectException;

	public String findHonour(Context context, String... params) throws AlbumConnectException;
}
