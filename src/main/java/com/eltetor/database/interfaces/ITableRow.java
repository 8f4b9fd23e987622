/*
 * Adds row data to ITable: column values in column order, and loading from a Cursor.
 */
package com.eltetor.database.interfaces;

import android.database.Cursor;

/**
 * 数据表的一行：按列顺序的值，以及从游标读回
 */
public interface ITableRow extends ITable {

    Object[] getColumnValues();

    String[] getColumnValuesAsString();

    void setFromCursor(Cursor cursor);
}
