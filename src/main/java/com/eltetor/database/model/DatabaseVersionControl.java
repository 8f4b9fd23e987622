/*
 * Model for the VersionControl table, whose rows hold a version, a table name, a primary key,
 * columns and a table version, keyed by version plus tableName.
 */
package com.eltetor.database.model;

public class DatabaseVersionControl extends DBModel{
	public int version;
	public String tableName;
	public String primaryKey;
	public Column[] columns;
	public int tableVersion;

	@Override
	public String getPrimaryKey() {
		return "version,tableName";
	}

	@Override
	public String getTableName() {
		return "VersionControl";
	}
	
}
