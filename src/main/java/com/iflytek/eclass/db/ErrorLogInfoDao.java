/*
 * Maps ErrorLogInfo to table_error_log_info for greenDAO. createTable and dropTable manage the
 * table, bindValues copies the eight fields into an insert or update statement, and readKey and
 * the readEntity forms turn a cursor row back into the key or an object. The same column order,
 * id, UID, URL, METHOD, MSG, CT, INFO, TIME, is used by the property ordinals, the bind positions
 * and the cursor offsets, so a column added to one must be added to all.
 */
package com.iflytek.eclass.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table table_error_log_info.
*/
public class ErrorLogInfoDao extends AbstractDao<ErrorLogInfo, Long> {

    public static final String TABLENAME = "table_error_log_info";

    /**
     * Properties of entity ErrorLogInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset+n and bound at statement position n+1; for example,
         * Time, ordinal 7, is bound at 8 and read at offset+7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Method = new Property(3, String.class, "method", false, "METHOD");
        public final static Property Msg = new Property(4, String.class, "msg", false, "MSG");
        public final static Property Ct = new Property(5, String.class, "ct", false, "CT");
        public final static Property Info = new Property(6, String.class, "info", false, "INFO");
        public final static Property Time = new Property(7, Long.class, "time", false, "TIME");
    };

    public ErrorLogInfoDao(DaoConfig config) {
        super(config);
    }

    public ErrorLogInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id may hold NULL, matching the object fields. TIME is INTEGER, so
        // the time is kept as a number that SQL can compare and sort.
        db.execSQL("CREATE TABLE " + constraint + "'table_error_log_info' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"UID\" TEXT ," + //
                "\"URL\" TEXT ," + //
                "\"METHOD\" TEXT ," + //
                "\"MSG\" TEXT ," + //
                "\"CT\" TEXT ," + //
                "\"INFO\" TEXT ," + //
                "\"TIME\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'table_error_log_info'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ErrorLogInfo entity) {
        // Resets all eight positions, so any field skipped below for being null is written as SQL
        // NULL instead of a value left from an earlier entity. A null id then makes SQLite choose
        // the new key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(4, method);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }

        String ct = entity.getCt();
        if (ct != null) {
            stmt.bindString(6, ct);
        }

        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(7, info);
        }

        // Bound with bindLong to match the INTEGER column; a null time leaves position 8 as NULL.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(8, time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ErrorLogInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL column becomes a null field, including
        // the two Long fields, id and time.
        ErrorLogInfo entity = new ErrorLogInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // method
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ct
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // info
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // time
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ErrorLogInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMethod(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCt(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ErrorLogInfo entity, long rowId) {
        // Gives the entity its new row id, so an object just inserted can be updated or deleted by
        // key; for example, rowId 12 becomes id 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ErrorLogInfo entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows these rows to be updated, since each has a key to find it by.
        return true;
    }
    
}
