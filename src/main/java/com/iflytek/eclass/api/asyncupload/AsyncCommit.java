package com.iflytek.eclass.api.asyncupload;

import android.content.Context;

import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.requestModel.AttachInfoModel;
import com.iflytek.eclass.mvc.EClassApplication;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * State of a commit that is sent in steps: its params, its attachments and what describes them,
 * kept until the upload ticket arrives.
 */
public abstract class AsyncCommit {

	protected EClassApplication appContext;

	protected Context mCtx;

	protected Map<String, String> requestParams;

	protected List<File> attachmentList;

	/** JSON of the attachments, sent to get their upload tickets. */
	protected String attachmentInfo;

	protected List<AttachInfoModel> attachInfoList;

	protected List<FeedAttachmentModel> feedAttachModelList;

	protected int attch_type;

	protected Object tag;

	protected String errorRate;

	protected String homeworkTitle;

	protected abstract boolean valideParams();

	protected abstract boolean valideAttachments();
}
