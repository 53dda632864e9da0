package cn.com.belterix.clover.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The platform identity of the signed-in user (AppContext.getAuthToken): sent as openId, appkey and
 * fromAppkey with the platform calls, and the user's classes there.
 */
public class AuthTokenBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String openId;
	private String appkey;
	private String schoolUserId;
	private List<ClassThirdModel> classes;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getSchoolUserId() {
		return schoolUserId;
	}

	public void setSchoolUserId(String schoolUserId) {
		this.schoolUserId = schoolUserId;
	}

	public List<ClassThirdModel> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassThirdModel> classes) {
		this.classes = classes;
	}

	/**
	 * The classes as JSON, in the field names the eclass class list is read back with.
	 */
	public String getClazzesJson() {
		return new Gson().toJson(classes);
	}
}
