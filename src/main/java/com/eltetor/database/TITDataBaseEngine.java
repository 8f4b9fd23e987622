/*
 * Keeps one lazily created engine that stores the config passed to init(). getManager() builds a
 * new DBManager from that config on every call. If init() was never called, it logs a message and
 * returns null.
 */
package com.eltetor.database;

import com.eltetor.core.BaseObject;
import com.eltetor.database.configeration.IDBConfig;
import com.eltetor.database.manager.DBManager;

/**
 * 数据库引擎
 * 
 *
 */
public class TITDataBaseEngine extends BaseObject {

	private static TITDataBaseEngine dataBaseEngine;
	
	private TITDataBaseEngine(){}
	
	private static TITDataBaseEngine getInstance() {
		if (dataBaseEngine == null) {
			dataBaseEngine = new TITDataBaseEngine();
		}
		return dataBaseEngine;
	}

	
	private IDBConfig mConfig;
	
	/**
	 * 使用一个数据库配置对象初始化数据库引擎
	 * 
	 * @param config
	 *            数据库配置对象
	 */
	public static void init(IDBConfig config) {
		getInstance().mConfig = config;
	}

	/**
	 * 获取管理器
	 * 
	 * @return 数据库管理器，引擎未初始化时为 null
	 */
	public static DBManager getManager() {
		if (dataBaseEngine==null) {
			new TITDataBaseEngine().logMsg("引擎未初始化！请先调用init();");
			return null;
		}
		// The DBManager constructor creates or upgrades the database file, so every call repeats
		// that check.
		return new DBManager(dataBaseEngine.mConfig);
	}
}
