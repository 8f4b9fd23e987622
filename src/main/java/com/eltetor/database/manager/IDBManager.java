package com.eltetor.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.eltetor.core.CoreFuncReturn;
import com.eltetor.database.model.IBaseDBModel;

/**
 * 管理器接口
 * 
 * 
 */
public interface IDBManager {

	/**
	 * 获取 SQLite 数据库实例
	 * 
	 * @return 数据库实例
	 */
	SQLiteDatabase getDatabaseInstance();

	/**
	 * 打开数据库
	 * 
	 * @return 操作成功/失败
	 */
	boolean openDB();

	/**
	 * 关闭数据库
	 * 
	 * @return 操作成功/失败
	 */
	boolean closeDB();

	/**
	 * 获取数据库版本
	 * 
	 * @return 数据库版本号
	 */
	int getVersion();

	/**
	 * 设置数据库版本号
	 * 
	 * @param value
	 *            版本号
	 */
	void setVersion(int value);

	/**
	 * 用SQL命令操作数据库，查询语句的结果游标放在返回值中
	 * 
	 * @param sql
	 *            SQL命令
	 * @return CoreFuncReturn对象
	 * 
	 */
	CoreFuncReturn execSQL(String sql);

	/**
	 * 用SQL命令操作数据库(可以指定参数)，查询语句的结果游标放在返回值中
	 * 
	 * @param sql
	 *            SQL命令
	 * @param bindArgs
	 *            参数
	 * @return CoreFuncReturn对象
	 * 
	 */
	CoreFuncReturn execSQL(String sql, Object[] bindArgs);

	/**
	 * 获取当前版本的数据表信息列表
	 * 
	 * @return 数据表实例数组
	 */
	IBaseDBModel[] getTables();

	/**
	 * 获取数据库指定版本的的数据表信息列表
	 * 
	 * @param version
	 *            数据库版本号
	 * @return 数据表实例数组
	 */
	IBaseDBModel[] getTablesAtVersion(int version);

}
