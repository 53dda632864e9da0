package cn.com.belterix.clover.album.tools;

import android.content.Context;

import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;

/**
 * Makes the album-layer task of a number.
 */
public class TaskFactory {

	/** a user's profile card */
	public static final int FIND_PROFILE = 4;

	public static BaseTask<?, ?> getTaskInstance(Context context, int type) {
		switch (type) {
		case FIND_PROFILE:
			return new FindProfileTask(context);
		default:
			throw new IllegalArgumentException("no task " + type);
		}
	}
}
