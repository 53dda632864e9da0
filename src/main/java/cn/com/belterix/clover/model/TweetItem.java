/*
 * Carries one notice as a serializable bean: its author, text, creation time, pictures and voice.
 * It also keeps the receipt request, the host's confirm and read states, and the counts of read,
 * unread and total receivers. The accessors are uneven. receipt, readStatus and readCount have
 * getters but no setters here. classesName, totalCount and pictures have setters but no getters
 * here.
 */
package cn.com.belterix.clover.model;

import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A notice: type "class" (a teacher's) or "school"; receipt 1 asks receivers to confirm
 * (receiptStatus 1 confirmed); readStatus of the host; hasSent false while a timed notice waits.
 */
public class TweetItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String owenerName;
	private String type;
	private String title;
	private String words;
	private String classesName;
	private Date createDate;
	private boolean hasSent;
	private int receipt;
	private int receiptStatus;
	private int readStatus;
	private int readCount;
	private int notReadCount;
	private int totalCount;
	/**
	 * setPictures stores the caller's list itself, so later changes to that list show up in this
	 * item.
	 */
	private List<FoxBitmap> pictures;
	private FoxAudio voice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOwenerName() {
		return owenerName;
	}

	public void setOwenerName(String owenerName) {
		this.owenerName = owenerName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	/**
	 * The stored Date object is returned as it is, so changing it also changes this item's
	 * creation time.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isHasSent() {
		return hasSent;
	}

	public void setHasSent(boolean hasSent) {
		this.hasSent = hasSent;
	}

	public int getReceipt() {
		return receipt;
	}

	public int getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(int receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPictures(List<FoxBitmap> pictures) {
		this.pictures = pictures;
	}

	public FoxAudio getVoice() {
		return voice;
	}

	public void setVoice(FoxAudio voice) {
		this.voice = voice;
	}
}
