/*
 * Contract for a model that maps to a table: its name, primary key, columns, per-column values,
 * table comparisons and version.
 */
package com.eltetor.database.model;

public interface IBaseDBModel {
    /**
     * Separates the column names of a multi-column primary key, as in "version,tableName".
     */
    public static final String KEY_GAP = ",";
    /**
     * 返回对应表的名字
     */
    public abstract String getTableName();

    public abstract String getPrimaryKey();

    public abstract Column[] getColumns();

    public abstract Object getColumnValue(String key);

    public abstract boolean isSameTable(IBaseDBModel model);

    public abstract boolean isTableChange(IBaseDBModel model);
    
    public abstract int getTableVersion();

}
