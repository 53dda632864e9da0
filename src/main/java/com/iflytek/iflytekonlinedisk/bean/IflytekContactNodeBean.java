package com.iflytek.iflytekonlinedisk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.com.belterix.clover.model.TreeNode;

/**
 * One node of the share-target tree (getDepartmentAndTeacher.do / getAddresslist.do): a group
 * (department, class...) with children, or a "user" whose attributes carry the open id that
 * pan.file.share takes.
 */
public class IflytekContactNodeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Attributes implements Serializable {

		private static final long serialVersionUID = 1L;

		private String openId;
		private String openUserId;

		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}

		public String getOpenUserId() {
			return openUserId;
		}
	}

	private String id;
	private String text;
	private String type;
	private boolean leaf;
	private boolean checked;
	private Attributes attributes;
	private List<IflytekContactNodeBean> children;
	private String pinyin;
	private transient TreeNode nodeRef;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Attributes getAttributes() {
		if (attributes == null) {
			attributes = new Attributes();
		}
		return attributes;
	}

	public List<IflytekContactNodeBean> getChildren() {
		if (children == null) {
			children = new ArrayList<>();
		}
		return children;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public TreeNode getTreeNode() {
		return nodeRef;
	}

	public void setNodeRef(TreeNode nodeRef) {
		this.nodeRef = nodeRef;
	}

	/**
	 * Recomputes the checked state of each child group from its own children (a group is checked
	 * when all of them are) and returns how many direct children are checked.
	 */
	public int forceRefreshCheckCount() {
		int count = 0;
		for (IflytekContactNodeBean child : getChildren()) {
			if (!"user".equals(child.getType()) && !child.getChildren().isEmpty()) {
				child.checked = child.forceRefreshCheckCount() == child.getChildren().size();
			}
			if (child.checked) {
				count++;
			}
		}
		return count;
	}
}
