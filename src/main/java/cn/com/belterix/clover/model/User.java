package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * A friend in the host's contact groups (groupId 5 is the friends group); in the disk share search
 * it carries the tree node it stands for.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private long userId;
	private String name;
	/** the host the friend belongs to */
	private String uid;
	private long groupId;
	private transient TreeNode treeNode;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	public void setNodeRef(TreeNode treeNode) {
		this.treeNode = treeNode;
	}
}
