/*
 * Stand-in for xUtils 2's DbException (com.lidroid.xutils), which no package registry serves.
 * Thrown by the stand-in DbUtils when an SQLite operation fails.
 */
package com.lidroid.xutils.db;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
