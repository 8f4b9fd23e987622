/*
 * Manages one SQLite file at the configured path. The constructor creates the file when it is
 * absent and runs the upgrader from -1 to the configured version. If the file exists with a lower
 * stored version, it upgrades from that version instead, and in both cases it then stores the new
 * version. The mDatabase handle is shared state: openDB() replaces it and closeDB() closes it.
 * getVersion and setVersion open and close it themselves, but execSQL uses it as is, so callers
 * must call openDB() first. getTables builds configured model instances by reflection, while
 * getTablesAtVersion rebuilds table descriptions from rows of the version-control table.
 */
package com.eltetor.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltetor.core.BaseObject;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.database.configeration.IDBConfig;
import com.eltetor.database.model.Column;
import com.eltetor.database.model.DatabaseVersionControl;
import com.eltetor.database.model.IBaseDBModel;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库管理器
 * 
 *
 */
public abstract class BaseDBManager extends BaseObject implements IDBManager {

	/**
	 * Maps each primitive class to its wrapper class; void maps to Void.TYPE itself rather than to
	 * Void.class.
	 */
	protected static final Map<Class<?>, Class<?>> primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();
	static {
	    primitiveWrapperMap.put(Boolean.TYPE, Boolean.class);
	    primitiveWrapperMap.put(Byte.TYPE, Byte.class);
	    primitiveWrapperMap.put(Character.TYPE, Character.class);
	    primitiveWrapperMap.put(Short.TYPE, Short.class);
	    primitiveWrapperMap.put(Integer.TYPE, Integer.class);
	    primitiveWrapperMap.put(Long.TYPE, Long.class);
	    primitiveWrapperMap.put(Double.TYPE, Double.class);
	    primitiveWrapperMap.put(Float.TYPE, Float.class);
	    primitiveWrapperMap.put(Void.TYPE, Void.TYPE);
	}

	protected IDBConfig mConfig;

	/**
	 * Null until createDB() or openDB() assigns it. If closeDB() runs while it is null, the
	 * NullPointerException is caught and logged, and closeDB() returns false.
	 */
	protected SQLiteDatabase mDatabase;

	/**
	 * DBManager的构造方法
	 * 
	 * @param config
	 *            指定的数据库配置实例
	 */
	public BaseDBManager(IDBConfig config) {
		mConfig = config;
		if (config != null) {
			// When the file is absent and created, the upgrader gets -1 as the old version,
			// marking a fresh build of every table. If creation fails, neither the upgrade nor
			// setVersion runs.
			if (!isDBExist()) {// 如果数据库不存在则创建
				if (createDB()) {
					config.getUpgrader().onUpgrade(this, -1, config.getVersion());
					setVersion(config.getVersion());
				}
			} else if (getVersion() < config.getVersion()) {// 如果当前数据库版本比配置的版本小，就升级。
				config.getUpgrader().onUpgrade(this, getVersion(),	config.getVersion());
				setVersion(config.getVersion());//处理完成后设置最新版本号
			}
		}
	}

	/**
	 * 数据库是否存在？
	 * 
	 * @return true:存在
	 */
	public boolean isDBExist() {
		try {
			if (mConfig != null && mConfig.getPath() != null) {
				// Only checks existence, so a directory at this path also counts as existing.
				return new File(mConfig.getPath()).exists();
			}
		} catch (Exception e) {
			logErr(e);
		}
		return false;
	}

	/**
	 * 创建数据库文件
	 * 
	 * @return true:成功
	 */
	public boolean createDB() {
		if (mConfig == null || mConfig.getPath() == null) {
			logMsg("数据库路径为空");
			return false;
		}
		
		try {
			File dbFile = new File(mConfig.getPath());
			if (!dbFile.isDirectory()) {
				if (!dbFile.exists()) { // 文件不存在则判断并创建父目录->创建文件
					File parentDir = dbFile.getParentFile();
					if (!parentDir.exists()) {
						if (!parentDir.mkdirs()) {
							logMsg("创建数据库父路径失败");
							return false;
						}
					}
					if (!dbFile.createNewFile()) {
						logMsg("创建数据库文件失败");
						return false;
					}
				}
				// Opening the empty file lets SQLite initialise it. The handle is closed at once
				// so that later calls open their own.
				mDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				closeDB();
			} else {
				logMsg("数据库路径必须指定为非目录文件");
				return false;
			}
		} catch (Exception e) {
			logErr(e);
			return false;
		}
		return true;
	}

	@Override
	public SQLiteDatabase getDatabaseInstance() {
		return mDatabase;
	}

	@Override
	public boolean openDB() {
		try {
			mDatabase = SQLiteDatabase.openDatabase(mConfig.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			if (mDatabase != null && mDatabase.isOpen()) {
				return true;
			}
		} catch (Exception e) {
			logErr(e);
		}
		return false;
	}

	@Override
	public boolean closeDB() {
		try {
			// A handle that is already closed counts as success.
			if (!mDatabase.isOpen()) {
				return true;
			}

			mDatabase.close();
		} catch (Exception e) {
			logErr(e);
			return false;
		}
		return true;
	}

	@Override
	public int getVersion() {
		// Stays -1 when opening or reading fails, since the exception is logged and swallowed.
		int version = -1;
		try {
			if (mDatabase == null || !mDatabase.isOpen()) {
				openDB();
			}
			version = mDatabase.getVersion();
			closeDB();
		} catch (Exception e) {
			logErr(e);
		}
		return version;
	}

	@Override
	public void setVersion(int version) {
		try {
			// If the database cannot be opened, the version is left unchanged without any error.
			if (openDB()) {
				mDatabase.setVersion(version);
				closeDB();
			}
		} catch (Exception e) {
			logErr(e);
		}
	}

	@Override
	public CoreFuncReturn execSQL(String sql) {
		CoreFuncReturn cfr = new CoreFuncReturn();
		try {
			// 去除sql语句前部的空格
			while (sql.substring(0, 1).equals(" ")) {
				sql = sql.substring(1);
			}
			// The command is the text before the first space, in lower case: " SELECT * FROM t"
			// gives "select" and goes to rawQuery. A statement with no space makes indexOf return
			// -1, so substring throws and the exception is caught.
			String cmd = sql.substring(0, sql.indexOf(" ")).toLowerCase();
			if (cmd.contains("select")) {
				// The open cursor is returned as the result's tag, and the caller reads and owns
				// it, as getTablesAtVersion does.
				cfr.setValues(true, "数据查询完毕！", mDatabase.rawQuery(sql, null));
			} else {
				mDatabase.execSQL(sql);
				cfr.setValues(true, "操作完成！", null);
			}
		} catch (Exception e) {
			logErr(e);
		}
		return cfr;
	}

	@Override
	public CoreFuncReturn execSQL(String sql, Object[] args) {
		CoreFuncReturn cfr = new CoreFuncReturn();
		try {
			// 去除sql语句前部的空格
			while (sql.substring(0, 1).equals(" ")) {
				sql = sql.substring(1);
			}
			String cmd = sql.substring(0, sql.indexOf(" ")).toLowerCase();
			if (cmd.contains("select")) {
				cfr.setValues(true, "数据查询完毕！", mDatabase.rawQuery(sql, (String[]) args));
			} else {
				mDatabase.execSQL(sql, args);
				cfr.setValues(true, "操作完成！", null);
			}
		} catch (Exception e) {
			logErr(e);
		}
		return cfr;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IBaseDBModel[] getTables() {
		// A null table list from the config yields null instead of an empty array.
		Class<? extends IBaseDBModel>[] classes = mConfig.getTables();
		if (classes == null) {
			return null;
		}
		try {
			IBaseDBModel[] models = new IBaseDBModel[classes.length];
			int index = 0;
			for (Class<? extends IBaseDBModel> cls : classes) {// 遍历类对象
				// 构造方法
				Constructor<IBaseDBModel> ctor = (Constructor<IBaseDBModel>) cls.getDeclaredConstructors()[0];
				// 参数列表
				Class<?>[] parames = ctor.getParameterTypes();
				List<Object> paramValues = new ArrayList<Object>();
				for (Class<?> pcls : parames) {// 遍历参数列表
					// 如果是基本类型则获取对应的装箱类型然后实例化
					if (pcls.isPrimitive()) {
						// A one-element primitive array holds that type's default, so an int
						// parameter receives 0 and a boolean receives false. Reference parameters
						// receive null.
						paramValues.add(Array.get(Array.newInstance(pcls, 1), 0));
					}else{
						paramValues.add(null);
					}
				}
				// 构造实例
				if(paramValues.size()>0){
					models[index++] = ctor.newInstance(paramValues.toArray());
				}else{
					models[index++] = ctor.newInstance();
				}
			}
			return models;
		} catch (Exception e) {
			logErr(e);
			return null;
		}
	}

	@Override
	public IBaseDBModel[] getTablesAtVersion(int version) {
		if (!openDB()) {
			logMsg("获取数据表失败！(版本：" + version + ")数据库打开失败！");
			return null;
		}
		// Negative versions, including the -1 used for a fresh database, yield null.
		if (version < 0) {
			return null;//不允许获取版本号小于0的版本。
		}

		IBaseDBModel[] models = null;
		try {
			String sql = "SELECT * FROM " + new DatabaseVersionControl().getTableName() + " WHERE version = " + version;
			// execSQL reads mDatabase directly, so the handle must be open before the query.
			openDB();
			CoreFuncReturn cfr = execSQL(sql);
			if (!cfr.isOK) {
				return null;
			}
			Cursor cursor = (Cursor) cfr.tag;
			int count = cursor.getCount();
			models = new IBaseDBModel[count];
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				// A new object per row is required because each anonymous model captures its own
				// instance. Sharing one object would make every model report the last row.
				final DatabaseVersionControl versionControlModel = new DatabaseVersionControl();
				versionControlModel.setModelByCursor(cursor);
				
				models[i] = new IBaseDBModel() {
					@Override
					public String getTableName() {
						return versionControlModel.tableName;
					}
					@Override
					public String getPrimaryKey() {
						return versionControlModel.primaryKey;
					}
					@Override
					public Column[] getColumns() {
						return versionControlModel.columns;
					}
					@Override
					public int getTableVersion() {
						return versionControlModel.tableVersion;
					}
					@Override
					public boolean isSameTable(IBaseDBModel model) {
						// A model whose table name is null throws here, which counts as a
						// different table.
						try {
							return model.getTableName().equals(versionControlModel.tableName);
						} catch (Exception e) {
							return false;
						}
					}
					@Override
					public boolean isTableChange(IBaseDBModel model) {
						Column[] mc = model.getColumns();
						Column[] vdc = getColumns();
						// Returns true only when the counts are equal and every column of the
						// given model is found in this row's columns. Arrays.binarySearch finds
						// entries reliably only if vdc is sorted by Column's natural ordering.
						if(mc.length == vdc.length){
							for(Column mCol : mc){
								int idx = Arrays.binarySearch(vdc, mCol);
								if(idx<0)
									return false;
							}
							return true;
						}
						return false;
					}
					@Override
					public Object getColumnValue(String columnName) {
						// Rows rebuilt from version history carry no column values, so this always
						// returns null.
						return null;
					}
				};
			}
		} catch (Exception e) {
			logErr(e);
			return null;
		} finally {
			// Runs on every path after the query, so the returned models hold only values copied
			// from the cursor.
			closeDB();
		}
		return models;
	}

}
