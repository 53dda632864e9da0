/*
 * Opens the system content picker once, then in onActivityResult copies the picked item into a
 * local directory and queues it for upload. The copy is named after the item's display name. A
 * ClassFileDTO then carries its path, size, file type and upload URL, with classId and fileType as
 * request parameters, to the shared RemoteManager. The screen finishes after every result.
 * Subclasses change only mimeType and fileType, which set both the picker filter and the fileType
 * value sent.
 */
package cn.com.belterix.clover.view;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;

import com.tools.HttpUtils;
import com.torrevio.view.BaseActivity;

/**
 * Shares a document with the class shown (key_class_id), else the host's class: the system picker chooses it, and the RemoteManager
 * uploads it as a class file (the upload address of Constants, with classId and fileType).
 * ClassFilePictures and ClassFileVideo do the same for pictures and videos.
 */
public class ClassFileFiles extends BaseActivity {

	/**
	 * Request code that matches the picker's result in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;

	/** The kind of file picked. */
	protected String mimeType() {
		return "*/*";
	}

	/** fileType sent with the upload: 1 document, 2 picture, 3 video. */
	protected int fileType() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after recreation the picker is already open, and its result
		// still arrives in onActivityResult.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType(mimeType());
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(pick, REQUEST_PICK);
			} catch (ActivityNotFoundException e) {
				// With no app to handle the pick, the screen closes instead of staying empty.
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			upload(data.getData());
		}
		// Finishes in every case, a cancel or an empty result included, so this screen never stays
		// open without a pick.
		finish();
	}

	private void upload(Uri uri) {
		String name = displayName(uri);
		File dir = new File(Constants.buildFilePath());
		dir.mkdirs();
		// getName drops any directory parts from the display name, e.g. "a/b/report.pdf" becomes
		// "report.pdf", so the copy lands directly in dir; a file already there with that name is
		// overwritten.
		name = new File(name).getName();
		File file = new File(dir, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Closing inside the try lets a close failure reach the catch and stop the upload;
			// closeQuietly in finally then covers the paths that failed earlier.
			in.close();
			out.close();
		} catch (Exception e) {
			FoxToast.showException(this, R.string.ex_file_upload_fail, Toast.LENGTH_SHORT);
			// Nothing is queued when the copy fails; finally still closes both streams.
			return;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		ContactItem host = AppContext.getInstance().getHost();
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		ClassFileDTO dto = new ClassFileDTO();
		dto.setId(UUID.randomUUID().toString());
		dto.setResName(name);
		dto.setFilePath(file.getAbsolutePath());
		// Measured after the copy, so it is the size of the local file that will be uploaded.
		dto.setSize(file.length());
		dto.setFileType(fileType());
		// The URL is built from the HTTP host and the current host's id.
		dto.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(), host.getId()));
		dto.setAction("upload");
		Map<String, Object> params = new HashMap<String, Object>();
		String classId = getIntent().getStringExtra("key_class_id");
		// An explicit key_class_id wins; without one, the file goes to the host's own class.
		params.put("classId", classId != null ? classId : host.getClassId());
		params.put("fileType", fileType());
		dto.setParamas(params);
		// The RemoteManager takes it from here; this screen finishes right after onActivityResult
		// returns.
		AppContext.getInstance().getRemoteManager().remoteLoad(dto);
		FoxToast.showToast(this, R.string.classfile_uploading, Toast.LENGTH_SHORT);
	}

	/**
	 * Errors while closing are swallowed, since the result of the copy has already been decided.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	private String displayName(Uri uri) {
		// Asks the provider for the item's display name; with no cursor, no row or a null name,
		// the last path segment is used, e.g. a uri ending in "/42" gives "42".
		Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return uri.getLastPathSegment();
	}
}
