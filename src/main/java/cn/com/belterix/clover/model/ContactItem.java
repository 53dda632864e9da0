/*
 * Holds one contact, or the signed-in host, as a serializable bean. The numeric type drives the
 * three role checks and getRole, and isAdmin reads the director flag. The three-argument
 * constructor builds a friend entry from a User: it takes the id from the user's numeric id and
 * the user's name, and stores one pinyin spelling of that name in both pinyin fields. It also
 * builds an avatar bitmap whose URL comes from the base URL and that id. Every other field is
 * filled only through its setter.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.manager.utils.Constants;

import com.media.FoxBitmap;
import com.tools.PinYinUtils;

import java.io.Serializable;

/**
 * A contact, and the signed-in host (AppContext.getHost). Role types: 4 teacher, 5 parent, 6
 * student.
 */
public class ContactItem implements Serializable {

	/**
	 * Fixed at 1, so serialized copies keep loading as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These are the only values type is compared with; any other value, including the 0 left by
	 * the no-argument constructor, makes all three role checks false and getRole return an empty
	 * string.
	 */
	public static final int TYPE_TEACHER = 4;
	public static final int TYPE_PARENT = 5;
	public static final int TYPE_STUDENT = 6;

	private String id;
	private String name;
	private String userName;
	private int type;
	private boolean director;
	private String schoolId;
	private String status;
	private boolean ecampus;
	private String classId;
	private String apps;
	private FoxBitmap photo;
	/**
	 * No constructor sets selected, so every new item starts unselected.
	 */
	private boolean selected;
	private String nameFirstPinYin;
	private String nameQuanPin;
	private String groupName;
	private User user;

	public ContactItem() {
	}

	/**
	 * A friend of the host, shown in the group named groupName.
	 */
	public ContactItem(User user, String baseUrl, String groupName) {
		this.user = user;
		// userId is a long, so the id is its decimal text, for example 1024 becomes "1024"; the
		// avatar bitmap and its URL use the same string.
		this.id = String.valueOf(user.getUserId());
		this.name = user.getName();
		this.groupName = groupName;
		this.nameQuanPin = PinYinUtils.getPingYin(name);
		// Both pinyin fields hold the same full pinyin string for entries built here; only
		// setNameFirstPinYin can make them differ.
		this.nameFirstPinYin = nameQuanPin;
		FoxBitmap fb = new FoxBitmap();
		fb.setId(id);
		// Only the URL is set here; nothing in this constructor loads the image.
		fb.setUrl(Constants.buildAvatarUrl(baseUrl, id));
		this.photo = fb;
	}

	public boolean isTeacher() {
		return type == TYPE_TEACHER;
	}

	public boolean isParent() {
		return type == TYPE_PARENT;
	}

	public boolean isStudent() {
		return type == TYPE_STUDENT;
	}

	/**
	 * Admin status is the director flag set through setDirector; there is no separate getter for
	 * it.
	 */
	public boolean isAdmin() {
		return director;
	}

	/**
	 * Maps the type code to a role word. For example, type 5 returns "parent" and an unknown code
	 * returns "".
	 */
	public String getRole() {
		switch (type) {
		case TYPE_TEACHER:
			return "teacher";
		case TYPE_PARENT:
			return "parent";
		case TYPE_STUDENT:
			return "student";
		default:
			return "";
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDirector(boolean director) {
		this.director = director;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setEcampus(boolean ecampus) {
		this.ecampus = ecampus;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getApps() {
		return apps;
	}

	public void setApps(String apps) {
		this.apps = apps;
	}

	public FoxBitmap getPhoto() {
		return photo;
	}

	public void setPhoto(FoxBitmap photo) {
		this.photo = photo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getNameFirstPinYin() {
		return nameFirstPinYin;
	}

	public void setNameFirstPinYin(String nameFirstPinYin) {
		this.nameFirstPinYin = nameFirstPinYin;
	}

	public String getNameQuanPin() {
		return nameQuanPin;
	}

	public void setNameQuanPin(String nameQuanPin) {
		this.nameQuanPin = nameQuanPin;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
