/*
 * Declares the chat-history calls: reading the latest history, and syncing the records between two
 * message ids, either asynchronously through a WebCallback or blocking for a group and a target
 * user.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

import http.WebCallback;
import http.request.OkRequest;

/**
 * NAME：ChatApi<br>
 * DESCRIPTION：聊天记录请求接口<br>
 */
public interface ChatApi {

	public String getLastChatHistory() throws HttpException;

	public OkRequest<Boolean> synChatRecord(String minMesId, String maxMesId,
			int mesCount, WebCallback<Boolean> callback);

	public String synChatRecord(String minMesId, String maxMesId, int mesCount,
			String groupId, String toUserId) throws HttpException;
}
