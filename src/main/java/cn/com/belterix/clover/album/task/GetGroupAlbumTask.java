/*
 * Fetches one page of a chat group's albums as a GroupAlbumModel from Long params. A connection
 * error or an unparseable reply is published as an AlbumConnectException, and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.GroupAlbumModel;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of a chat group's albums. Params: groupId, shieldId (the board), page, pageSize.
 */
public class GetGroupAlbumTask extends BaseTask<Long, GroupAlbumModel> {

	public GetGroupAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		// For (12, 3, 1, 20) the path is group/{uid}/12/album/list and the map is {fieldId=3,
		// page=1, limit=20}. The map values stay Long objects.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fieldId", params[1]);
		map.put("page", params[2]);
		map.put("limit", params[3]);
		try {
			String reply = lexinReply(false, "group/{uid}/" + params[0] + "/album/list", map);
			return new Gson().fromJson(reply, GroupAlbumModel.class);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} catch (RuntimeException e) {
			publishProgress(new AlbumConnectException(e));
		}
		return null;
	}
}
