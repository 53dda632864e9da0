/*
 * Shows one group-feed attachment with its type icon, name and size, and lets the user preview it
 * as images, download it to local storage, open it in another app, or cancel a running download.
 * onCreate runs initData, checkAttachmentInLocal and initView in that order: the first fills the
 * attachment fields from the intent, the second needs the attachment id and name to find an
 * earlier download, and the third uses the resulting download state to choose buttons.
 * previewUrlDataStatus is shared by the startup JSON parsing, the asynchronous preview request
 * callback and the preview click handler. Downloads run in DownloadFileTask, which resumes from a
 * "_temp" file and renames it once complete.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 群组 - WORD，PPT
 */
public class FeedAttachmentPptWordDetailView extends InsideActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key; initData casts whatever is stored under it to FeedAttachmentModel, and
	 * checkAttachmentInLocal dereferences the model, so callers must supply one.
	 */
	public static final String EXTRA_FEED_ATTACHMENT_MODEL = "EXTRA_FEED_ATTACHMENT_MODEL";
	private static final String ATTACHMENT_SAVE_PATH = AppConstants.FILE_DOWNLOAD_PATH;
	/**
	 * Values of the "status" field in the preview JSON; previewUrlDataStatus holds one of them, or
	 * 0 if nothing set it, and previewAttachment treats anything but FAIL or PROCESS as ready to
	 * show.
	 */
	private static final int PREVIEW_URL_DATA_OK = 1;
	private static final int PREVIEW_URL_DATA_FAIL = 2;
	private static final int PREVIEW_URL_DATA_PROCESS = 3;

	// 附件类型
	private static final int TYPE_PPT = 4;
	/**
	 * Only PPT and WORD are matched by the switches below; any other attachType takes the default
	 * branches (no preview button, no MIME type for opening).
	 */
	private static final int TYPE_WORD = 5;
	private static final int TYPE_ICW = 6;

	private EClassApplication app;
	private FeedAttachmentModel attachmentModel;// 附件对象

	/**
	 * Replaced by every download click; cancelled by the cancel button and by onDestroy.
	 */
	private DownloadFileTask attachmentDownloadTask;// 下载任务

	// 附件属性
	private int attachmentType;
	private String attachmentDownloadUrl;
	private String attachmentFileName;
	private long attachmentFileSize;
	/**
	 * Set once by checkAttachmentInLocal and read by initView to pick the download or open button.
	 */
	private int attachmentDownloadState = -1;// 0:未下完  1:已下载完成     -1:未开始下载

	// 附件图片地址
	private List<String> previewImageUrls = new ArrayList<String>();
	/**
	 * Written by initPreviewUrls, by the requestPreviewUrl callbacks and by
	 * handleJsonParseException.
	 */
	private int previewUrlDataStatus;

	// 顶部控件
	private ImageView backArrow;
	private TextView backText;

	// 文件信息相关控件
	private ImageView attachmentImg;
	private TextView attachmentNameText;
	private TextView attachmentSizeText;
	private TextView downloadUpdateProgressText;

	// 文件操作相关控件
	private ViewGroup attachmentOperationLayout;
	private ViewGroup attachmentDowanloadLayout;
	private TextView previewButton;
	private TextView downloadButton;
	private TextView openButton;
	private TextView nonPreview;

	// 下载进度相关控件
	private ProgressBar downloadProgressBar;
	private ImageView downloadCancelButton;

	/*
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_feed_attachment_ppt_word_detail_view);

		// Application object gives the HTTP client and current user; the user id is passed to
		// FlowerCollector only when non-empty.
		app = (EClassApplication) getApplicationContext();

		if (app.getCurrentUser() != null
				&& !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}

		initData();
		checkAttachmentInLocal();
		initView();
	}

	private void initData() {
		// Missing extra yields null, leaving every attachment field at its default.
		attachmentModel = (FeedAttachmentModel) this.getIntent()
				.getSerializableExtra(EXTRA_FEED_ATTACHMENT_MODEL);

		if (attachmentModel != null) {
			attachmentType = attachmentModel.getAttachType();
			attachmentDownloadUrl = attachmentModel.getDownloadUrl();
			attachmentFileName = attachmentModel.getAttachName();
			attachmentFileSize = attachmentModel.getAttachSize();

			// For PPT and Word the preview field holds status JSON; for other types it is added as
			// one plain image URL.
			if (attachmentType == TYPE_PPT || attachmentType == TYPE_WORD) {
				initPreviewUrls(attachmentModel.getPreviewUrl());
			} else {
				previewImageUrls.add(attachmentModel.getPreviewUrl());
			}
		}
	}

	/*
	 * 只有word和ppt需要初始化
	 */
	private void initPreviewUrls(String attachmentUrlContent) {

		// Expected shape is {"status":n,"result":...} where result's text is a JSON object with
		// integer keys, e.g. status 1 and result {"2":"b.jpg","1":"a.jpg"} gives the list [a.jpg,
		// b.jpg].
		JSONTokener jsonTokener = new JSONTokener(attachmentUrlContent);
		try {
			// A non-object value throws ClassCastException, which the generic catch below handles
			// like a parse error.
			JSONObject jObj = (JSONObject) jsonTokener.nextValue();// 因为第一个应该是一个{}
			previewUrlDataStatus = jObj.getInt("status");
			if (previewUrlDataStatus == PREVIEW_URL_DATA_OK) {
				String resultJson = jObj.getString("result");
				parsePreviewJson(resultJson);
				// Ready URLs need no network request, so the method stops here.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleJsonParseException();
		}
		// Status 3 means conversion was not finished when the model was built, so a fresh request
		// is sent; status 2 is kept and only reported on click.
		if (previewUrlDataStatus == PREVIEW_URL_DATA_PROCESS) {
			requestPreviewUrl();
		}
	}

	/**
	 * Sends an asynchronous GET with attachId; the response is a JSON array whose first element's
	 * "preview_url" string has the same status/result shape, and the callbacks update
	 * previewUrlDataStatus for the next preview click.
	 */
	private void requestPreviewUrl() {
		EClassApplication app = (EClassApplication) getApplicationContext();
		String url = UrlConfig.PPT_WORD_PREVIEW;
		app.getToken(url);
		RequestParams params = new RequestParams();
		params.add("attachId", String.valueOf(attachmentModel.getAttachId()));
		LogUtil.debug("requestPreviewUrl()", url + "&" + params);

		app.getClient().get(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Marks failure so the next click shows the conversion-failed notice instead of
				// retrying.
				previewUrlDataStatus = PREVIEW_URL_DATA_FAIL;
				NetAlertEnum.showHttpFailureToast(statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONArray jsonArray = new JSONArray(responseString);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String previewUrlJson = jsonObject
							.getString("preview_url");
					// 解析JSON数据，获取预览链接地址
					JSONTokener jsonTokener = new JSONTokener(previewUrlJson);
					JSONObject jObj = (JSONObject) jsonTokener.nextValue();// 因为第一个应该是一个{}
					int status = jObj.getInt("status");
					if (status == PREVIEW_URL_DATA_FAIL) {
						previewUrlDataStatus = PREVIEW_URL_DATA_FAIL;
					} else if (status == PREVIEW_URL_DATA_PROCESS) {
						previewUrlDataStatus = PREVIEW_URL_DATA_PROCESS;
					} else {
						// Any other status is treated as finished, but it only counts as OK if at
						// least one URL was actually parsed.
						String previewJson = jObj.getString("result");
						parsePreviewJson(previewJson);
						if (previewImageUrls.size() > 0) {
							previewUrlDataStatus = PREVIEW_URL_DATA_OK;
						} else {
							previewUrlDataStatus = PREVIEW_URL_DATA_FAIL;
						}
					}
				} catch (Exception e) {
					// A malformed response keeps PROCESS so the next preview click sends the
					// request again.
					previewUrlDataStatus = PREVIEW_URL_DATA_PROCESS;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Appends the object's values to previewImageUrls ordered by numeric key; numeric sorting puts
	 * keys 1, 10, 2 in the order 1, 2, 10, where string order would put 10 second.
	 */
	private void parsePreviewJson(String json) {
		try {
			JSONTokener resultJsonTokener = new JSONTokener(json);
			JSONObject resultJsonObject = (JSONObject) resultJsonTokener
					.nextValue();

			if (resultJsonObject != null) {
				JSONArray names = resultJsonObject.names();
				int len = names.length();
				int[] keys = new int[len];
				for (int i = 0; i < len; i++) {
					// A non-integer key throws JSONException here, before any URL is added, so
					// nothing is appended.
					keys[i] = names.getInt(i);
				}
				Arrays.sort(keys);
				for (int j = 0; j < len; j++) {
					String key = String.valueOf(keys[j]);
					String url = resultJsonObject.getString(key);
					// Empty URLs are skipped, so the list can be shorter than the key count.
					if (url != null && !url.isEmpty()) {
						previewImageUrls.add(url);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleJsonParseException() {
		ToastUtil.showErrorToast(this, "数据解析错误。");
		// PROCESS rather than FAIL lets initPreviewUrls fall through to requestPreviewUrl.
		previewUrlDataStatus = PREVIEW_URL_DATA_PROCESS;
	}

	/*
	 * 判断附件在本地是否存在
	 */
	private void checkAttachmentInLocal() {
		// Creates the download folder so later File lookups and the download task have a
		// directory.
		File path = new File(ATTACHMENT_SAVE_PATH);
		if (!path.exists() && !path.isDirectory()) {
			path.mkdirs();
		}
		// 为了区分文件夹中是否有重名文件
		String fileName = attachmentModel.getAttachId() + attachmentFileName;
		// 组合android文件夹和创建的文件名
		File file = new File(path, fileName);

		boolean fileExists = file.exists() && file.isFile();

		if (fileExists) {
			// A shorter file counts as partial; with a size of 0 any existing file counts as
			// complete.
			if (file.length() < attachmentFileSize) {
				attachmentDownloadState = 0;// 未下完
			} else {
				attachmentDownloadState = 1;// 已下载完成
			}
		} else {
			attachmentDownloadState = -1;// 未开始下载
		}
	}

	private void initView() {
		// 顶部控件
		attachmentImg = (ImageView) findViewById(R.id.type_pic);
		backArrow = (ImageView) findViewById(R.id.back_arrow);
		backText = (TextView) findViewById(R.id.back_text);

		// 文件信息相关控件
		attachmentNameText = (TextView) findViewById(R.id.attachment_name);
		attachmentSizeText = (TextView) findViewById(R.id.attachment_size);

		// 文件操作相关控件
		attachmentOperationLayout = (ViewGroup) findViewById(R.id.attachment_operation_layout);
		attachmentDowanloadLayout = (ViewGroup) findViewById(R.id.attachment_download_layout);
		previewButton = (TextView) findViewById(R.id.preview_button);
		nonPreview = (TextView) findViewById(R.id.non_preview);
		downloadButton = (TextView) findViewById(R.id.download_button);
		openButton = (TextView) findViewById(R.id.open_button);

		// 下载进度相关控件
		downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
		downloadUpdateProgressText = (TextView) findViewById(R.id.download_update_progress);
		downloadCancelButton = (ImageView) findViewById(R.id.cancel_download_button);

		// PPT and Word get the preview button and their own icon; other types show the no-preview
		// label instead.
		switch (attachmentType) {
		case TYPE_PPT:
			previewButton.setVisibility(View.VISIBLE);
			nonPreview.setVisibility(View.GONE);
			attachmentImg.setImageDrawable(EClassApplication.getApplication()
					.getResources().getDrawable(R.drawable.office_ico_ppt_s));
			break;
		case TYPE_WORD:
			previewButton.setVisibility(View.VISIBLE);
			nonPreview.setVisibility(View.GONE);
			attachmentImg.setImageDrawable(EClassApplication.getApplication()
					.getResources().getDrawable(R.drawable.office_ico_word_s));
			break;
		default:
			previewButton.setVisibility(View.GONE);
			nonPreview.setVisibility(View.VISIBLE);
			attachmentImg.setImageDrawable(EClassApplication.getApplication()
					.getResources().getDrawable(R.drawable.office_ico_icw_s));
			break;
		}

		attachmentNameText.setText(attachmentFileName);
		String fileSize;
		// Size 0 is shown as unknown; otherwise GroupUtil formats the byte count with the "#.0"
		// pattern.
		if (attachmentFileSize == 0) {
			fileSize = "未知";
		} else {
			fileSize = GroupUtil.byteConversion((int) attachmentFileSize, "#.0");
		}
		attachmentSizeText.setText(fileSize);
		// State 1 offers Open; states 0 and -1 offer Download, relabelled as resume when a partial
		// file exists.
		if (attachmentDownloadState == 1) {
			downloadButton.setVisibility(View.GONE);
			openButton.setVisibility(View.VISIBLE);
		} else {
			openButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			if (attachmentDownloadState == 0) {
				downloadButton.setText("恢复下载");
			}
		}

		backArrow.setOnClickListener(this);
		backText.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		downloadCancelButton.setOnClickListener(this);
	}

	// 监听按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_arrow:
		case R.id.back_text:
			finish();
			break;
		case R.id.preview_button:// 预览
			previewAttachment();
			break;
		case R.id.download_button:// 下载
			downLoadAttachment();
			break;
		case R.id.open_button:// 打开
			openAttachment();
			break;
		case R.id.cancel_download_button:// 取消下载
			cancelAttachmentDownload();
			break;
		default:
			break;
		}
	}

	/*
	 * 预览方法
	 */
	private void previewAttachment() {
		// Status is checked before connectivity, so failure and in-progress notices show even
		// offline.
		if (previewUrlDataStatus == PREVIEW_URL_DATA_FAIL) {
			ToastUtil.showNoticeToast(this, "转码失败，请下载文件查看！");
		} else if (previewUrlDataStatus == PREVIEW_URL_DATA_PROCESS) {
			ToastUtil.showNoticeToast(this, "正在努力生成预览，请稍后");
			requestPreviewUrl();
		} else if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			// ImagePagerView receives all preview URLs starting at index 0, plus the attachment
			// id.
			Intent intent = new Intent(this, ImagePagerView.class);
			String[] imageUrls = previewImageUrls
					.toArray(new String[previewImageUrls.size()]);
			intent.putExtra("image_urls", imageUrls);
			intent.putExtra("image_index", 0);
			intent.putExtra("attach_id", attachmentModel.getAttachId());
			startActivity(intent);
		}
	}

	/*
	 * 下载方法
	 */
	private void downLoadAttachment() {
		if (!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
		} else {
			// 连接地址，文件保存地址，文件名
			String url = attachmentDownloadUrl;
			String savePath = ATTACHMENT_SAVE_PATH;
			// Final file name, matching checkAttachmentInLocal; the task adds "_temp" while
			// downloading.
			String fileName = attachmentModel.getAttachId() + attachmentFileName;
			attachmentDownloadTask = new DownloadFileTask(this);
			// Arguments are positional: url, save directory, file name, as read in doInBackground.
			attachmentDownloadTask.execute(url, savePath, fileName);
		}
	}

	/*
	 * 异步类，下载附件
	 */
	class DownloadFileTask extends AsyncTask<String, Long, Boolean> {
		private Context context;

		private String downloadUrl;
		private String savePath;
		private String fileName;

		DownloadFileTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides size and buttons and shows the progress row before background work starts.
			attachmentSizeText.setVisibility(View.GONE);
			attachmentOperationLayout.setVisibility(View.GONE);
			attachmentDowanloadLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * 三个参数分别代表：下载连接，存储路径，文件名
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			downloadUrl = params[0];
			savePath = params[1];
			fileName = params[2];
			// Success means downloadFile returned a non-null file, which it does only for a
			// complete, non-empty renamed file.
			return downloadFile(downloadUrl, savePath, fileName) != null;
		}

		/**
		 * 显示下载进度
		 */
		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			// values[0] is the total and values[1] the bytes so far; e.g. 512 KB of 2048 KB gives
			// progress 25, while the label shows the total size.
			double fileSize = values[0] / 1024.0; // 总大小kb
			double downSize = values[1] / 1024.0; // 已下载的文件大小kb
			String progressText = "下载中..."
					+ GroupUtil.byteConversion((int) (values[0] * 1), "#.0");
			downloadUpdateProgressText.setText(progressText);
			int progress = (int) (downSize * 100 / fileSize);
			downloadProgressBar.setProgress(progress);
		}

		/**
		 * 下载完成之后的通知
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On failure the layout is restored and the download button stays, so the user can
			// retry and resume from the temp file.
			if (!result) {
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				attachmentSizeText.setVisibility(View.VISIBLE);
				attachmentDowanloadLayout.setVisibility(View.GONE);
				attachmentOperationLayout.setVisibility(View.VISIBLE);
				return;
			}

			String tip = attachmentFileName + "文件已保存到"
					+ AppConstants.FILE_DOWNLOAD_PATH_DES;
			Toast.makeText(context, tip, Toast.LENGTH_LONG).show();

			attachmentSizeText.setVisibility(View.VISIBLE);
			attachmentDowanloadLayout.setVisibility(View.GONE);
			attachmentOperationLayout.setVisibility(View.VISIBLE);
			// Success swaps Download for Open, matching what initView shows for a completed file.
			downloadButton.setVisibility(View.GONE);
			openButton.setVisibility(View.VISIBLE);
		}

		/**
		 * 当取消下载时
		 */
		@Override
		protected void onCancelled(Boolean result) {
			// Runs instead of onPostExecute after cancel; the temp file is kept, hence the resume
			// label.
			Toast.makeText(context, "已取消下载", Toast.LENGTH_LONG).show();

			attachmentDowanloadLayout.setVisibility(View.GONE);
			attachmentOperationLayout.setVisibility(View.VISIBLE);
			downloadButton.setText("恢复下载");
		}

		/**
		 * 文件下载
		 * 
		 * @param urlStr
		 *            连接地址
		 * @param path
		 *            文件保存地址
		 * @param fileName
		 *            文件名
		 */
		private File downloadFile(String urlStr, String path, String fileName) {
			InputStream inputStream = null;
			RandomAccessFile threadFile = null;
			File file = null;
			long downloadLength = 0; // 已经下载好的长度
			long fileLength = 0; // 文件的总长度
			boolean error = false;
			try {
				if (urlStr == null || urlStr.isEmpty()) {
					throw new MalformedURLException();
				}
				file = new File(path, fileName);// 下载好后文件的名字
				if (file.exists()) {
					// Removing a stale final file ensures one only exists after a successful
					// rename.
					file.delete();
				}
				File tempFile = new File(path, fileName + "_temp");
				// The name comes from the attachment model, so both paths must resolve inside the
				// save folder or the download aborts with an IOException.
				if (!isInsideFolder(path, file) || !isInsideFolder(path, tempFile)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				// 获取下载文件的总大小
				fileLength = new URL(urlStr).openConnection()
						.getContentLength();
				if (tempFile.exists() && tempFile.isFile()) {
					downloadLength = tempFile.length();// 已下载好的文件的长度
				}
				URLConnection urlConn = new URL(urlStr).openConnection();
				// Example: a 300000-byte temp file and a 1000000-byte length send
				// "bytes=300000-1000000".
				urlConn.setRequestProperty("Range", "bytes=" + downloadLength
						+ "-" + fileLength); // Range请求Net部分资源
				inputStream = urlConn.getInputStream();
				// "rwd" makes each write reach storage synchronously, so the temp length reflects
				// written bytes on resume.
				threadFile = new RandomAccessFile(tempFile, "rwd");
				if (downloadLength > 0) {
					// Resumed bytes go after the existing ones instead of overwriting from the
					// start.
					threadFile.seek(downloadLength);// 定位游标开始写入的位置
				}

				byte[] buffer = new byte[16 * 1024];
				int numReaded = 0;
				// Cancellation is checked before each 16 KB read, so cancel(true) stops the loop
				// between reads.
				while (!isCancelled()) {
					if ((numReaded = inputStream.read(buffer)) != -1) {
						threadFile.write(buffer, 0, numReaded);// 写入这一部分
						downloadLength += numReaded;
						publishProgress(fileLength, downloadLength);// 更新下载进度
					} else {
						break;
					}
				}
				// Without an exact match the temp file stays for a later resume and the final file
				// is missing, so null is returned.
				if (downloadLength == fileLength) {
					boolean isRename = tempFile.renameTo(file);
					if (!isRename) {
						error = true;
					}
				}

			} catch (MalformedURLException e) {
				error = true;
				e.printStackTrace();
			} catch (IOException e) {
				error = true;
				e.printStackTrace();
			} finally {
				// Both streams are closed on every path, including cancellation and exceptions.
				try {
					if (threadFile != null) {
						threadFile.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (error) {
				file = null;
			} else if (!file.isFile() || file.length() <= 0) {
				// 文件不存在，或者文件大小为0
				file = null;
			}
			return file;
		}

		private boolean isInsideFolder(String folder, File file) throws IOException {
			// Canonical paths resolve ".." and symbolic links; the trailing separator stops a
			// sibling such as "/dl2/x" passing for folder "/dl".
			String base = new File(folder, ".").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
	}

	/*
	 * 打开文件方法
	 */
	private void openAttachment() {
		// Same id-plus-name rule as the download.
		File file = new File(ATTACHMENT_SAVE_PATH, attachmentModel.getAttachId() + attachmentFileName);
		if (!file.exists()) {
			Toast.makeText(this, file.getAbsolutePath()+"文件不存在", Toast.LENGTH_LONG).show();
			return;
		}
		String type = null;
		// Only PPT and Word get a MIME type; other types stop here with the no-app notice.
		switch (attachmentType) {
		case TYPE_PPT:
			type = "application/vnd.ms-powerpoint";
			break;
		case TYPE_WORD:
			type = "application/msword";
			break;
		default:
			Toast.makeText(this, "你还没有安装应用可以打开该文件哦！", Toast.LENGTH_LONG)
					.show();
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);

		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "你还没有安装应用可以打开该文件哦！", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void cancelAttachmentDownload() {
		// true interrupts the background thread; the cancel button is only visible after a task
		// has started.
		attachmentDownloadTask.cancel(true);
	}

	/*
	 * 销毁界面时
	 */
	@Override
	protected void onDestroy() {
		// Stops an unfinished download when the screen closes, so its callbacks don't update
		// destroyed views.
		if (attachmentDownloadTask != null) {
			cancelAttachmentDownload();
		}
		super.onDestroy();
	}
}
