/*
 * Concrete manager that adds nothing to BaseDBManager; constructing one runs the create-or-upgrade
 * check.
 */
package com.eltetor.database.manager;

import com.eltetor.database.configeration.IDBConfig;

public class DBManager extends BaseDBManager {

	/**
	 * DBManager的构造方法
	 * 
	 * @param config
	 *            指定的数据库配置实例
	 */
	public DBManager(IDBConfig config) {
		super(config);
	}
}
