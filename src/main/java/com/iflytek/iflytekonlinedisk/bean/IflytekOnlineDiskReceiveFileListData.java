package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * data of pan.file.receive.list: one page of the files shared with the user.
 */
public class IflytekOnlineDiskReceiveFileListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<IflytekOnlineDiskReceiveFileBean> receiveList;

	public List<IflytekOnlineDiskReceiveFileBean> getReceiveList() {
		return receiveList;
	}
}
