/*
 * Deletes pictures from an album and parses the server's reply into a DeletePicturesModle. On any
 * failure it publishes an AlbumConnectException and returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.DeletePicturesModle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes pictures of an album. Params: albumId, the pictures' ids separated by commas.
 */
public class FindDeletePicturesTask extends BaseTask<String, DeletePicturesModle> {

	public FindDeletePicturesTask(Context context) {
		super(context);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", params[1]);
		try {
			// For ("a7", "3,5,8") this sends ids=3,5,8 to album/{uid}/a7/pictures/delete.
			String reply = lexinReply(true, "album/{uid}/" + params[0] + "/pictures/delete", map);
			return new Gson().fromJson(reply, DeletePicturesModle.class);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} catch (RuntimeException e) {
			publishProgress(new AlbumConnectException(e));
		}
		return null;
	}
}
