package cn.com.belterix.clover.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The host's web apps (services/lexin/u/{uid}/new/web/apps), with the token and hosts of the learning server.
 */
public class H5AppResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	private String schoolhost;
	private String districthost;
	private ArrayList<ClassApp> list;

	public String getToken() {
		return token;
	}

	public String getSchoolhost() {
		return schoolhost;
	}

	public String getDistricthost() {
		return districthost;
	}

	public ArrayList<ClassApp> getList() {
		return list;
	}
}
