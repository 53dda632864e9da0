/*
 * Holds the outcome of a login: the user, the user's classes, add-on entries, authentication info,
 * a status code and message, and flags for a missing mobile number or missing subject. It extends
 * BaseModel, and its values are filled and read through plain accessors.
 */
package com.iflytek.eclass.models;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class LoginResultModel extends BaseModel {
	private List<AddonModel> addon;
	private List<UserClazzModel> classes;
	private UserModel user;
	private AuthInfoModel authInfo;
	private int statusCode;
	private String statusMsg;
	/**
	 * Both missing flags start false, so a result that never sets them reports nothing missing.
	 */
	private boolean missingMobile = false;
	private boolean missingSubject = false;
	
	/**
	 * The constructor creates an empty AuthInfoModel. getAuthInfo then returns a non-null object
	 * until setAuthInfo replaces it, possibly with null.
	 */
	public LoginResultModel(){
		super();
		authInfo = new AuthInfoModel(); 		
	}
	public List<UserClazzModel> getClasses() {
		return classes;
	}
	public void setClasses(List<UserClazzModel> classes) {
		this.classes = classes;
	}
	public UserModel getUser() {
		return user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
	public List<AddonModel> getAddon() {
		return addon;
	}
	public void setAddon(List<AddonModel> addon) {
		this.addon = addon;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public boolean isMissingMobile() {
		return missingMobile;
	}
	
	public void setMissingMobile(boolean missingMobile) {
		this.missingMobile = missingMobile;
	}
	
	public boolean isMissingSubject() {
		return missingSubject;
	}	
	
	public void setMissingSubject(boolean missingSubject) {
		this.missingSubject = missingSubject;
	}
	public String getStatusMsg() {
		return statusMsg;
	}
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
	@Override
	public BaseModel toModel(JSONObject jsonObject) {
		
		return null;
	}
	@Override
	public RequestParams toRequestParams() {
		
		return null;
	}
	public AuthInfoModel getAuthInfo() {
		return authInfo;
	}
	public void setAuthInfo(AuthInfoModel authInfo) {
		this.authInfo = authInfo;
	}
	
}
