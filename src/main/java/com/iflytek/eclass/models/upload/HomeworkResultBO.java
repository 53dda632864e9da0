/*
 * Public fields pairing a FeedModel with a long homeworkCommitId.
 */
package com.iflytek.eclass.models.upload;

import com.iflytek.eclass.models.FeedModel;

import java.io.Serializable;

public class HomeworkResultBO implements Serializable {

	public FeedModel feedModel;
	public long homeworkCommitId;
}
