/*
 * Contract for a table: its name plus its column definitions.
 */
package com.eltetor.database.interfaces;

import com.eltetor.database.base.Column;

/**
 * 数据表：表名和列
 */
public interface ITable {

    String getTableName();

    Column[] getColumns();
}
