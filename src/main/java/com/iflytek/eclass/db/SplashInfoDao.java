/*
 * Maps SplashInfo to table_splash_info for greenDAO. createTable and dropTable manage the table,
 * bindValues copies an entity into a statement, and readKey and the readEntity forms rebuild the
 * key or an object from a cursor row. The columns run id, START_TIME, END_TIME, URL, SIZE, PATH in
 * the property ordinals, bind positions and cursor offsets alike. The two times are the only
 * columns declared NOT NULL, and they are bound and read without null checks.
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
 * DAO for table table_splash_info.
*/
public class SplashInfoDao extends AbstractDao<SplashInfo, Long> {

    public static final String TABLENAME = "table_splash_info";

    /**
     * Properties of entity SplashInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Typed long.class, not Long.class, to match the entity's primitive field. Ordinal 1 means
         * cursor offset+1 and bind position 2.
         */
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, long.class, "endTime", false, "END_TIME");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Size = new Property(4, String.class, "size", false, "SIZE");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
    };

    public SplashInfoDao(DaoConfig config) {
        super(config);
    }

    public SplashInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // START_TIME and END_TIME are NOT NULL, which fits the primitive fields always having a
        // value. SIZE is text, so it is kept as the string it was given.
        db.execSQL("CREATE TABLE " + constraint + "'table_splash_info' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"START_TIME\" INTEGER NOT NULL ," + //
                "\"END_TIME\" INTEGER NOT NULL ," + //
                "\"URL\" TEXT ," + //
                "\"SIZE\" TEXT ," + //
                "\"PATH\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'table_splash_info'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SplashInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The times need no null check: a primitive always has a value, and an unset one is
        // written as 0.
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SplashInfo readEntity(Cursor cursor, int offset) {
        // The times are read directly, since the NOT NULL columns ensure they hold numbers, while
        // id, url, size and path turn NULL into null.
        SplashInfo entity = new SplashInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // startTime
            cursor.getLong(offset + 2), // endTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // size
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // path
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SplashInfo entity, int offset) {
        // Refills an existing object from the row at offset, reading the same columns in the same
        // order as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setEndTime(cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SplashInfo entity, long rowId) {
        // Records the new row id on the entity, so that an entity inserted as row 3, for example,
        // is later updated and deleted at row 3.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SplashInfo entity) {
        // Null for a null entity and for one that has never been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
