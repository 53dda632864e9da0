/*
 * Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils), which no package registry serves.
 * Builds a WHERE clause whose values are bound as parameters ("?"), never written into the SQL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    public WhereBuilder and(WhereBuilder where) {
        return appendGroup("AND", where);
    }

    public WhereBuilder or(WhereBuilder where) {
        return appendGroup("OR", where);
    }

    private WhereBuilder appendGroup(String joiner, WhereBuilder where) {
        if (where == null || where.isEmpty()) {
            return this;
        }
        if (sql.length() > 0) {
            sql.append(' ').append(joiner).append(' ');
        }
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        return this;
    }

    private WhereBuilder append(String joiner, String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(' ').append(joiner).append(' ');
        }
        String operator = op.trim().toUpperCase(Locale.US);
        sql.append('"').append(column).append('"');
        if (value == null) {
            if ("=".equals(operator) || "IS".equals(operator)) {
                sql.append(" IS NULL");
            } else {
                sql.append(" IS NOT NULL");
            }
            return this;
        }
        if ("IN".equals(operator) || "NOT IN".equals(operator)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                    : Collections.singletonList(value);
            sql.append(' ').append(operator).append(" (");
            int i = 0;
            for (Object v : values) {
                sql.append(i++ == 0 ? "?" : ",?");
                args.add(toSqlValue(v));
            }
            sql.append(')');
        } else if ("BETWEEN".equals(operator)) {
            Object[] range = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
            sql.append(" BETWEEN ? AND ?");
            args.add(toSqlValue(range[0]));
            args.add(toSqlValue(range[1]));
        } else {
            // Values go into args and the SQL gets "?", unlike xUtils 2, whose WhereBuilder writes
            // the values into the SQL text, so callers must bind getArgs or getStringArgs
            // alongside getSql.
            sql.append(' ').append(operator).append(" ?");
            args.add(toSqlValue(value));
        }
        return this;
    }

    /**
     * The value as it is stored in a column: dates as milliseconds, booleans as 1 or 0.
     */
    public static Object toSqlValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return value;
    }

    public boolean isEmpty() {
        return sql.length() == 0;
    }

    /** The clause without the WHERE keyword, with "?" for each value. */
    public String getSql() {
        return sql.toString();
    }

    public Object[] getArgs() {
        return args.toArray();
    }

    public String[] getStringArgs() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(args.get(i));
        }
        return result;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
