package com.eltetor.database.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库
 */
public interface IDatabase {
    /**
     * 数据库版本
     */
    int getVersion();

    /**
     * 数据库路径
     */
    String getPath();

    /**
     * 数据库表
     *
     * @return 表
     */
    ITable[] getTables();

    /**
     * 查询操作
     *
     * @param sql 查询语句
     * @return Cursor
     */
    Cursor query(String sql);

    /**
     * 查询操作
     *
     * @param sql            查询语句
     * @param selectionArgs 查询参数
     * @return Cursor
     */
    Cursor query(String sql, String[] selectionArgs);

    /**
     * 执行excel语句（不包括查询语句）
     *
     * @param sql 执行语句
     * @return 是否执行成功
     */
    boolean execute(String sql);

    /**
     * 执行excel语句(不包括查询语句)
     *
     * @param sql         sql语句
     * @param bindValues  绑定参数
     * @return 是否执行成功
     */
    boolean execute(String sql, Object[] bindValues);

    /**
     * 事物（多条语句）
     *
     * @param sqlList 内部sql执行语句（不包括查询语句）
     */
    void executeTransaction(List<String> sqlList);

    /**
     * 事物
     *
     * @param sql      执行语句（不包括查询语句）
     * @param bindList 执行参数数组列表
     */
    void executeTransaction(String sql, List<String[]> bindList);

    /**
     * 异步执行事物（多条语句）
     *
     * @param sqlList 内部sql执行语句（不包括查询语句）
     * @param listener  回调函数
     */
    void executeTransactionAsync(List<String> sqlList, OnExecuteResultListener listener);

    /**
     * 异步执行事物
     *
     * @param sql      执行语句（不包括查询语句）
     * @param bindList 执行参数数组列表
     * @param listener 回调函数
     */
    void executeTransactionAsync(String sql, List<String[]> bindList, OnExecuteResultListener listener);

    /**
     * 获取SQLiteDatabase对象
     *
     * @return 获取SQLiteDatabase对象
     */
    SQLiteDatabase getDatabase();

    /**
     * 事物执行结果回调
     */
    interface OnExecuteResultListener {
        /**
         * 事物执行结果回调
         *
         * @param flagCode 结果码
         * @param flagMsg  消息
         * @param data     数据
         */
        void onExecuted(int flagCode, String flagMsg, Object data);
    }
}
