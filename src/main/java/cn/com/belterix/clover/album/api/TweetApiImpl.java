/*
 * Refreshes the splash image kept in the app's files directory. getSplashImage asks the lexin
 * splash endpoint for the image of latestTime. If the reply failed or has no data.url, it deletes
 * the kept file. Otherwise download streams the image to a temp file and renames it over the kept
 * one. Network, JSON and file errors all surface as AlbumConnectException; the JSON and download
 * errors leave the kept file untouched.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * NAME：TweetApiImpl<br>
 * DESCRIPTION：启动图请求<br>
 */
public class TweetApiImpl implements TweetApi {

	/**
	 * The splash image, in the app's files directory. No image is kept when the server has none.
	 */
	public static final String SPLASH_FILE = "splash_image";

	@Override
	public void getSplashImage(Context context, String latestTime) throws AlbumConnectException {
		// The helper and the uid are looked up on each call, so the request always uses the host
		// who is signed in at that moment.
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/splash/" + uid;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("latestTime", latestTime);
		File file = new File(context.getFilesDir(), SPLASH_FILE);
		try {
			JSONObject json = new JSONObject(httpUtils.httpGetForString(context, HttpUtils.formatUrl(url, params)));
			JSONObject data = json.optJSONObject("data");
			// Both a missing data object and a data object without url give a null imageUrl.
			String imageUrl = data == null ? null : data.optString("url", null);
			// Not success, no url or an empty url removes the kept image, so the next start has
			// none to show. Deleting a file that does not exist just returns false.
			if (!json.optBoolean("success") || imageUrl == null || imageUrl.length() == 0) {
				file.delete();
				return;
			}
			download(imageUrl, file);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		} catch (JSONException e) {
			throw new AlbumConnectException(e);
		} catch (IOException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Writes to splash_image.tmp first and renames it only after the whole body has arrived, so a
	 * broken download never replaces the kept image with part of one.
	 */
	private void download(String imageUrl, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		// Allows 10 s to connect and 20 s for each read. A timeout throws an IOException, which
		// the caller turns into AlbumConnectException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		File temp = new File(file.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			conn.disconnect();
		}
		// renameTo reports failure by returning false instead of throwing, so the failure is
		// turned into an IOException here.
		if (!temp.renameTo(file)) {
			throw new IOException("cannot keep " + file);
		}
	}
}
