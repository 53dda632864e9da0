/*
 * Lists the class albums the host may upload to, taking no input. It returns a list of AlbumModel,
 * or null after publishing the AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The class albums the host may upload pictures to.
 */
public class FindPowerAlbumTask extends BaseTask<Void, List<AlbumModel>> {

	public FindPowerAlbumTask(Context context) {
		super(context);
	}

	@Override
	protected List<AlbumModel> doInBackground(Void... params) {
		try {
			// Same path style as FindAlbumTask, but with no class id and no paging map.
			return lexinList(false, "album/{uid}/power/list", null,
					new TypeToken<List<AlbumModel>>() {}.getType());
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}
}
