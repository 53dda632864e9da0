/*
 * Calls dropDb on every upgrade, whatever the old and new version numbers are.
 */
package com.lidroid.xutils.db;

/**
 * 数据库版本升级：表结构由实体类生成，旧表可能缺少新字段，所以升级时删除旧表，
 * 使用时按新的实体类重新建表
 */
public class CommonUpgradeListener implements DbUtils.DbUpgradeListener {

    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        db.dropDb();
    }
}
