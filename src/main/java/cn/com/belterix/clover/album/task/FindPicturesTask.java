/*
 * Fetches one page of an album's pictures as a list of PicturesModle, or returns null after
 * publishing an AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.PicturesModle;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of an album's pictures. Params: albumId, page, limit.
 */
public class FindPicturesTask extends BaseTask<String, List<PicturesModle>> {

	public FindPicturesTask(Context context) {
		super(context);
	}

	@Override
	protected List<PicturesModle> doInBackground(String... params) {
		// The album id comes first here, not last as in FindAlbumTask. With ("a7", "2", "30") the
		// path is album/{uid}/a7/pictures and the map is {page=2, limit=30}.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", params[1]);
		map.put("limit", params[2]);
		try {
			return lexinList(false, "album/{uid}/" + params[0] + "/pictures", map,
					new TypeToken<List<PicturesModle>>() {}.getType());
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}
}
