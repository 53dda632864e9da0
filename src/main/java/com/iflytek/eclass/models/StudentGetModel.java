/*
 * User model extended with up and down counts, both in total and for a day, plus praise and
 * criticism flags.
 */
package com.iflytek.eclass.models;

public class StudentGetModel extends UserModel {
	private int upCount;
	private int downCount;
	/**
	 * The day counts and total counts are separate fields, so setting one never updates the other.
	 */
	private int dayUp;
	private int dayDown;
	/**
	 * praise and criticism can only be set, not read, through this class.
	 */
	private boolean praise;
	private boolean criticism;

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public int getDayUp() {
		return dayUp;
	}

	public void setDayUp(int dayUp) {
		this.dayUp = dayUp;
	}

	public int getDayDown() {
		return dayDown;
	}

	public void setDayDown(int dayDown) {
		this.dayDown = dayDown;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public void setCriticism(boolean criticism) {
		this.criticism = criticism;
	}
}
