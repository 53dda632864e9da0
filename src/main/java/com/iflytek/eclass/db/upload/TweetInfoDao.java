/*
 * Maps TweetInfo to the SQLite table TWEET_INFO through greenDAO's AbstractDao, keyed by the Long
 * _id column. bindValues writes the seven fields into a prepared statement at parameter ordinal +
 * 1, and the readEntity overloads read them back from cursor column offset + ordinal. uid and
 * params are stored as the text held in the entity, so they contain whatever the entity's
 * encrypting setters produced.
 */
package com.iflytek.eclass.db.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TWEET_INFO.
*/
public class TweetInfoDao extends AbstractDao<TweetInfo, Long> {

    public static final String TABLENAME = "TWEET_INFO";

    /**
     * Properties of entity TweetInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the CREATE TABLE column order and the bind and read positions
         * below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Taskid = new Property(1, int.class, "taskid", false, "TASKID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Params = new Property(3, String.class, "params", false, "PARAMS");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Date = new Property(6, long.class, "date", false, "DATE");
    };

    public TweetInfoDao(DaoConfig config) {
        super(config);
    }

    public TweetInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this yields CREATE TABLE IF NOT EXISTS 'TWEET_INFO' (...), which
        // skips an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TWEET_INFO' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"TASKID\" INTEGER NOT NULL ," + //
                "\"UID\" TEXT ," + //
                "\"PARAMS\" TEXT ," + //
                "\"TYPE\" INTEGER NOT NULL ," + //
                "\"STATUS\" INTEGER NOT NULL ," + //
                "\"DATE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TWEET_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TweetInfo entity) {
        // The statement is reused, so bindings are cleared first; a null uid or params is then
        // skipped and binds NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // taskid, type, status and date are primitives, bound without a null check into NOT NULL
        // columns.
        stmt.bindLong(2, entity.getTaskid());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(4, params);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TweetInfo readEntity(Cursor cursor, int offset) {
        // With offset 0 the code reads columns 0 to 6; a nonzero offset reads the same seven
        // columns shifted by that amount. NULL text and _id map to null, while the NOT NULL ints
        // and date are read directly.
        TweetInfo entity = new TweetInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // taskid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // params
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // status
            cursor.getLong(offset + 6) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TweetInfo entity, int offset) {
        // Refills an existing entity in place from the row at offset, with the same column order
        // as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskid(cursor.getInt(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParams(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setDate(cursor.getLong(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TweetInfo entity, long rowId) {
        // Writes the SQLite row id back into the entity, so it can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TweetInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the DAO update existing rows by _id.
        return true;
    }
    
}
