/*
 * Maps UserInfo to the SQLite table table_user_info through the greenDAO AbstractDao contract,
 * with the Long _id column as key. createTable and dropTable run the schema statements. bindValues
 * copies an entity into a prepared insert or update statement, while the readEntity overloads and
 * readKey rebuild values from a cursor row. The ordinals in Properties, the CREATE TABLE column
 * order, the bind indexes and the cursor offsets must all agree: Property ordinal n is cursor
 * column offset + n and statement parameter n + 1. Booleans are stored as INTEGER 1 or 0, and no
 * column carries a NOT NULL constraint.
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
 * DAO for table table_user_info.
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * Names the table for greenDAO; the SQL in createTable and dropTable repeats it literally, so
     * a rename must change those strings too.
     */
    public static final String TABLENAME = "table_user_info";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 14 give each column's position in the row, true marks the primary key, and
         * the last argument is the SQL column name that queries build on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property RoleName = new Property(5, String.class, "roleName", false, "ROLE_NAME");
        public final static Property Mobile = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property AvatarSmall = new Property(8, String.class, "avatarSmall", false, "AVATAR_SMALL");
        public final static Property AvatarMiddle = new Property(9, String.class, "avatarMiddle", false, "AVATAR_MIDDLE");
        public final static Property AvatarLarge = new Property(10, String.class, "avatarLarge", false, "AVATAR_LARGE");
        public final static Property TimeStamp = new Property(11, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property MissingSubject = new Property(12, Boolean.class, "missingSubject", false, "MISSING_SUBJECT");
        public final static Property MissingMobile = new Property(13, Boolean.class, "missingMobile", false, "MISSING_MOBILE");
        public final static Property LoginName = new Property(14, String.class, "loginName", false, "LOGIN_NAME");
    };

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'table_user_info'
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite hand out row ids that are not reused after deletion;
        // the other columns have no NOT NULL constraint, which matches the boxed fields of
        // UserInfo.
        db.execSQL("CREATE TABLE " + constraint + "'table_user_info' (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"ACCOUNT\" TEXT ," + //
                "\"PASSWORD\" TEXT ," + //
                "\"USER_ID\" TEXT ," + //
                "\"USER_NAME\" TEXT ," + //
                "\"ROLE_NAME\" TEXT ," + //
                "\"MOBILE\" TEXT ," + //
                "\"PHONE\" TEXT ," + //
                "\"AVATAR_SMALL\" TEXT ," + //
                "\"AVATAR_MIDDLE\" TEXT ," + //
                "\"AVATAR_LARGE\" TEXT ," + //
                "\"TIME_STAMP\" INTEGER ," + //
                "\"MISSING_SUBJECT\" INTEGER ," + //
                "\"MISSING_MOBILE\" INTEGER ," + //
                "\"LOGIN_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'table_user_info'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null field
        // is then skipped below, and its parameter stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next _id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }

        String roleName = entity.getRoleName();
        if (roleName != null) {
            stmt.bindString(6, roleName);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }

        String avatarSmall = entity.getAvatarSmall();
        if (avatarSmall != null) {
            stmt.bindString(9, avatarSmall);
        }

        String avatarMiddle = entity.getAvatarMiddle();
        if (avatarMiddle != null) {
            stmt.bindString(10, avatarMiddle);
        }

        String avatarLarge = entity.getAvatarLarge();
        if (avatarLarge != null) {
            stmt.bindString(11, avatarLarge);
        }

        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(12, timeStamp);
        }

        // Boolean fields become 1 or 0; for example, missingSubject true binds 1 at parameter 13,
        // and a null Boolean leaves the column NULL.
        Boolean missingSubject = entity.getMissingSubject();
        if (missingSubject != null) {
            stmt.bindLong(13, missingSubject ? 1l: 0l);
        }

        Boolean missingMobile = entity.getMissingMobile();
        if (missingMobile != null) {
            stmt.bindLong(14, missingMobile ? 1l: 0l);
        }

        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(15, loginName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0; a NULL _id reads as
        // null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 0 the code reads
        // columns 0 to 14; with offset 15, after another entity's columns in a joined row, id
        // comes from column 15. Each NULL column becomes null, and the two flags come back through
        // getShort != 0.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // roleName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avatarSmall
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // avatarMiddle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // avatarLarge
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // timeStamp
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // missingSubject
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // missingMobile
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // loginName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of an existing entity in place from the row at offset. It uses
        // the same column order and NULL handling as the constructing overload, so no field keeps
        // its earlier value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRoleName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatarSmall(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAvatarMiddle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAvatarLarge(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTimeStamp(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        // Any nonzero stored value reads as true, so a stored 1 gives true and 0 gives false.
        entity.setMissingSubject(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setMissingMobile(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setLoginName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // After an insert, the row id SQLite assigned is copied into the entity, so later updates
        // and deletes find the same row by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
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
        // Returning true lets this DAO update existing rows by _id as well as insert new ones.
        return true;
    }
    
}
