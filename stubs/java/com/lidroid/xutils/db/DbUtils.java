/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), which no package registry serves.
 * A small object store on Android's SQLite: each entity class gets a table made from its fields
 * (named by the @Table, @Id and @Column annotations where given), rows are saved and read back
 * by reflection, and where-clause values are bound as parameters.
 */
package com.lidroid.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final String dbName;
        private final int dbVersion;

        /**
         * Unlike xUtils 2, where callers build a DaoConfig themselves from a Context and fill it
         * through its setters, this one can be made only inside this package and holds nothing but
         * the database name and version given to create.
         */
        DaoConfig(String dbName, int dbVersion) {
            this.dbName = dbName;
            this.dbVersion = dbVersion;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }

    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;
    private final java.util.Set<String> existingTables = new java.util.HashSet<String>();

    private DbUtils(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        daoConfig = new DaoConfig(dbName, dbVersion);
        database = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(this, oldVersion, dbVersion);
                } else {
                    dropDb();
                }
            }
            database.setVersion(dbVersion);
        }
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils dbUtils = instances.get(path);
        if (dbUtils == null || !dbUtils.database.isOpen()) {
            dbUtils = new DbUtils(context, dbName, dbVersion, listener);
            instances.put(path, dbUtils);
        }
        return dbUtils;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---------------------------------------------------------------- writing

    public void save(Object entity) throws DbException {
        try {
            insert(entity, false);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the entity, or replaces the row with the same id when the id is already set.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            insert(entity, true);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Updates the row with the entity's id; with column names, only those columns.
     */
    public void update(Object entity, String... columns) throws DbException {
        TableInfo table = table(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        ContentValues values = table.toValues(entity, false);
        if (columns != null && columns.length > 0) {
            ContentValues only = new ContentValues();
            for (String column : columns) {
                if (values.containsKey(column)) {
                    putValue(only, column, values.get(column));
                }
            }
            values = only;
        }
        try {
            database.update(table.name, values, quote(table.idColumn) + " = ?",
                    new String[]{String.valueOf(table.getId(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        if (!tableExists(table)) {
            return;
        }
        String sql = "DELETE FROM " + quote(table.name);
        try {
            if (where != null && !where.isEmpty()) {
                database.execSQL(sql + " WHERE " + where.getSql(), where.getArgs());
            } else {
                database.execSQL(sql);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        delete(entity.getClass(), WhereBuilder.b(table.idColumn, "=", table.getId(entity)));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableInfo table = table(entityType);
        try {
            database.execSQL("DROP TABLE IF EXISTS " + quote(table.name));
            existingTables.remove(table.name);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Drops every table of this database.
     */
    public void dropDb() {
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        List<String> names = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            database.execSQL("DROP TABLE IF EXISTS " + quote(name));
        }
        existingTables.clear();
    }

    // ---------------------------------------------------------------- reading

    /**
     * @return the rows, or null when the entity's table does not exist yet
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo table = table(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        String sql = "SELECT * FROM " + quote(table.name) + selector.getClauses();
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.getWhere().getStringArgs());
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder where) throws DbException {
        return findFirst(Selector.from(entityType).where(where));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findById(Class<T> entityType, Object id) throws DbException {
        TableInfo table = table(entityType);
        return findFirst(Selector.from(entityType).where(table.idColumn, "=", id));
    }

    public long count(Class<?> entityType) throws DbException {
        return count(entityType, null);
    }

    public long count(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        if (!tableExists(table)) {
            return 0;
        }
        String sql = "SELECT COUNT(*) FROM " + quote(table.name);
        String[] args = null;
        if (where != null && !where.isEmpty()) {
            sql += " WHERE " + where.getSql();
            args = where.getStringArgs();
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- mapping

    private void insert(Object entity, boolean replace) {
        TableInfo table = table(entity.getClass());
        createTableIfNotExist(table);
        boolean idSet = !table.autoId || table.hasId(entity);
        ContentValues values = table.toValues(entity, idSet);
        long rowId;
        if (replace && idSet) {
            rowId = database.replaceOrThrow(table.name, null, values);
        } else {
            rowId = database.insertOrThrow(table.name, null, values);
        }
        if (table.autoId && !idSet) {
            table.setId(entity, rowId);
        }
    }

    private boolean tableExists(TableInfo table) {
        if (existingTables.contains(table.name)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.name});
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                existingTables.add(table.name);
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    private void createTableIfNotExist(TableInfo table) {
        if (tableExists(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        sql.append(quote(table.idColumn)).append(' ').append(sqlType(table.idField.getType()))
                .append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        for (Map.Entry<String, Field> entry : table.columns.entrySet()) {
            sql.append(", ").append(quote(entry.getKey())).append(' ').append(sqlType(entry.getValue().getType()));
        }
        sql.append(')');
        database.execSQL(sql.toString());
        existingTables.add(table.name);
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    private static boolean isSupported(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || Date.class.isAssignableFrom(type)
                || type == byte[].class;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        value = WhereBuilder.toSqlValue(value);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static synchronized TableInfo table(Class<?> type) {
        TableInfo info = tableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tableInfos.put(type, info);
        }
        return info;
    }

    /**
     * How one entity class maps to its table.
     */
    private static class TableInfo {
        final Class<?> type;
        final String name;
        Field idField;
        String idColumn;
        final boolean autoId;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();

        TableInfo(Class<?> type) {
            this.type = type;
            Table tableAnnotation = type.getAnnotation(Table.class);
            name = tableAnnotation != null && tableAnnotation.name().length() > 0
                    ? tableAnnotation.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || !isSupported(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Id id = field.getAnnotation(Id.class);
                    if (id != null) {
                        idField = field;
                        idColumn = id.column().length() > 0 ? id.column() : field.getName();
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    String columnName = column != null && column.column().length() > 0 ? column.column() : field.getName();
                    if (!columns.containsKey(columnName)) {
                        columns.put(columnName, field);
                    }
                }
            }
            if (idField == null) {
                for (String candidate : new String[]{"id", "_id"}) {
                    if (columns.containsKey(candidate)) {
                        idColumn = candidate;
                        idField = columns.remove(candidate);
                        break;
                    }
                }
            }
            if (idField == null) {
                throw new IllegalArgumentException(type.getName() + " has no id field");
            }
            Class<?> idType = idField.getType();
            autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        }

        Object getId(Object entity) {
            try {
                return idField.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        boolean hasId(Object entity) {
            Object id = getId(entity);
            return id != null && ((Number) id).longValue() > 0;
        }

        void setId(Object entity, long rowId) {
            try {
                Class<?> idType = idField.getType();
                if (idType == int.class || idType == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else {
                    idField.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        ContentValues toValues(Object entity, boolean withId) {
            ContentValues values = new ContentValues();
            try {
                if (withId) {
                    putValue(values, idColumn, idField.get(entity));
                }
                for (Map.Entry<String, Field> entry : columns.entrySet()) {
                    putValue(values, entry.getKey(), entry.getValue().get(entity));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }

        Object fromCursor(Cursor cursor) {
            try {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                readField(cursor, idColumn, idField, entity);
                for (Map.Entry<String, Field> entry : columns.entrySet()) {
                    readField(cursor, entry.getKey(), entry.getValue(), entity);
                }
                return entity;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + type.getName(), e);
            }
        }

        private static void readField(Cursor cursor, String column, Field field, Object entity) throws IllegalAccessException {
            int index = cursor.getColumnIndex(column);
            if (index < 0 || cursor.isNull(index)) {
                return;
            }
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                if (s != null && s.length() > 0) {
                    field.set(entity, s.charAt(0));
                }
            } else if (t == java.sql.Date.class) {
                field.set(entity, new java.sql.Date(cursor.getLong(index)));
            } else if (Date.class.isAssignableFrom(t)) {
                field.set(entity, new Date(cursor.getLong(index)));
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            }
        }
    }
}
