/*
 * Lists the classes the host teaches as TagItem choices, returning null after publishing any
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.model.TagItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The classes the host teaches, as choices ({id, title}).
 */
public class GetClassOfTeacherTask extends BaseTask<Void, List<TagItem>> {

	public GetClassOfTeacherTask(Context context) {
		super(context);
	}

	@Override
	protected List<TagItem> doInBackground(Void... params) {
		try {
			// The reply is parsed straight into TagItem rather than ClassModel, unlike
			// FindClassesTask.
			return lexinList(false, "class/{uid}/teacher/list", null,
					new TypeToken<List<TagItem>>() {}.getType());
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}
}
