/*
 * Describes one database column as an integer type code plus a name, and translates between Java
 * field classes, those codes and SQL type names. The Class constructor maps a field type to a code
 * through getColumnType, and getSqlTypeString and getClassByColumnType map that code back out.
 * equals compares both name and code, which is how DBModel.isTableChange decides whether two
 * column sets match.
 */
package com.eltetor.database.model;

import com.eltetor.core.BaseModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *
 * 数据库列
 */
public class Column extends BaseModel {
	/**
	 * 列类型
	 */
	public int columnType;
	/**
	 * 列名
	 */
	public String columnName;

	/**
	 * Leaves columnType at 0, which is the code of Type.INTEGER, and columnName at null.
	 */
	public Column(){

	}

	public Column(int type, String columnName) {
		columnType = type;
		this.columnName = columnName;
	}

	/**
	 * Derives the code from the field's Java type, so a String field named "title" becomes a TEXT
	 * column "title".
	 */
	public Column(Class<?> clazz, String columnName) {
		columnType = getColumnType(clazz);
		this.columnName = columnName;
	}

	@Override
	public boolean equals(Object o) {
		boolean r = false;
		// Requires the same name, compared case-sensitively, and the same code, so
		// Column(String.class, "name") equals Column(Type.TEXT, "name").
		if (o != null && o instanceof Column) {
			Column column = (Column) o;
			r = column.columnName.equals(this.columnName)
					&& this.columnType == column.columnType;
		}
		return r;
	}

	/**
	 * 根据类类型转化为列类型
	 */
	private int getColumnType(Class<?> clazz) {
		int type = Type.UNKNOW;
		// Checks run in this order, and any class that no branch matches yields UNKNOW. Subclasses
		// and implementations count for BaseModel, List and Map, so an ArrayList field maps to
		// BLOB.
		if (clazz.equals(String.class))
			type = Type.TEXT;
		else if (clazz.equals(int.class) || clazz.equals(Integer.class))
			type = Type.INTEGER;
		else if (clazz.equals(double.class) || clazz.equals(Double.class))
			type = Type.DOUBLE;
		else if (clazz.equals(Date.class))
			type = Type.DATETIME;
		else if (BaseModel.class.isAssignableFrom(clazz)
				|| List.class.isAssignableFrom(clazz)
				|| Map.class.isAssignableFrom(clazz)) {
			type = Type.BLOB;
		} else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class))
			type = Type.BOOLEAN;
		else if (clazz.equals(long.class) || clazz.equals(Long.class))
			type = Type.LONG;
		else if (clazz.equals(float.class) || clazz.equals(Float.class))
			type = Type.FLOAT;
		return type;
	}

	/**
	 * 数据库列类型
	 */
	public String getSqlTypeString() {
		// TEXT keeps this default, as does any code without a case below, such as UNKNOW (-1) or
		// DECIMAL.
		String type = "text";
		switch (columnType) {
		case Type.TEXT:
			break;
		case Type.INTEGER:
			type = "integer";
			break;
		case Type.BOOLEAN:
			type = "boolean";
			break;
		case Type.DOUBLE:
			type = "decimal";
			break;
		case Type.FLOAT:
			type = "float";
			break;
		case Type.DATETIME:
			type = "datetime";
			break;
		case Type.LONG:
			type = "long";
			break;
		case Type.BLOB:
			type = "blob";
			break;
		}
		return type;
	}

	/**
	 * 根据数据库类型转换类类型
	 */
	public Class<?> getClassByColumnType() {
		// Codes without a case, such as BLOB or UNKNOW, yield Object.class. Numeric and boolean
		// codes yield primitive classes, not wrappers.
		Class<?> clazz = Object.class;
		switch (columnType) {
		case Type.TEXT:
			clazz = String.class;
			break;
		case Type.INTEGER:
			clazz = int.class;
			break;
		case Type.BOOLEAN:
			clazz = boolean.class;
			break;
		case Type.DOUBLE:
			clazz = double.class;
			break;
		case Type.FLOAT:
			clazz = float.class;
			break;
		case Type.DATETIME:
			clazz = Date.class;
			break;
		case Type.LONG:
			clazz = long.class;
			break;
		}
		return clazz;
	}

	/**
	 * 列类型
	 *
	 */
	public static class Type {
		/**
		 * These values are what columnType holds; getColumnType never produces DECIMAL.
		 */
		public static final int TEXT = 2;
		public static final int INTEGER = 0;
		public static final int LONG = 1;
		public static final int BOOLEAN = 3;
		public static final int DOUBLE = 4;
		public static final int FLOAT = 5;
		public static final int DATETIME = 6;
		public static final int DECIMAL = 7;
		public static final int BLOB = 8;
		public static final int UNKNOW = -1;
	}

}
