/*
 * Builds SQL text for one model entry: an insert or an update with one ? placeholder per column, a
 * delete restricted by the entry's key columns, or a delete of every row. For update and delete,
 * the WHERE clause reads each key column's value from the entry and writes it into the text, while
 * column values are left as placeholders for the caller to bind. A null table name, an unknown
 * operation code or any exception while building gives null, and the exception is logged.
 */
package com.eltetor.database.util;

import com.eltetor.core.BaseObject;
import com.eltetor.database.model.Column;
import com.eltetor.database.model.IBaseDBModel;

import java.util.ArrayList;
import java.util.List;

public class DBSaver extends BaseObject{
	/**
	 * Operation codes for getSQL; any other value reaches the default case and yields null.
	 */
	private final int OP_INSERT = 1;
	private final int OP_UPDATE = 2;
	private final int OP_DELETE = 3;
	private final int OP_TRUNCATE = 4;
	private String getSQL(int type,IBaseDBModel entry){
		String sql = null;
		try{
			String tableName = entry.getTableName();
			if(tableName == null)
				return null;
			switch(type){
				case OP_INSERT:
					StringBuilder insertSql = new StringBuilder();
					// Columns and placeholders both follow getColumns order, e.g. columns a,b on
					// table t give INSERT INTO t(a,b) VALUES (?,?).
					insertSql.append("INSERT INTO ").append(tableName).append("(");
					Column[] insertColumnModels = entry.getColumns();
					String[]  columns = new String[insertColumnModels.length];
					for(int i = 0; i < insertColumnModels.length; i++){
						columns[i] = insertColumnModels[i].columnName;
					}
					for(int i = 0, size = columns.length; i < size; i++){
						if(i != 0){
							insertSql.append(",");
						}
						insertSql.append(columns[i]);
					}
					insertSql.append(") ").append("VALUES (");
					for(int i = 0, size = columns.length; i < size; i++){
						if(i != 0){
							insertSql.append(",");
						}
						insertSql.append("?");
					}
					sql = insertSql.append(")").toString();
					break;
				case OP_UPDATE:
					StringBuilder updateSql = new StringBuilder();
					updateSql.append("UPDATE ").append(tableName).append(" ")
					   .append("SET ");
					Column[] updateColumnModels = entry.getColumns();
					String[] updateColumns = new String[updateColumnModels.length];
					for(int i = 0; i < updateColumnModels.length; i++){
						updateColumns[i] = updateColumnModels[i].columnName;
					}
					for(int i = 0, size = updateColumns.length; i < size; i++){
						if(i != 0){
							updateSql.append(", ");
						}
						// The SET placeholders come in column order, so bound values must follow
						// that order; columns a,b give SET a=?, b=?.
						updateSql.append(updateColumns[i]).append("=").append("?");
					}
					updateSql.append(" WHERE ");
					// A null key makes indexOf throw, which the catch turns into a null result.
					// The key is split at commas, so "id,type" gives the names id and type.
					// Splitting stops at a comma in first position, which leaves the rest as one
					// name.
					String condition1 = entry.getPrimaryKey();
					List<String> names1 = new ArrayList<String>();
					List<Object> values1 = new ArrayList<Object>();
					int pos1 = condition1.indexOf(",");
					while(pos1 > 0){
						names1.add(condition1.substring(0, pos1));
						condition1 = condition1.substring(pos1 + 1);
						pos1 = condition1.indexOf(",");
					}
					names1.add(condition1);
					for(int j = 0; j < names1.size(); j++){
						Object value = entry.getColumnValue(names1.get(j));
						// A missing key value becomes the string "-1", so it is compared as
						// text, not as a number.
						if(value == null){
							value = "-1";
						}
						values1.add(value);
					}
					
					for(int j = 0; j < names1.size(); j++){
						if(j > 0){
							updateSql.append(" AND ");
						}
						// Only String values are quoted, with single quotes doubled; others are
						// appended as text. Key "a,b" with a=5 and b="x'y" gives "a == 5 AND b
						// = 'x''y'".
						if(values1.get(j).getClass().equals(String.class)){
							updateSql.append(names1.get(j)).append(" = '").append(((String)values1.get(j)).replace("'", "''")).append("'");
						}else{
							updateSql.append(names1.get(j)).append(" == ").append(values1.get(j));
						}
						
					}
					sql = updateSql.toString();
					break;
				case OP_DELETE:
					StringBuilder deleteSql = new StringBuilder();
					deleteSql.append("DELETE FROM ").append(tableName).append(" ")
							  .append("WHERE ");
					// Key parsing, the "-1" value for a missing key and the quoting of strings
					// work as in the update branch.
					String condition = entry.getPrimaryKey();
					List<String> names = new ArrayList<String>();
					List<Object> values = new ArrayList<Object>();
					int pos = condition.indexOf(",");
					while(pos > 0){
						names.add(condition.substring(0, pos));
						condition = condition.substring(pos + 1);
						pos = condition.indexOf(",");
					}
					names.add(condition);
					for(int j = 0; j < names.size(); j++){
						Object value = entry.getColumnValue(names.get(j));
						if(value == null){
							value = "-1";
						}
						values.add(value);
					}
					
					for(int j = 0; j < names.size(); j++){
						if(j > 0){
							deleteSql.append(" AND ");
						}
						if(values.get(j).getClass().equals(String.class)){
							deleteSql.append(names.get(j)).append(" = '").append(((String)values.get(j)).replace("'", "''")).append("'");
						}else{
							// Non-string values are joined with = here but with == in the update
							// branch; key id with value 7 gives DELETE FROM t WHERE id = 7.
							deleteSql.append(names.get(j)).append(" = ").append(values.get(j));
						}
						
					}
							
					sql = deleteSql.toString();
					break;
				case OP_TRUNCATE:
					// There is no WHERE clause, so every row of the table is removed.
					sql = "DELETE FROM " + tableName;
					break;
				default:
					break;
			}
		}catch(Exception e){
			logErr(e);
		}
		return sql;
	}
}
