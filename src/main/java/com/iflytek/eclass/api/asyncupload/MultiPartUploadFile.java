/*
 * Describes one file queued for upload: target url, a params string, context id, user id, task id,
 * local path, retry flag, start time and its index within the task. It is Parcelable so a list of
 * these can be passed to the upload service inside an Intent, which requires writeToParcel and the
 * Parcel constructor to handle the fields in exactly the same order. Three methods build the
 * upload payload in different forms: an async-http RequestParams, an OkHttp multipart RequestBody,
 * or a bare InputStream. All three choose the same way: names ending in .mp3, .spx or .mp4 stream
 * straight from disk, and anything else goes through Util.preparePicList. The index starts at -1,
 * meaning no position has been assigned yet.
 */
package com.iflytek.eclass.api.asyncupload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iflytek.eclass.api.okhttp.RequestBodyUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultiPartUploadFile implements Parcelable {
	
	/**
	 * Values for isRetry; isRetry() treats any nonzero value as a retry, so only 0 marks a first
	 * attempt.
	 */
	public static final int NOT_RETRY_FILE= 0;
	public static final int RETRY_FILE= 1;
	
	
	
	/**
	 * Rebuilds instances through the private Parcel constructor when the "files" list extra is
	 * unpacked.
	 */
	public static final Parcelable.Creator<MultiPartUploadFile> CREATOR = new Parcelable.Creator<MultiPartUploadFile>() {
		public MultiPartUploadFile[] newArray(int size) {
			return new MultiPartUploadFile[size];
		}

		public MultiPartUploadFile createFromParcel(Parcel source) {
			return new MultiPartUploadFile(source);
		}
	};
	
	private String url;
	/**
	 * Set to the construction time, then overwritten by setStarttime each time an upload attempt
	 * begins; it is parceled, so it survives the trip to the service.
	 */
	private long datetime;
	private String params;
	private String contextid;
	private String uid;
	
	private int taskId;
	private String filePath;
	private int isRetry;
	/**
	 * -1 means no position was given; the task later resolves it and stores the real position back
	 * here.
	 */
	private int index= -1;
	
	public void setStarttime(long starttime) {
		this.datetime= starttime;
	}
	
	public String getContextid() {
		return contextid;
	}
	public void setContextid(String contextid) {
		this.contextid = contextid;
	}
	/**
	 * Reads in the order writeToParcel writes: url, params, contextid, uid, taskId, filePath,
	 * isRetry, datetime, index. A new field must go at the same position in both methods, or every
	 * later field is read from the wrong slot.
	 */
	private MultiPartUploadFile(Parcel in) {
		this.url= in.readString();
		this.params= in.readString();
		this.contextid= in.readString();
		this.uid= in.readString();
		this.taskId= in.readInt();
		this.filePath= in.readString();
		this.isRetry= in.readInt();
		this.datetime= in.readLong();
		this.index= in.readInt();
	}
	
	public MultiPartUploadFile(String url,String params,String contextid,String uid,
			int taskId,String filePath,int isRetry) {
		this.url= url;
		this.params= params;
		this.contextid= contextid;
		this.uid= uid;
		this.taskId= taskId;
		this.filePath= filePath;
		this.isRetry= isRetry;
		this.datetime= System.currentTimeMillis();
	}

	/**
	 * A missing file yields 0 rather than an error, so it adds nothing to a task's total size.
	 */
	public long getFileLength() {
		File f= new File(filePath);
		if (f != null && f.exists()) {
			return f.length();
		}
		
		return 0;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public String getUrl() {
		return url;
	}

	public String getParams() {
		return params;
	}

	public long getDatetime() {
		return datetime;
	}

	/**
	 * Builds the File without checking that it exists.
	 */
	public File getFile() {
		File f= new File(filePath);
		return f;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getUid() {
		return uid;
	}
	
	public int getTaskId() {
		return taskId;
	}
	
	public boolean isRetry() {
		return isRetry != 0;
	}
	
	/**
	 * Returns null when params is empty, the file is missing, or opening the stream throws
	 * FileNotFoundException; otherwise it returns the parsed params with the stream added under
	 * "file".
	 */
	public RequestParams getRequestParams(){
        if(TextUtils.isEmpty(params) || !FileUtil.isFileExist(filePath)){
            return null;
        }
        // The params string supplies the ordinary form fields; the file stream is added on top of
        // them.
        RequestParams reqParams = Util.parseUploadFileCallback(params);
        try {
        	File uploadFile = new File (filePath);
	        String fileNmae = uploadFile.getName();
	        InputStream io;
	        LogUtil.error("yhtest", "uploadfilePath is " + filePath);

	    	// The extension check ignores case, so ".MP3" is streamed too. Audio and
	    	// video are streamed from disk. Everything else is rebuilt by preparePicList for the
	    	// real screen size and held fully in memory.
	    	String lowerName = fileNmae.toLowerCase(Locale.US);
	    	if(lowerName.endsWith(".mp3") || lowerName.endsWith(".spx") || lowerName.endsWith(".mp4")){
	          	io = new FileInputStream(uploadFile);
	    	}else{
	    		int []screenSize = Util.getRealScreenSize();
	    		LogUtil.error("yhtest","uploadFile is "+uploadFile+";ScreenSize is "+screenSize[0]+","+screenSize[1]);
	    		io = new ByteArrayInputStream(Util.preparePicList(uploadFile.getAbsolutePath(), screenSize[0],screenSize[1]));
	    	}
            reqParams.put("file", io);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return reqParams;
    }
	
	/**
	 * Same null rules and media choice as getRequestParams, but builds an OkHttp multipart body
	 * whose "file" part carries the file's own name.
	 */
	public RequestBody getRequestBody() {
		if(TextUtils.isEmpty(params) || !FileUtil.isFileExist(filePath)){
            return null;
        }
        MultipartBody.Builder builder = Util.parseUploadFileInfo(params);
        try {
        	File uploadFile = new File (filePath);
	        String fileNmae = uploadFile.getName();
	        LogUtil.error("yhtest", "uploadfilePath is " + filePath);
	        
	        InputStream io;
	        String lowerName = fileNmae.toLowerCase(Locale.US);
        	if(lowerName.endsWith(".mp3") || lowerName.endsWith(".spx") || lowerName.endsWith(".mp4")){
	          	io = new FileInputStream(uploadFile);
	    	}else{
	    		int []screenSize = Util.getRealScreenSize();
	    		LogUtil.error("yhtest","uploadFile is "+uploadFile+";ScreenSize is "+screenSize[0]+","+screenSize[1]);
	    		io = new ByteArrayInputStream(Util.preparePicList(uploadFile.getAbsolutePath(), screenSize[0],screenSize[1]));
	    	}
        	// An extension the platform map doesn't recognise falls back to
        	// application/octet-stream in guessMimeType.
        	builder.addFormDataPart("file",fileNmae, 
					RequestBodyUtil.create(MediaType.parse(guessMimeType(filePath)), io));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
        
		return builder.build();
    }
	
	/**
	 * Unlike the two builders, this does not check params or file existence first; a missing audio
	 * or video file surfaces as FileNotFoundException and a null path as NullPointerException, and
	 * both return null.
	 */
	public InputStream getInputStream() {
		InputStream io = null;
		try {
        	File uploadFile = new File (filePath);
	        // Locale.US keeps lowercasing independent of the device locale, so "CLIP.MP4" always
	        // matches ".mp4".
	        String fileNmae = uploadFile.getName().toLowerCase(Locale.US);
	        LogUtil.error("yhtest", "uploadfilePath is " + filePath);
	        
	    	if(fileNmae.endsWith(".mp3") || fileNmae.endsWith(".spx") || fileNmae.endsWith(".mp4")){
	          	io = new FileInputStream(uploadFile);
	    	}else{
	    		int []screenSize = Util.getRealScreenSize();
	    		LogUtil.error("yhtest","uploadFile is "+uploadFile+";ScreenSize is "+screenSize[0]+","+screenSize[1]);
	    		io = new ByteArrayInputStream(Util.preparePicList(uploadFile.getAbsolutePath(), screenSize[0],screenSize[1]));
	    	}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }catch (NullPointerException nEx) {
        	nEx.printStackTrace();
        	return null;
        }
        
        return io;
	}
	
	/**
	 * Looks the path up in the platform's file-name map; a null result means the extension is
	 * unknown.
	 */
	private String guessMimeType(String path) {
		FileNameMap filenameMap = URLConnection.getFileNameMap();
		String contentTypeFor = filenameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	
	/**
	 * No file descriptors are written, so there are no special contents to report.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
		dest.writeString(this.params);
		dest.writeString(this.contextid);
		dest.writeString(this.uid);
		dest.writeInt(this.taskId);
		dest.writeString(this.filePath);
		dest.writeInt(this.isRetry);
		dest.writeLong(this.datetime);
		dest.writeInt(this.index);
	}

}
