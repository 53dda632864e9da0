package com.iflytek.eclass.databody;

/**
 * One account offered when a mobile number belongs to several: photo, user name and login name.
 */
public class FindPwdAccountsData {

	private String photoUrl;

	private String name;

	private String accountName;

	public FindPwdAccountsData(String photoUrl, String name, String accountName) {
		this.photoUrl = photoUrl;
		this.name = name;
		this.accountName = accountName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getName() {
		return name;
	}

	public String getAccountName() {
		return accountName;
	}
}
