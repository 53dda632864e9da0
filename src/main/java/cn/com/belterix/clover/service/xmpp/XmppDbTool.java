/*
 * Implements the message store on the chat database's t_message table through xUtils DbUtils. It
 * also pages friend applications, marks messages read and recomputes the unread badge counters.
 * Most updates first count the matching rows and run raw parameterized SQL only when the count is
 * above zero. Most methods log a DbException and return a neutral value, but updateXmppMsg,
 * countOneChatUnreadMsg and selectApplyMsgs throw it. Many queries are limited to the current XMPP
 * account id, which is looked up again on every call. deleteGroupById changes the cached group
 * list, not this table.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.utils.CollectionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 本地消息库（db_chat 的 t_message 表）
 */
public class XmppDbTool implements XmppDbEngine {

    /** 发送中 */
    public static final int STATUS_SENDING = 1;
    /** 发送失败 */
    public static final int STATUS_FAILED = -1;
    /** 对方已读 */
    public static final int STATUS_READ = -3;
    /**
     * Maximum number of rows that selectApplyMsgs returns per page.
     */
    private static final int APPLY_PAGE_SIZE = 20;

    private static XmppDbTool instance;
    private final Context context;

    private XmppDbTool(Context context) {
        this.context = context;
    }

    public static synchronized XmppDbTool getInstance(Context context) {
        if (instance == null) {
            instance = new XmppDbTool(context == null ? AppContext.getInstance() : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches the chat DbUtils on every call; this class keeps no database handle of its own.
     */
    private DbUtils db() {
        return DbManager.getChatDbUtils(context);
    }

    /**
     * Looked up on every call, so queries always follow whichever host is currently signed in.
     */
    private String account() {
        return NativeUtils.getInstance(context).getXmppAccountId();
    }

    /**
     * Each argument is bound to a '?' placeholder in order, so the SQL text never contains the
     * values themselves.
     */
    private void execSQL(String sql, Object... args) {
        db().getDatabase().execSQL(sql, args);
    }

    @Override
    public void insertInnerMessage(XmppMsg msg) {
        try {
            // A missing userid is filled with the current account before saving, so the
            // account-scoped queries can find the row.
            if (msg.getUserid() == null) {
                msg.setUserid(account());
            }
            db().save(msg);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void updateReceiptStatus(String[] uuids) {
        for (String uuid : uuids) {
            try {
                // Only type 1 rows are changed; a uuid with no such row is skipped. Each uuid has
                // its own try, so one failure does not stop the rest.
                if (db().count(XmppMsg.class, WhereBuilder.b("uuid", "=", uuid).and("type", "=", 1)) > 0) {
                    execSQL("UPDATE t_message SET status = ? WHERE uuid = ? AND type = 1", STATUS_READ, uuid);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    @Override
    public boolean transApplyMsg(XmppMsg msg) {
        try {
            // Falls back to the current account without writing it back to msg, unlike
            // insertInnerMessage.
            String userid = msg.getUserid() == null ? account() : msg.getUserid();
            WhereBuilder where = WhereBuilder.b("userid", "=", userid)
                    .and("friendid", "=", msg.getFriendid())
                    .and("sysType", "=", SysType.NEW_APPLY.getSysTypeValue());
            if (db().count(XmppMsg.class, where) <= 0) {
                return false;
            }
            // Rewrites every pending application row from this friend in place, replacing its
            // type, text, extras, uuid, time and read flag. The time is stored as epoch
            // milliseconds, or null when msg has none.
            execSQL("UPDATE t_message SET sysType = ?, message = ?, extras = ?, uuid = ?, transtime = ?, isread = ?"
                    + " WHERE userid = ? AND friendid = ? AND sysType = ?",
                    msg.getSysType(), msg.getMessage(), msg.getExtras(), msg.getUuid(),
                    time(msg.getTranstime()), msg.getIsread(), userid, msg.getFriendid(),
                    SysType.NEW_APPLY.getSysTypeValue());
            return true;
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean updateXmppMsg(XmppMsg msg) throws DbException {
        if (msg.getUserid() == null) {
            msg.setUserid(account());
        }
        WhereBuilder where = WhereBuilder.b("userid", "=", msg.getUserid()).and("sysType", "=", msg.getSysType());
        // An existing row of this type with the same uuid means the message is already stored, so
        // the method returns false and writes nothing.
        XmppMsg old = db().findFirst(XmppMsg.class, where);
        if (old != null && TextUtils.equals(old.getUuid(), msg.getUuid())) {
            return false;
        }
        // Deleting every row of this user and sysType before saving keeps at most one row per
        // type.
        db().delete(XmppMsg.class, where);
        db().save(msg);
        return true;
    }

    @Override
    public boolean updateSendMessageStatus(String uuid, String timeStamp, int status) {
        try {
            WhereBuilder where = WhereBuilder.b("uuid", "=", uuid).and("type", "=", 1);
            // An empty uuid returns false before any query runs.
            if (TextUtils.isEmpty(uuid) || db().count(XmppMsg.class, where) <= 0) {
                return false;
            }
            Date date = parse(timeStamp);
            // When the server timestamp parses, transtime is replaced with it in milliseconds;
            // otherwise only the status changes.
            if (date != null) {
                execSQL("UPDATE t_message SET status = ?, transtime = ? WHERE uuid = ? AND type = 1", status, date.getTime(), uuid);
            } else {
                execSQL("UPDATE t_message SET status = ? WHERE uuid = ? AND type = 1", status, uuid);
            }
            return true;
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    @Override
    public long countOneChatUnreadMsg(String groupId, String friendId) throws DbException {
        // An isread value of 1 marks an unread row here. A non-empty groupId takes precedence, and
        // friendId is used only for one-to-one chats.
        WhereBuilder where = WhereBuilder.b("userid", "=", account()).and("isread", "=", 1);
        if (!TextUtils.isEmpty(groupId)) {
            where.and("groupId", "=", groupId);
        } else {
            where.and("friendid", "=", friendId);
        }
        return db().count(XmppMsg.class, where);
    }

    @Override
    public void deleteOneConversation(XmppMsg msg) {
        try {
            // Deletes every message of that conversation for the current account only, using the
            // same group-over-friend rule.
            WhereBuilder where = WhereBuilder.b("userid", "=", account());
            if (!TextUtils.isEmpty(msg.getGroupId())) {
                where.and("groupId", "=", msg.getGroupId());
            } else {
                where.and("friendid", "=", msg.getFriendid());
            }
            db().delete(XmppMsg.class, where);
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void deleteGroupById(String groupId) {
        List<ForumDTO> forums = GroupInfoModel.sInstance.get().getGroupInfos();
        ServiceBuilder builder = new ServiceBuilder();
        boolean removed = false;
        // Removes matching forums from the cached group list while holding the model's lock, and
        // saves the list only when something was removed.
        synchronized (GroupInfoModel.sInstance.get()) {
            for (Iterator<ForumDTO> it = forums.iterator(); it.hasNext();) {
                if (groupId.equals(builder.getGroupId(it.next()))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        if (removed) {
            AppContext.getInstance().getSettingManager().saveGroupInfos();
        }
    }

    @Override
    public void groupNamesChange(String groupId, String groupName) {
        try {
            // Renames the group on every stored message with this groupId; this query has no
            // account filter.
            if (db().count(XmppMsg.class, WhereBuilder.b("groupId", "=", groupId)) > 0) {
                execSQL("UPDATE t_message SET groupName = ? WHERE groupId = ?", groupName, groupId);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 好友申请消息，按时间倒序分页；date 为上一页最早一条的时间，null 取最新一页
     */
    public List<XmppMsg> selectApplyMsgs(String userid, Date date) throws DbException {
        WhereBuilder where = WhereBuilder.b("userid", "=", userid)
                .and("sysType", "=", SysType.NEW_APPLY.getSysTypeValue());
        if (date != null) {
            where.and("transtime", "<", date);
        }
        // orderBy with true sorts by transtime newest first. All matching rows are loaded and the
        // first 20 are kept; for example, 45 rows give 20, and passing the oldest transtime of
        // that page returns the next 20.
        List<XmppMsg> msgs = db().findAll(Selector.from(XmppMsg.class).where(where).orderBy("transtime", true));
        List<XmppMsg> page = new ArrayList<XmppMsg>();
        if (msgs != null) {
            // The subList view is copied into a new list, so the returned page does not depend on
            // the full result.
            page.addAll(msgs.subList(0, Math.min(APPLY_PAGE_SIZE, msgs.size())));
        }
        return page;
    }

    public void deleteOneMessage(String uuid) {
        try {
            db().delete(XmppMsg.class, WhereBuilder.b("uuid", "=", uuid).and("userid", "=", account()));
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public void updateXmppExtras(String uuid, String extras) {
        try {
            if (db().count(XmppMsg.class, WhereBuilder.b("uuid", "=", uuid)) > 0) {
                // The existence check matches any account, but the update changes only the current
                // account's row.
                execSQL("UPDATE t_message SET extras = ? WHERE uuid = ? AND userid = ?", extras, uuid, account());
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 把一个会话（或一种系统消息）中状态为 isread 的消息标为已读，返回标记的条数
     */
    public int updateAllHistoryReadState(String friendId, String groupId, String sysType, int isread) {
        // A null name means the sender filter is not applied.
        return updateAllHistoryReadState(friendId, groupId, sysType, null, isread);
    }

    /**
     * 同上，name 不为 null 时只标记这个人（系统消息的 name）发来的
     */
    public int updateAllHistoryReadState(String friendId, String groupId, String sysType, String name, int isread) {
        // The count query and the UPDATE are built side by side with the same filters, so the
        // returned count matches the rows changed. Any new filter must be added to both.
        WhereBuilder where = WhereBuilder.b("userid", "=", account()).and("isread", "=", isread);
        // For example, friendId "f1" with the other filters null and isread 1 adds " AND friendid
        // = ?" and binds the current account, 1 and "f1"; the matching rows are set to 0.
        StringBuilder sql = new StringBuilder("UPDATE t_message SET isread = 0 WHERE userid = ? AND isread = ?");
        List<Object> args = new ArrayList<Object>();
        args.add(account());
        args.add(isread);
        // A null filter is left out, so with every filter null all of the account's rows with this
        // isread value are marked read.
        if (friendId != null) {
            where.and("friendid", "=", friendId);
            sql.append(" AND friendid = ?");
            args.add(friendId);
        }
        if (groupId != null) {
            where.and("groupId", "=", groupId);
            sql.append(" AND groupId = ?");
            args.add(groupId);
        }
        if (sysType != null) {
            where.and("sysType", "=", sysType);
            sql.append(" AND sysType = ?");
            args.add(sysType);
        }
        if (name != null) {
            where.and("name", "=", name);
            sql.append(" AND name = ?");
            args.add(name);
        }
        try {
            int count = (int) db().count(XmppMsg.class, where);
            if (count > 0) {
                execSQL(sql.toString(), args.toArray());
            }
            // Returns the count taken before the update; a database error returns 0.
            return count;
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            return 0;
        }
    }

    /**
     * 上次退出时仍在发送中的消息标为发送失败
     */
    public void setInterruptStatus() {
        try {
            // Every row still at STATUS_SENDING (1), for any account, becomes STATUS_FAILED (-1).
            if (db().count(XmppMsg.class, WhereBuilder.b("status", "=", STATUS_SENDING)) > 0) {
                execSQL("UPDATE t_message SET status = ? WHERE status = ?", STATUS_FAILED, STATUS_SENDING);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 按本地未读消息重置各个角标计数，有未读消息时返回 true
     */
    public synchronized boolean selectNotReadMessageCount(String userid) {
        // If the read fails, the list stays null, every counter is reset to 0 and the method
        // returns false.
        List<XmppMsg> unread = null;
        try {
            unread = db().findAll(Selector.from(XmppMsg.class)
                    .where(WhereBuilder.b("userid", "=", userid).and("isread", "=", 1)));
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
        int msg = 0, newFriend = 0, letter = 0, notice = 0, relative = 0, album = 0, file = 0, comment = 0, praise = 0;
        if (unread != null) {
            for (XmppMsg m : unread) {
                String sysType = m.getSysType();
                // Rows with shieldStatus 2 are left out of every counter.
                if (m.getShieldStatus() == 2) {
                    continue;
                }
                // the circle's 与我相关 line counts these, as MessageListener does as they come in
                if (SysType.JX_COMMENT.getSysTypeValue().equals(sysType)) {
                    comment++;
                } else if (SysType.JX_PRAISE.getSysTypeValue().equals(sysType)) {
                    praise++;
                }
                // This chain is separate from the comment and praise checks above, so one row can
                // raise two counters. Inside the chain the first match wins: a new application
                // raises both newFriend and msg, and any row with sys 0 that reaches this branch
                // counts as msg.
                if (SysType.NEW_APPLY.getSysTypeValue().equals(sysType)) {
                    newFriend++;
                    msg++;
                } else if (CollectionUtils.isContain(Constants.pm, sysType) || m.getSys() == 0) {
                    msg++;
                } else if (CollectionUtils.isContain(Constants.letter, sysType)) {
                    letter++;
                } else if (SysType.NEW_NOTICE.getSysTypeValue().equals(sysType)) {
                    notice++;
                } else if (CollectionUtils.isContain(Constants.relatedMe, sysType)) {
                    relative++;
                } else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(sysType)) {
                    album++;
                } else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(sysType)) {
                    file++;
                }
            }
        }
        // The counters are overwritten, not added to, so each call replaces the previous badge
        // values.
        XmppMsgController.msgCounter.set(msg);
        XmppMsgController.newFriendCounter.set(newFriend);
        XmppMsgController.letterCounter.set(letter);
        XmppMsgController.noticeCounter.set(notice);
        XmppMsgController.relativeCounter.set(relative);
        XmppMsgController.classAlbumCounter.set(album);
        XmppMsgController.classfileCounter.set(file);
        XmppMsgController.jxCommentCounter.set(comment);
        XmppMsgController.jxPraiseCounter.set(praise);
        // True when any unread row exists, even if every one of them was shielded.
        return unread != null && !unread.isEmpty();
    }

    /**
     * Converts a Date to epoch milliseconds for binding, and returns null for a null date.
     */
    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    private static Date parse(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return null;
        }
        // The longer pattern is tried first because DateFormat.parse accepts a leading match; the
        // shorter pattern would read a millisecond timestamp and silently drop the milliseconds.
        String[] patterns = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" };
        for (String pattern : patterns) {
            try {
                // A new formatter is made for each try, with the default locale and the default
                // time zone.
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(timeStamp);
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return null;
    }
}
