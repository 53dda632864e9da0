/*
 * Fetches a user's profile off the main thread and parses the JSON into a ProfileModle, choosing
 * the endpoint by the isLongId flag set at construction. Params go straight to QzoneApiImpl: the
 * target id first, then an optional "true"/"false" third-party flag.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.ProfileBuilder;
import cn.com.belterix.clover.album.model.ProfileModle;

import com.lidroid.xutils.util.LogUtils;

public class FindProfileTask extends BaseTask<String, ProfileModle>{

	private boolean isLongId = false;

	public FindProfileTask(Context mContext) {
		super(mContext);
	}

	public FindProfileTask(Context mContext, boolean isLongId) {
		super(mContext);
		this.isLongId  = isLongId;
	}

	@Override
	protected ProfileModle doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		try {
			String result;
			if(isLongId){
				result = service.findProfileWithLongId(mContext, params);
			}else {
				result = service.findProfile(mContext, params);
			}
			LogUtils.e(result);
			return new ProfileBuilder().build(result);
		} catch (AlbumConnectException e) {
			// Connection failures are reported through progress and the task returns null.
			publishProgress(e);
		}
		return null;
	}
}
