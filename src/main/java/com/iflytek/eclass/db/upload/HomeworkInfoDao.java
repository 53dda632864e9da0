/*
 * Maps HomeworkInfo to the SQLite table HOMEWORK_INFO through the greenDAO AbstractDao contract,
 * keyed by the Long _id column. bindValues writes an entity into a prepared statement, and the
 * readEntity overloads and readKey read a cursor row back, with Property ordinal n at cursor
 * column offset + n and statement parameter n + 1. The text columns are nullable. The columns
 * mapped as int.class and long.class are declared NOT NULL and are bound and read without any null
 * check.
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
 * DAO for table HOMEWORK_INFO.
*/
public class HomeworkInfoDao extends AbstractDao<HomeworkInfo, Long> {

    /**
     * Repeated literally in the SQL of createTable and dropTable, so a rename must change those
     * strings too.
     */
    public static final String TABLENAME = "HOMEWORK_INFO";

    /**
     * Properties of entity HomeworkInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 12 fix each column's position; the int.class and long.class entries map to
         * the NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Params = new Property(1, String.class, "params", false, "PARAMS");
        public final static Property Contextids = new Property(2, String.class, "contextids", false, "CONTEXTIDS");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Homeworkid = new Property(4, int.class, "homeworkid", false, "HOMEWORKID");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Homeworktype = new Property(6, int.class, "homeworktype", false, "HOMEWORKTYPE");
        public final static Property Attachinfos = new Property(7, String.class, "attachinfos", false, "ATTACHINFOS");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Errorcode = new Property(9, int.class, "errorcode", false, "ERRORCODE");
        public final static Property Homeworktitle = new Property(10, String.class, "homeworktitle", false, "HOMEWORKTITLE");
        public final static Property Errorrate = new Property(11, String.class, "errorrate", false, "ERRORRATE");
        public final static Property Date = new Property(12, long.class, "date", false, "DATE");
    };

    public HomeworkInfoDao(DaoConfig config) {
        super(config);
    }

    public HomeworkInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this yields CREATE TABLE IF NOT EXISTS 'HOMEWORK_INFO' (...),
        // which leaves an existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns are the ones bindValues binds without a null check, so an insert
        // always supplies them.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_INFO' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PARAMS\" TEXT ," + //
                "\"CONTEXTIDS\" TEXT ," + //
                "\"UID\" TEXT ," + //
                "\"HOMEWORKID\" INTEGER NOT NULL ," + //
                "\"TYPE\" INTEGER NOT NULL ," + //
                "\"HOMEWORKTYPE\" INTEGER NOT NULL ," + //
                "\"ATTACHINFOS\" TEXT ," + //
                "\"STATUS\" INTEGER NOT NULL ," + //
                "\"ERRORCODE\" INTEGER NOT NULL ," + //
                "\"HOMEWORKTITLE\" TEXT ," + //
                "\"ERRORRATE\" TEXT ," + //
                "\"DATE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkInfo entity) {
        // Bindings are cleared first because the statement is reused. A null String field is
        // skipped below, so it stays NULL rather than carrying over the last entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite assigns a new _id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(2, params);
        }

        String contextids = entity.getContextids();
        if (contextids != null) {
            stmt.bindString(3, contextids);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
        // The numeric fields are bound unconditionally and int values widen to long for bindLong;
        // for example, homeworkid 42 binds 42 at parameter 5.
        stmt.bindLong(5, entity.getHomeworkid());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getHomeworktype());

        String attachinfos = entity.getAttachinfos();
        if (attachinfos != null) {
            stmt.bindString(8, attachinfos);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getErrorcode());

        String homeworktitle = entity.getHomeworktitle();
        if (homeworktitle != null) {
            stmt.bindString(11, homeworktitle);
        }

        String errorrate = entity.getErrorrate();
        if (errorrate != null) {
            stmt.bindString(12, errorrate);
        }
        // date fills parameter 13, the last column, matching ordinal 12.
        stmt.bindLong(13, entity.getDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the first column of this entity's block; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HomeworkInfo readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's 13 columns begin in the cursor, so offset 0 reads
        // columns 0 to 12. Text columns and _id map NULL to null, while the NOT NULL numeric
        // columns are read directly with getInt and getLong.
        HomeworkInfo entity = new HomeworkInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // params
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contextids
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.getInt(offset + 4), // homeworkid
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // homeworktype
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // attachinfos
            cursor.getInt(offset + 8), // status
            cursor.getInt(offset + 9), // errorcode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // homeworktitle
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // errorrate
            cursor.getLong(offset + 12) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkInfo entity, int offset) {
        // Refills an existing entity in place from the row at offset, with the same column order
        // and NULL rules as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParams(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContextids(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHomeworkid(cursor.getInt(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setHomeworktype(cursor.getInt(offset + 6));
        entity.setAttachinfos(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setErrorcode(cursor.getInt(offset + 9));
        entity.setHomeworktitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setErrorrate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDate(cursor.getLong(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkInfo entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes by key
        // hit that row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkInfo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows updates of existing rows by _id, not only inserts.
        return true;
    }
    
}
