package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * data of pan.children.directly and pan.res.file.list: one page of files and folders.
 */
public class IflytekOnlineDiskFileListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<IflytekOnlineDiskFileBaseBean> fileList;

	public List<IflytekOnlineDiskFileBaseBean> getFileList() {
		return fileList;
	}
}
