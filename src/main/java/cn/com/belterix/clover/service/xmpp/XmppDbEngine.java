/*
 * Operations the message-receiving code runs on the local message store. XmppDbTool implements
 * them.
 */
package cn.com.belterix.clover.service.xmpp;

import com.lidroid.xutils.db.DbException;

/**
 * 消息接收时对本地消息库的操作
 */
public interface XmppDbEngine {

    void insertInnerMessage(XmppMsg msg);

    /** 把对方的已读回执写到自己发出的消息上 */
    void updateReceiptStatus(String[] uuids);

    /** 好友申请通过：把原来的申请消息改成通过消息；没有原申请时返回 false */
    boolean transApplyMsg(XmppMsg msg);

    /** 每种类型只保留最新一条的消息；已存在同一条时返回 false */
    boolean updateXmppMsg(XmppMsg msg) throws DbException;

    /** 服务器对自己发出消息的回执；有消息被更新时返回 true */
    boolean updateSendMessageStatus(String uuid, String timeStamp, int status);

    /**
     * Counts unread messages in one chat: by group when a groupId is given, otherwise by friend.
     */
    long countOneChatUnreadMsg(String groupId, String friendId) throws DbException;

    void deleteOneConversation(XmppMsg msg);

    void deleteGroupById(String groupId);

    void groupNamesChange(String groupId, String groupName);
}
