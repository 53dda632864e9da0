/*
 * Maps AppsInfo to table_apps_info for greenDAO. createTable and dropTable manage the table,
 * bindValues writes an entity's fields into a statement, and the read methods rebuild an entity
 * from a cursor row. Property ordinals, statement positions and cursor offsets all follow the same
 * column order, id, ROLE, DATA, so a column added to one must be added to all.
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
 * DAO for table table_apps_info.
*/
public class AppsInfoDao extends AbstractDao<AppsInfo, Long> {

    public static final String TABLENAME = "table_apps_info";

    /**
     * Properties of entity AppsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key on column _id. Each property's ordinal n is the cursor
         * offset n and the statement position n+1 used below; for example, Data is ordinal 2,
         * bound at 3 and read at offset+2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Role = new Property(1, String.class, "role", false, "ROLE");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
    };

    public AppsInfoDao(DaoConfig config) {
        super(config);
    }

    public AppsInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The keyword ends in a space so the quoted table name follows it cleanly; with false,
        // creating a table that already exists raises an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'table_apps_info' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"ROLE\" TEXT ," + //
                "\"DATA\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'table_apps_info'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppsInfo entity) {
        // Clears values left from an earlier entity, so a null field, which is skipped below, goes
        // in as SQL NULL rather than an old value. A null id in turn lets SQLite pick a new key on
        // insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(2, role);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AppsInfo readEntity(Cursor cursor, int offset) {
        AppsInfo entity = new AppsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // role
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // data
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppsInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRole(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AppsInfo entity, long rowId) {
        // Stores the new row id in the entity, so later updates and deletes of this object find
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AppsInfo entity) {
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
