/*
 * Uploads picture files into a class album as one request and parses the reply into an
 * UploadPicturesModle. Unlike the other tasks, it builds the full address itself from the
 * httpUtils bean's host and the host user's id, then calls httpPostForString directly. Any
 * HttpException or RuntimeException is wrapped in an AlbumConnectException and published, and null
 * is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.UploadPicturesModle;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads pictures into a class album. Params: albumId, description, the picture files
 * (List&lt;File&gt;), sent as the parts file0, file1...
 */
public class FindUploadPicturesTask extends BaseTask<Object, UploadPicturesModle> {

	public FindUploadPicturesTask(Context context) {
		super(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected UploadPicturesModle doInBackground(Object... params) {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		// For uid u1 and albumId a7 the address ends in services/lexin/album/u1/a7/upload. The uid
		// is also sent in the form map.
		String url = httpUtils.getHost() + "services/lexin/album/" + uid + "/" + params[0] + "/upload";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("description", params[1]);
		// LinkedHashMap keeps insertion order, so part fileN and entry N of names stay paired. For
		// [a.jpg, b.jpg] the parts are file0 and file1, and names is [a.jpg, b.jpg].
		Map<String, File> files = new LinkedHashMap<String, File>();
		List<String> names = new ArrayList<String>();
		List<File> pictures = (List<File>) params[2];
		for (int i = 0; i < pictures.size(); i++) {
			files.put("file" + i, pictures.get(i));
			names.add(pictures.get(i).getName());
		}
		try {
			String reply = httpUtils.httpPostForString(null, mContext, url, map, files, names, null);
			return new Gson().fromJson(reply, UploadPicturesModle.class);
		} catch (HttpException e) {
			publishProgress(new AlbumConnectException(e));
		} catch (RuntimeException e) {
			publishProgress(new AlbumConnectException(e));
		}
		return null;
	}
}
