package com.eltetor.database.base;

import java.util.Date;

/**
 * Table Column
 * 
 */
public class Column {
	private String columnName;
	private Class<?> columnType;
	private boolean isPrimaryKey = false;
	private Object value;
	private String columnDBType;

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName
	 *            the columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the columnType
	 */
	public Class<?> getColumnType() {
		return columnType;
	}

	/**
	 * @param columnType
	 *            the columnType to set
	 */
	public void setColumnType(Class<?> columnType) {
		this.columnType = columnType;
		// The database type is recomputed on every type change, so a value from setColumnDBType
		// lasts only until the next setColumnType.
		this.columnDBType = this.getDBType();
	}

	/**
	 * @return the isPrimaryKey
	 */
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	/**
	 * @param isPrimaryKey
	 *            the isPrimaryKey to set
	 */
	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	/**
	 * @return the columnDBType
	 */
	public String getColumnDBType() {
		return columnDBType;
	}

	/**
	 * @param columnDBType
	 *            the columnDBType to set
	 */
	public void setColumnDBType(String columnDBType) {
		this.columnDBType = columnDBType;
	}

	/**
	 * Maps the Java field type to a SQLite type name. Every type not listed, including Map, List
	 * and row objects, becomes BLOB. columnType must be set before calling this.
	 */
	public String getDBType() {
		if (this.columnType.equals(int.class)
				|| this.columnType.equals(Integer.class)
				|| this.columnType.equals(long.class)
				|| this.columnType.equals(Long.class)) {

			return "INTEGER";

		} else if (this.columnType.equals(String.class)) {

			return "TEXT";

		} else if (this.columnType.equals(Date.class)) {

			return "DATETIME";

		} else if (this.columnType.equals(boolean.class)
				|| this.columnType.equals(Boolean.class)) {

			return "BOOLEAN";

		} else if (this.columnType.equals(double.class)
				|| this.columnType.equals(Double.class)
				|| this.columnType.equals(float.class)
				|| this.columnType.equals(Float.class)) {

			return "NUMERIC";

		}
		return "BLOB";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {

		if (o instanceof Column) {

			// Columns are equal when their names match, whatever their type or key flag.
			return ((Column) o).columnName.equals(this.columnName);
		}

		return false;
	}

}
