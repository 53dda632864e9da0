/*
 * Loads the host's classes as a list of ClassModel. On AlbumConnectException the error goes to
 * publishProgress and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The host's classes.
 */
public class FindClassesTask extends BaseTask<String, List<ClassModel>> {

	public FindClassesTask(Context context) {
		super(context);
	}

	@Override
	protected List<ClassModel> doInBackground(String... params) {
		try {
			// No params are read and no map is sent, so the {uid} segment is the only input in the
			// path.
			return lexinList(false, "class/{uid}/list", null,
					new TypeToken<List<ClassModel>>() {}.getType());
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}
}
