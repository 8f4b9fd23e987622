package com.eltetor.database.configeration;

import com.eltetor.database.model.IBaseDBModel;
import com.eltetor.database.upgrader.IUpgrader;

/**
 * When the database file is first created, the upgrader receives -1 as the old version.
 */
public interface IDBConfig {
	
	/**
	 * 获取数据表
	 * 
	 * @return 数据表信息数组
	 */
	Class<? extends IBaseDBModel>[] getTables();
	
	/**
	 * 获取数据库版本号
	 * 
	 * @return 数据库版本号
	 */
	int getVersion();
	
	/**
	 * 获取数据库路径
	 * @return 数据库路径
	 */
	String getPath();
	
	/**
	 * 获取升级器
	 * 
	 * @return 数据库升级器
	 */
	IUpgrader getUpgrader();
}
