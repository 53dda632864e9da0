/*
 * Fetches one page of a class's albums in the background. It returns them as a list of AlbumModel,
 * or null once an AlbumConnectException has been passed to publishProgress.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of a class's albums. Params: page, pageSize, classId.
 */
public class FindAlbumTask extends BaseTask<String, List<AlbumModel>> {

	public FindAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected List<AlbumModel> doInBackground(String... params) {
		// With params ("1", "20", "c9") the path is album/{uid}/class/c9/list and the map is
		// {page=1, limit=20}.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", params[0]);
		map.put("limit", params[1]);
		try {
			return lexinList(false, "album/{uid}/class/" + params[2] + "/list", map,
					new TypeToken<List<AlbumModel>>() {}.getType());
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}
}
