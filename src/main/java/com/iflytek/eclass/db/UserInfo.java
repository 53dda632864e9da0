/*
 * Holds one saved login as fifteen nullable fields that map one to one onto the columns
 * UserInfoDao reads and writes. Two login constructors fill a record from different sources: the
 * legacy one copies a server UserModel and its avatar, and the clover one takes the display name
 * from a ContactDTO and the role and photo from the AppContext host. getUserModel goes the other
 * way, rebuilding a UserModel from the stored fields. Both login constructors stamp timeStamp with
 * the current wall clock time in milliseconds.
 */
package com.iflytek.eclass.db;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.model.ContactItem;

import com.iflytek.eclass.models.AvatarModel;
import com.iflytek.eclass.models.UserModel;

/**
 * Entity of table table_user_info: a logged-in account (UserInfoManager). UserInfoManager keeps
 * password and userId AES-encrypted in the table.
 */
public class UserInfo {

    /**
     * Stays null until the row is inserted; UserInfoDao.updateKeyAfterInsert then writes the
     * SQLite row id back here.
     */
    private Long id;
    private String account;
    private String password;
    private String userId;
    private String userName;
    private String roleName;
    private String mobile;
    private String phone;
    private String avatarSmall;
    private String avatarMiddle;
    private String avatarLarge;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when a login constructor
     * ran; null for a record built with the no-argument constructor until it is set.
     */
    private Long timeStamp;
    /**
     * Boxed, like missingMobile, so a NULL column reads back as null rather than false; the clover
     * constructor always sets both flags to false.
     */
    private Boolean missingSubject;
    private Boolean missingMobile;
    private String loginName;

    public UserInfo() {
    }

    /**
     * Takes values in the same order as the table columns, which is how UserInfoDao.readEntity
     * builds a record from a cursor row; the parameter order has to stay in step with
     * UserInfoDao.Properties.
     */
    public UserInfo(Long id, String account, String password, String userId, String userName, String roleName, String mobile, String phone, String avatarSmall, String avatarMiddle, String avatarLarge, Long timeStamp, Boolean missingSubject, Boolean missingMobile, String loginName) {
        this.id = id;
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.userName = userName;
        this.roleName = roleName;
        this.mobile = mobile;
        this.phone = phone;
        this.avatarSmall = avatarSmall;
        this.avatarMiddle = avatarMiddle;
        this.avatarLarge = avatarLarge;
        this.timeStamp = timeStamp;
        this.missingSubject = missingSubject;
        this.missingMobile = missingMobile;
        this.loginName = loginName;
    }

    /** A record of a legacy (jx.user.login) login: the user as the server returned it. */
    public UserInfo(String account, String password, UserModel user, boolean missingSubject, boolean missingMobile) {
        this.account = account;
        this.password = password;
        this.userId = user.getUserId();
        this.userName = user.getUserName();
        this.roleName = user.getRoleName();
        this.loginName = user.getLoginName();
        this.mobile = user.getMobile();
        // phone receives the same mobile value as the line above, so for a legacy login both
        // columns hold the user's mobile.
        this.phone = user.getMobile();
        // Without an avatar on the server user, the three avatar fields stay null.
        if (user.getAvatar() != null) {
            this.avatarSmall = user.getAvatar().getSmall();
            this.avatarMiddle = user.getAvatar().getMiddle();
            this.avatarLarge = user.getAvatar().getLarge();
        }
        this.missingSubject = missingSubject;
        this.missingMobile = missingMobile;
        this.timeStamp = System.currentTimeMillis();
    }

    /** A record of a clover login: the name from the contact, the role and photo of the host. */
    public UserInfo(String account, String password, ContactDTO contact) {
        this.account = account;
        this.password = password;
        // loginName is the typed account here, and userId, mobile and phone are never set, so they
        // stay null in the saved row.
        this.loginName = account;
        this.userName = contact.getName();
        // Requires AppContext to already hold a host contact; the role and photo come from that
        // host, not from the contact argument.
        ContactItem host = AppContext.getInstance().getHost();
        this.roleName = host.getRole();
        if (host.getPhoto() != null) {
            this.avatarSmall = host.getPhoto().getUrl();
            // One photo URL serves all three sizes, so every avatar getter returns the same string
            // for a clover login.
            this.avatarMiddle = this.avatarSmall;
            this.avatarLarge = this.avatarSmall;
        }
        this.missingSubject = false;
        this.missingMobile = false;
        this.timeStamp = System.currentTimeMillis();
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public String getAvatarMiddle() {
        return avatarMiddle;
    }

    public void setAvatarMiddle(String avatarMiddle) {
        this.avatarMiddle = avatarMiddle;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Boolean getMissingSubject() {
        return missingSubject;
    }

    public void setMissingSubject(Boolean missingSubject) {
        this.missingSubject = missingSubject;
    }

    public Boolean getMissingMobile() {
        return missingMobile;
    }

    public void setMissingMobile(Boolean missingMobile) {
        this.missingMobile = missingMobile;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /** The eclass user this record describes. */
    public UserModel getUserModel() {
        // Returns a new UserModel on each call. Only userId, userName, roleName, loginName, mobile
        // and the avatar are copied, so phone, account, password, timestamp and the missing flags
        // are not carried over.
        UserModel user = new UserModel();
        user.setUserId(userId);
        user.setUserName(userName);
        user.setRoleName(roleName);
        user.setLoginName(loginName);
        user.setMobile(mobile);
        // An AvatarModel is attached even when all three URLs are null, so callers get a non-null
        // avatar whose getters may return null.
        AvatarModel avatar = new AvatarModel();
        avatar.setSmall(avatarSmall);
        avatar.setMiddle(avatarMiddle);
        avatar.setLarge(avatarLarge);
        user.setAvatar(avatar);
        return user;
    }

}
