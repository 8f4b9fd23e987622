/*
 * Callbacks for schema changes: one version step from oldVersion to curVersion, and each newly
 * created table.
 */
package com.eltetor.database.upgrader;

import com.eltetor.database.manager.IDBManager;
import com.eltetor.database.model.IBaseDBModel;

/**
 * 数据库升级
 */
public interface IUpgrader {

    void onUpgrade(IDBManager dbManager, int oldVersion, int curVersion);

    /** 新建表后调用 */
    void onNewTable(IBaseDBModel newTable);
}
