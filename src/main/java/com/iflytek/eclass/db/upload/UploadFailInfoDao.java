/*
 * Maps UploadFailInfo entities to rows of the UPLOAD_FAIL_INFO SQLite table for greenDAO's
 * AbstractDao, keyed by the auto-increment _id column. createTable and dropTable manage the
 * schema. bindValues writes an entity into an insert or update statement, readEntity and readKey
 * turn a cursor row back into an entity, and updateKeyAfterInsert stores the new row id. All of
 * them share one column order: the Property ordinals 0 to 8, the CREATE TABLE column list, bind
 * indexes 1 to 9 and cursor offsets +0 to +8 must line up, so adding or reordering a column means
 * changing all four together.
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
 * DAO for table UPLOAD_FAIL_INFO.
*/
public class UploadFailInfoDao extends AbstractDao<UploadFailInfo, Long> {

    public static final String TABLENAME = "UPLOAD_FAIL_INFO";

    /**
     * Properties of entity UploadFailInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's ordinal is its column position, which readEntity adds to the cursor offset;
         * the true flag marks id as the primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Taskid = new Property(1, int.class, "taskid", false, "TASKID");
        /**
         * Every column name is double-quoted in the SQL below, which lets INDEX, an SQL keyword,
         * serve as a column name.
         */
        public final static Property Index = new Property(2, int.class, "index", false, "INDEX");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Params = new Property(5, String.class, "params", false, "PARAMS");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        public final static Property Filetype = new Property(7, int.class, "filetype", false, "FILETYPE");
        public final static Property Date = new Property(8, long.class, "date", false, "DATE");
    };

    public UploadFailInfoDao(DaoConfig config) {
        super(config);
    }

    public UploadFailInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The primitive fields (taskid, index, filetype, date) are NOT NULL columns, while the
        // String fields and the key may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'UPLOAD_FAIL_INFO' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"TASKID\" INTEGER NOT NULL ," + //
                "\"INDEX\" INTEGER NOT NULL ," + //
                "\"UID\" TEXT ," + //
                "\"URL\" TEXT ," + //
                "\"PARAMS\" TEXT ," + //
                "\"FILE_PATH\" TEXT ," + //
                "\"FILETYPE\" INTEGER NOT NULL ," + //
                "\"DATE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UPLOAD_FAIL_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadFailInfo entity) {
        // Null fields are skipped below rather than bound, so clearing first keeps a reused
        // statement from carrying a previous entity's value into those parameters; they stay NULL
        // instead.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, which lets SQLite assign the next AUTOINCREMENT value on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based, so each one is its Property ordinal plus one; for example,
        // Taskid with ordinal 1 binds at 2.
        stmt.bindLong(2, entity.getTaskid());
        stmt.bindLong(3, entity.getIndex());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(6, params);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.getFiletype());
        stmt.bindLong(9, entity.getDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider cursor row; the key
        // is always this entity's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UploadFailInfo readEntity(Cursor cursor, int offset) {
        // The primitive columns are read without isNull checks because the table declares them NOT
        // NULL; the argument order must match the UploadFailInfo constructor.
        UploadFailInfo entity = new UploadFailInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // taskid
            cursor.getInt(offset + 2), // index
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // params
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filePath
            cursor.getInt(offset + 7), // filetype
            cursor.getLong(offset + 8) // date
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadFailInfo entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskid(cursor.getInt(offset + 1));
        entity.setIndex(cursor.getInt(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParams(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFiletype(cursor.getInt(offset + 7));
        entity.setDate(cursor.getLong(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UploadFailInfo entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity, so later updates and
        // deletes by key find this row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UploadFailInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update existing rows of this table, not only insert
        // and read them.
        return true;
    }
    
}
