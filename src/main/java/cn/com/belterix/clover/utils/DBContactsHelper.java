/*
 * Writes and deletes friend rows in tb_contact with raw SQL on the database passed in, creating
 * the table first. Rows are keyed by the owning host's uid plus the friend's userId.
 */
package cn.com.belterix.clover.utils;

import android.database.sqlite.SQLiteDatabase;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.model.User;

import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;

/**
 * 当前账号的好友，保存在 db_clover 的 tb_contact 表中
 */
public class DBContactsHelper {

    private static DBContactsHelper instance;

    public static synchronized DBContactsHelper getInstance() {
        if (instance == null) {
            instance = new DBContactsHelper();
        }
        return instance;
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every call, so save and delete also work on a fresh
     * database.
     */
    private SQLiteDatabase open(DbUtils db) {
        SQLiteDatabase database = db.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS tb_contact (uid TEXT, userId INTEGER, name TEXT,"
                + " groupId INTEGER, PRIMARY KEY (uid, userId))");
        return database;
    }

    public void save(DbUtils db, User user) {
        // The (uid, userId) primary key makes saving the same friend twice replace the row instead
        // of adding a second one.
        open(db).execSQL("INSERT OR REPLACE INTO tb_contact (uid, userId, name, groupId) VALUES (?, ?, ?, ?)",
                new Object[] { user.getUid(), user.getUserId(), user.getName(), user.getGroupId() });
    }

    public void delete(DbUtils db, String userId) {
        // Only the current host's row with this userId is removed; the same friend under another
        // host stays.
        open(db).execSQL("DELETE FROM tb_contact WHERE uid = ? AND userId = ?",
                new Object[] { AppContext.getInstance().getHost().getId(), userId });
    }

    public void delete(String userId) {
        delete(DbManager.getCloverDbUtils(AppContext.getInstance()), userId);
    }
}
