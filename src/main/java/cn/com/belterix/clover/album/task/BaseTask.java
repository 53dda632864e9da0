/*
 * Gives each album/api task its request helpers and its result delivery. Subclasses do their work
 * in doInBackground. They call lexinReply or lexinList to reach the lexin service and
 * publishProgress to report a failure. AsyncTask then hands those failures and the final result to
 * the listeners on the main thread. As an Observer, the task cancels itself with interruption
 * whenever it is notified.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tools.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the album/api tasks. Failures are published as progress and reach the FeedListener if
 * one is set, else TaskListener.onFailed; a result that is not null reaches TaskListener.onSucess.
 * A task added to the TaskManager is cancelled by its cancelAll.
 */
public abstract class BaseTask<P, R> extends AsyncTask<P, AlbumConnectException, R> implements Observer {

	/**
	 * A task that returns null calls neither method unless it has also published a failure.
	 */
	public interface TaskListener<T> {
		void onSucess(T result);

		void onFailed(AlbumConnectException exception);
	}

	public interface FeedListener {
		void onFeed(AlbumConnectException exception);
	}

	/**
	 * Passed to HttpUtils for every request. The no-argument constructor uses the application
	 * context.
	 */
	protected Context mContext;
	private TaskListener<R> taskListener;
	private FeedListener feedListener;

	public BaseTask() {
		this(AppContext.getInstance());
	}

	public BaseTask(Context context) {
		mContext = context;
	}

	/**
	 * Both listener fields are read only when a callback is delivered, so a listener set after
	 * asynExecute still gets the callbacks that come later.
	 */
	public void setTaskListener(TaskListener<R> taskListener) {
		this.taskListener = taskListener;
	}

	public void setFeedListener(FeedListener feedListener) {
		this.feedListener = feedListener;
	}

	@SuppressWarnings("unchecked")
	public AsyncTask<P, AlbumConnectException, R> asynExecute(P... params) {
		// Uses the shared thread pool, so tasks run in parallel instead of queuing on AsyncTask's
		// default serial executor.
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Lets a subclass report a failure from just a message. For example,
	 * publishProgress("timeout") reaches onFeed or onFailed with getMessage() "timeout".
	 */
	protected void publishProgress(String message) {
		publishProgress(new AlbumConnectException(message));
	}

	@Override
	protected void onProgressUpdate(AlbumConnectException... values) {
		// Only the first exception of a batch is delivered; the others in the same call are
		// dropped.
		if (values == null || values.length == 0)
			return;
		if (feedListener != null) {
			feedListener.onFeed(values[0]);
		} else if (taskListener != null) {
			taskListener.onFailed(values[0]);
		}
	}

	@Override
	protected void onPostExecute(R result) {
		// A null result counts as nothing to deliver, not as a failure, so onFailed is not called
		// for it.
		if (taskListener != null && result != null) {
			taskListener.onSucess(result);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification cancels the task, whatever the observable or data. AsyncTask then runs
		// onCancelled instead of onPostExecute, so no result is delivered.
		cancel(true);
	}

	/**
	 * Calls "services/lexin/" + path ("{uid}" is the host) and returns the reply.
	 */
	protected String lexinReply(boolean post, String path, Map<String, Object> params)
			throws AlbumConnectException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		// Replaces every "{uid}" in path; for host 42, "user/{uid}/space/7/info" becomes
		// "user/42/space/7/info".
		String url = httpUtils.getHost() + "services/lexin/" + path.replace("{uid}", uid);
		// A map the caller passes in is changed in place and gains uid, so reusing it for another
		// call keeps that entry.
		Map<String, Object> all = params == null ? new HashMap<String, Object>() : params;
		all.put("uid", uid);
		try {
			// POST sends the map as the body. GET appends it to the URL through formatUrl.
			return post ? httpUtils.httpPostForString(mContext, url, all)
					: httpUtils.httpGetForString(mContext, HttpUtils.formatUrl(url, all));
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Like lexinReply, and returns the reply's list read as type. A reply {success:false, msg}
	 * fails with msg.
	 */
	protected <T> T lexinList(boolean post, String path, Map<String, Object> params, Type type)
			throws AlbumConnectException {
		String reply = lexinReply(post, path, params);
		try {
			// A reply that is not a JSON object throws JsonSyntaxException or
			// IllegalStateException. Both are RuntimeExceptions and are caught below.
			JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
			// Only an explicit false fails; a reply without success counts as success. For
			// example, {success:false,msg:"no class"} fails with the message "no class".
			if (json.has("success") && !json.get("success").getAsBoolean()) {
				JsonElement msg = json.get("msg");
				// AlbumConnectException is a checked exception, so it passes the RuntimeException
				// catch below unchanged.
				throw new AlbumConnectException(new Exception(msg == null || msg.isJsonNull() ? null : msg.getAsString()));
			}
			// With no list key, Gson returns null, so a subclass that returns this value delivers
			// nothing.
			return new Gson().fromJson(json.get("list"), type);
		} catch (RuntimeException e) {
			// Parse and type errors become AlbumConnectException with the runtime exception's
			// message.
			throw new AlbumConnectException(e);
		}
	}
}
