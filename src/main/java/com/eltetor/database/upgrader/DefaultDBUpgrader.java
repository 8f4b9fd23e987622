/*
 * Brings a database schema up to date. With no previous version every table is created; when the
 * version increases, each current table model is matched against the models of the stored version.
 * Unmatched tables are created and passed to onNewTable, and matched tables that report a change
 * go to updateTable. Every table is created through generalTableCreativeString and execSQL.
 */
package com.eltetor.database.upgrader;

import com.eltetor.core.BaseObject;
import com.eltetor.database.manager.IDBManager;
import com.eltetor.database.model.Column;
import com.eltetor.database.model.IBaseDBModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DefaultDBUpgrader extends BaseObject implements IUpgrader {

    @Override
    public void onUpgrade(IDBManager dbManager, int oldVersion, int curVersion) {
        if (dbManager == null) {
            return;
        }
        if (oldVersion == -1) {
            createTables(dbManager);
        } else if (curVersion > oldVersion) {
            update(dbManager);
        }
    }

    
    public void createTable(IDBManager dbManager, IBaseDBModel table) {
        // generalTableCreativeString returns null for a table with no name or when building fails,
        // and execSQL receives that result unchanged.
        dbManager.execSQL(generalTableCreativeString(table));
    }

    
    public void createTables(IDBManager dbManager) {
        IBaseDBModel[] dbTables = dbManager.getTables();
        for (IBaseDBModel table : dbTables) {
            createTable(dbManager, table);
        }
    }

    
    public void update(IDBManager dbManager) {
        // The old models come from dbManager.getVersion(), not from the oldVersion argument.
        IBaseDBModel[] oldTables = dbManager.getTablesAtVersion(dbManager.getVersion());
        for (IBaseDBModel newTable : dbManager.getTables()) {
            boolean isNewTable = true;
            for(IBaseDBModel oldTable:oldTables){
            	// Any match clears isNewTable; only a changed match is passed to updateTable.
            	if(newTable.isSameTable(oldTable)){
            		isNewTable = false;
            		if(newTable.isTableChange(oldTable)){
            			updateTable(oldTable,newTable);
            		}
            		break;
            	}
            }
            // tables without a counterpart are created if they do not exist yet
            if(isNewTable){
            	createTable(dbManager, newTable);
            	onNewTable(newTable);
            }
        }
        
    }
    
    // sorts the columns into kept, added and removed ones
    public void updateTable(IBaseDBModel oldTable, IBaseDBModel newTable){
    	// Columns are matched by Column.equals through List.contains. For example, old a,b,c and
    	// new a,c,d give kept a,c and added d; since 2 is less than 3, the second scan finds b as
    	// removed.
    	List<Column> localColumns = Arrays.asList(oldTable.getColumns());
		List<Column> newColumns = Arrays.asList(newTable.getColumns());
		List<Column> addColumns = new ArrayList<Column>();
		List<Column> deleteColumns = new ArrayList<Column>();
		List<Column> updateColumns= new ArrayList<Column>();
		for(Column column:newColumns){
			if(localColumns.contains(column)){
				updateColumns.add(column);
			}else{
				addColumns.add(column);
			}
		}
		if(updateColumns.size() < localColumns.size()){
			for(Column column:localColumns){
				if(!updateColumns.contains(column)){
					deleteColumns.add(column);
				}
			}
		}
    }
    public String generalTableCreativeString(IBaseDBModel table) {
        String sqlString = null;
        try {
            String tableName = table.getTableName();
            if (tableName == null) {
                return null;
            }
            StringBuilder creationSql = new StringBuilder();
            // Every table gets an autoincrement ID primary key ahead of its model columns, and IF
            // NOT EXISTS turns creating an existing table into a no-op. Each column then adds its
            // name and its getSqlTypeString text, giving ", name TEXT" when that text is TEXT.
            creationSql.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
            .append(" ( ").append("ID integer  NOT NULL  PRIMARY KEY AUTOINCREMENT DEFAULT 0");
            for (Column column : table.getColumns()) {
                creationSql.append(", ").append(column.columnName).append(" ").append(column.getSqlTypeString());
            }
            creationSql.append(" )");
            sqlString = creationSql.toString();
        } catch (Exception e) {
            logErr(e);
        }
        return sqlString;
    }
    

}
