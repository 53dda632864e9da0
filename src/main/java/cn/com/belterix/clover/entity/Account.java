/*
 * Plain data holder mapped by xUtils' annotations onto the tb_account table, each field to the
 * column named in its @Column or @Id annotation. Getters and setters only read and write the
 * fields, with no checks, so a null string or a zero number is stored and returned exactly as
 * given.
 */
package cn.com.belterix.clover.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A signed-in account, as the login answers it and as db_clover keeps it (one row per user).
 * AppContext.setDefaultAccount copies it into the "account_settings" preferences.
 */
@Table(name = "tb_account")
public class Account {

	/**
	 * Primary key column; as an int it holds 0 in a new Account until a value is set.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * userId is a String kept apart from the int row id; nothing in this class ties the two
	 * together.
	 */
	@Column(column = "userId")
	private String userId;
	@Column(column = "username")
	private String username;
	@Column(column = "password")
	private String password;
	@Column(column = "name")
	private String name;
	/** 4 teacher, 5 parent, 6 student (ContactItem) */
	@Column(column = "role")
	private int role;
	@Column(column = "schoolId")
	private String schoolId;
	@Column(column = "classId")
	private String classId;
	@Column(column = "status")
	private String status;
	/**
	 * director and ecampus are plain ints, not booleans, so any integer value goes to the table
	 * and comes back unchanged.
	 */
	@Column(column = "director")
	private int director;
	@Column(column = "ecampus")
	private int ecampus;
	/**
	 * apps, like children further down, is a single text column, so any list it carries is held as
	 * one string that its reader has to split or parse.
	 */
	@Column(column = "apps")
	private String apps;
	@Column(column = "serviceName")
	private String serviceName;
	@Column(column = "schoolName")
	private String schoolName;
	@Column(column = "mobile")
	private String mobile;
	@Column(column = "email")
	private String email;
	@Column(column = "relation")
	private String relation;
	/**
	 * tgt, token, authInfo and accessToken are four separate text columns; setting one of them
	 * never touches the others.
	 */
	@Column(column = "tgt")
	private String tgt;
	@Column(column = "token")
	private String token;
	@Column(column = "authInfo")
	private String authInfo;
	@Column(column = "accessToken")
	private String accessToken;
	@Column(column = "children")
	private String children;
	/**
	 * A long that stays 0 until setLoadingLatestTime is called.
	 */
	@Column(column = "loadingLatestTime")
	private long loadingLatestTime;
	/** what the school lets this account do: change its password, register family members, bind accounts */
	@Column(column = "canModifyPwd")
	private boolean canModifyPwd;
	/**
	 * Boolean columns start as false in a new Account, so a permission flag that is never set
	 * reads as not allowed.
	 */
	@Column(column = "openReg")
	private boolean openReg;
	@Column(column = "canBoundAccount")
	private boolean canBoundAccount;
	/** the school is a cloud school: its users add and remove apps in the app store */
	@Column(column = "cloudSchool")
	private boolean cloudSchool;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getDirector() {
		return director;
	}

	public void setDirector(int director) {
		this.director = director;
	}

	public int getEcampus() {
		return ecampus;
	}

	public void setEcampus(int ecampus) {
		this.ecampus = ecampus;
	}

	public String getApps() {
		return apps;
	}

	public void setApps(String apps) {
		this.apps = apps;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getLoadingLatestTime() {
		return loadingLatestTime;
	}

	public void setLoadingLatestTime(long loadingLatestTime) {
		this.loadingLatestTime = loadingLatestTime;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getTgt() {
		return tgt;
	}

	public void setTgt(String tgt) {
		this.tgt = tgt;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	/**
	 * Boolean getters use the is prefix, so isCanModifyPwd reads canModifyPwd; code that finds
	 * properties by accessor name sees it as canModifyPwd.
	 */
	public boolean isCanModifyPwd() {
		return canModifyPwd;
	}

	public void setCanModifyPwd(boolean canModifyPwd) {
		this.canModifyPwd = canModifyPwd;
	}

	public boolean isOpenReg() {
		return openReg;
	}

	public void setOpenReg(boolean openReg) {
		this.openReg = openReg;
	}

	public boolean isCanBoundAccount() {
		return canBoundAccount;
	}

	public void setCanBoundAccount(boolean canBoundAccount) {
		this.canBoundAccount = canBoundAccount;
	}

	public boolean isCloudSchool() {
		return cloudSchool;
	}

	public void setCloudSchool(boolean cloudSchool) {
		this.cloudSchool = cloudSchool;
	}
}
