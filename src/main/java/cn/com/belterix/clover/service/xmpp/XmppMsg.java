/*
 * Holds one chat, system or receipt message in two forms: as a row of t_message, with column names
 * set by the xUtils annotations, and as a Serializable object that can be passed around whole.
 * NotificationUtils reads groupName, userName, groupId, friendid and message from it to build a
 * notification's title, id and text.
 */
package cn.com.belterix.clover.service.xmpp;

import cn.com.belterix.clover.entity.XmppBean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条聊天或系统消息，保存在 db_chat 的 t_message 表中。
 * userid 是本机账号（uid@servername）；type 0 收到、1 发出；isread 1 未读、0 已读；
 * status -2 已送达；sys 0 聊天、1 系统、2 回执；shieldStatus 2 为屏蔽的群消息。
 */
@Table(name = "t_message")
public class XmppMsg implements Serializable {

    /**
     * Fixed at 1 so that serialized copies still read back after compatible field changes;
     * changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row key of the table. The full constructor leaves it at 0, so a message built that way has
     * no row id until one is set.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "uuid")
    private String uuid;
    @Column(column = "userid")
    private String userid;
    /**
     * The other party of a one-to-one chat. NotificationUtils uses it for the notification id when
     * groupId is empty, and a null value there becomes the text "null".
     */
    @Column(column = "friendid")
    private String friendid;
    /**
     * Set for group messages. When it is non-empty it decides which notification a message
     * replaces, instead of friendid.
     */
    @Column(column = "groupId")
    private String groupId;
    @Column(column = "groupName")
    private String groupName;
    /**
     * Sender name that becomes the notification title when groupName is empty. The full
     * constructor does not set it.
     */
    @Column(column = "userName")
    private String userName;
    @Column(column = "name")
    private String name;
    @Column(column = "message")
    private String message;
    /**
     * messageType and length are not constructor arguments, so they stay 0 unless set later.
     */
    @Column(column = "messageType")
    private int messageType;
    @Column(column = "length")
    private int length;
    @Column(column = "transtime")
    private Date transtime;
    @Column(column = "type")
    private int type;
    @Column(column = "isread")
    private int isread;
    @Column(column = "status")
    private int status;
    @Column(column = "shieldStatus")
    private int shieldStatus;
    /**
     * sys is not a constructor argument either, so a message built by the full constructor starts
     * as 0, a chat message.
     */
    @Column(column = "sys")
    private int sys;
    @Column(column = "sysType")
    private String sysType;
    @Column(column = "extras")
    private String extras;
    @Column(column = "localPath")
    private String localPath;
    /** 聊天内容的结构（不入库） */
    private transient XmppBean xmppBean;

    /**
     * Leaves every field at its default, 0 or null, for callers that fill it through the setters.
     */
    public XmppMsg() {
    }

    /**
     * The parameter order differs from the field order: groupId and groupName come before
     * friendid, so swapping adjacent String arguments still compiles. name, userName, messageType,
     * length, sys, sysType, extras, localPath and xmppBean are left unset.
     */
    public XmppMsg(String uuid, String userid, String groupId, String groupName, String friendid,
            String message, Date transtime, int type, int isread, int status, int shieldStatus) {
        this.uuid = uuid;
        this.userid = userid;
        this.groupId = groupId;
        this.groupName = groupName;
        this.friendid = friendid;
        this.message = message;
        this.transtime = transtime;
        this.type = type;
        this.isread = isread;
        this.status = status;
        this.shieldStatus = shieldStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Date getTranstime() {
        return transtime;
    }

    public void setTranstime(Date transtime) {
        this.transtime = transtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShieldStatus() {
        return shieldStatus;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The field is transient, so a copy restored from Java serialization has null here and must be
     * set again.
     */
    public XmppBean getXmppBean() {
        return xmppBean;
    }

    public void setXmppBean(XmppBean xmppBean) {
        this.xmppBean = xmppBean;
    }
}
