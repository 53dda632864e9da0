/*
 * Holds a homework assignment's id, title, content and deadline, a commit type and count, a
 * per-key commit state map, a substitute flag and name, and an attachment list, all read-only.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedInfoExtModel implements Serializable {
	private int homeworkAssignId;
	private String title;
	private String content;
	private String deadline;
	private int commitType;
	private int commitCount;
	/**
	 * The values are boxed Integers, so get on a missing key returns null, and unboxing that into
	 * an int throws NullPointerException.
	 */
	private HashMap<String, Integer> commitState;
	private boolean substitue;
	private String substitueUserName;
	private ArrayList<ExtInfoAttachmentModel> attachList;

	public int getHomeworkAssignId() {
		return homeworkAssignId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDeadline() {
		return deadline;
	}

	public int getCommitType() {
		return commitType;
	}

	public int getCommitCount() {
		return commitCount;
	}

	public HashMap<String, Integer> getCommitState() {
		return commitState;
	}

	public boolean isSubstitue() {
		return substitue;
	}

	public String getSubstitueUserName() {
		return substitueUserName;
	}

	public ArrayList<ExtInfoAttachmentModel> getAttachList() {
		return attachList;
	}
}
