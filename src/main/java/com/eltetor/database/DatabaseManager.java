/*
 * Turns table-row objects and table classes into SQLite statements and runs them through an
 * IDatabase, returning booleans, row counts, lists of rows or raw cursors. Table name and column
 * list come from ITable or ITableRow instances; when only a class is given, a temporary instance
 * is created by reflection just to read them. Most single-row writes and batches use ?
 * placeholders bound to the row's values, while generalSql and insertOrUpdate(row) write the
 * values into the SQL text. Primary-key columns, read from public fields named like the columns,
 * form the WHERE clause for row-based update, delete and existence checks. Logging for the
 * overloads without a log flag follows the isShowLog setting as it stands at call time.
 */
package com.eltetor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eltetor.core.BaseObject;
import com.eltetor.database.base.Column;
import com.eltetor.database.base.Condition;
import com.eltetor.database.base.NameValueColumn;
import com.eltetor.database.interfaces.IDatabase;
import com.eltetor.database.interfaces.ITable;
import com.eltetor.database.interfaces.ITableRow;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Uses logMsg and logErr, which are not declared in this class, for all SQL logging and most error
 * reporting; one instance wraps one IDatabase for its lifetime.
 */
public class DatabaseManager extends BaseObject {

    /**
     * Marker for the int statement-type parameters below; with SOURCE retention it is dropped at
     * compile time and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SQLType {

    }

    /**
     * Statement kinds matched by the switches in generalSqlFormat and generalSql;
     * SQL_INSERT_OR_UPDATE is written as SQLite REPLACE INTO, which removes a stored row that
     * clashes on a unique or primary key and inserts the new one.
     */
    public static final int SQL_INSERT = 0;
    public static final int SQL_DELETE = 1;
    public static final int SQL_UPDATE = 2;
    public static final int SQL_QUERY = 3;
    public static final int SQL_INSERT_OR_UPDATE = 4;

    /**
     * 是否打印sql日志
     */
    private boolean isShowLog = true;

    /**
     * 数据库操作对象
     */
    private IDatabase mDatabase;

    /**
     * 数据库管理构造器
     *
     * @param database
     */
    public DatabaseManager(IDatabase database) {
        // Stored as given, with no null check; every statement this class runs goes through it.
        mDatabase = database;
    }

    /**
     * 根据指定条件生成一般性的sql语句
     *
     * @param type      SQL语句的类型
     *                  <lu>
     *                  <li>{@link DatabaseManager#SQL_INSERT}</li>
     *                  <li>{@link DatabaseManager#SQL_DELETE}</li>
     *                  <li>{@link DatabaseManager#SQL_UPDATE}</li>
     *                  <li>{@link DatabaseManager#SQL_QUERY}</li>
     *                  <li>{@link DatabaseManager#SQL_INSERT_OR_UPDATE}</li>
     *                  </lu>
     *                  之一
     * @param clazz     {@link ITable的子类class}
     * @param condition SQL匹配条件，可为null
     * @return 一般SQL语句，含有站位符的SQL语句
     */
    public static String generalSqlFormat(@SQLType int type, Class<? extends ITable> clazz, Condition condition) {
        // A null class gives null instead of SQL, as does any exception thrown while creating the
        // instance below.
        if (clazz == null) {
            return null;
        }

        try {
            String sql = null;
            // The instance is used only to read table name and columns, so clazz needs an
            // accessible no-arg constructor; otherwise the exception is printed and null returned.
            ITable table = clazz.newInstance();
            String tableName = table.getTableName();
            Column[] columns = table.getColumns();
            // A type other than the five constants matches no case and leaves sql null. Example
            // for table user with columns id,name: UPDATE gives UPDATE user SET id=?,name=? and
            // INSERT gives INSERT INTO user(id,name) VALUES(?,?).
            switch (type) {
                case SQL_DELETE:
                    // With no condition the DELETE has no WHERE clause and removes every row of
                    // the table; the same holds for UPDATE and SELECT below.
                    if (condition == null) {
                        sql = String.format("DELETE FROM %s", tableName);
                    } else {
                        sql = String.format("DELETE FROM %s WHERE %s", tableName, condition.getConditionString());
                    }
                    break;
                case SQL_UPDATE:
                    // Every column goes into the SET list, key columns included, so the caller
                    // binds one value per column in getColumns order.
                    StringBuilder columnBuilder = new StringBuilder();
                    for (int i = 0; i < columns.length; ++i) {
                        if (i > 0) {
                            columnBuilder.append(",");
                        }
                        Column column = columns[i];
                        columnBuilder.append(String.format("%s=?", column.getColumnName()));
                    }

                    //UPDATE table SET column1=?,column2=?...
                    if (condition == null) {
                        sql = String.format("UPDATE %s SET %s", tableName, columnBuilder.toString());
                    } else {
                        sql = String.format("UPDATE %s SET %s WHERE %s", tableName, columnBuilder.toString(), condition.getConditionString());
                    }

                    break;
                case SQL_QUERY:
                    //SELECT * FROM table WHERE ...
                    if (condition == null) {
                        sql = String.format("SELECT * FROM %s", tableName);
                    } else {
                        sql = String.format("SELECT * FROM %s WHERE %s", tableName, condition.getConditionString());
                    }
                    break;
                case SQL_INSERT:
                case SQL_INSERT_OR_UPDATE:
                    StringBuilder columnNameBuilder = new StringBuilder();  //要插入的列名
                    StringBuilder columnValueBuilder = new StringBuilder(); //要插入的值

                    // One ? per column, so the bind array must have columns.length entries in the
                    // same order as the column names.
                    for (int i = 0; i < columns.length; ++i) {
                        if (i > 0) {
                            columnNameBuilder.append(",");
                            columnValueBuilder.append(",");
                        }
                        Column column = columns[i];
                        String columnName = column.getColumnName();
                        columnNameBuilder.append(columnName);
                        columnValueBuilder.append("?");
                    }

                    //INSERT/REPLACE INTO table(column1,column2...) VALUES(value1,value2...)
                    sql = String.format("%s INTO %s(%s) VALUES(%s)", type == SQL_INSERT ? "INSERT" : "REPLACE",
                            tableName, columnNameBuilder.toString(), columnValueBuilder.toString());
                    break;
            }

            return sql;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 生成sql语句，支持查询，插入，删除，更新操作
     *
     * @param type     SQL语句的类型
     *                 <lu>
     *                 <li>{@link DatabaseManager#SQL_INSERT}</li>
     *                 <li>{@link DatabaseManager#SQL_DELETE}</li>
     *                 <li>{@link DatabaseManager#SQL_UPDATE}</li>
     *                 <li>{@link DatabaseManager#SQL_QUERY}</li>
     *                 <li>{@link DatabaseManager#SQL_INSERT_OR_UPDATE}</li>
     *                 </lu>
     *                 之一
     * @param tableRow {@link ITableRow}子类的实例
     * @return 符合参数说明的sql语句
     */
    public static String generalSql(@SQLType int type, ITableRow tableRow) {
        // Unlike generalSqlFormat, the values are written into the statement text, so the result
        // runs without bind values.
        if (tableRow == null) {
            return null;
        }

        String sql = null;
        try {
            String tableName = tableRow.getTableName();
            Column[] columns = tableRow.getColumns();
            Object[] columnValues = tableRow.getColumnValues();
            switch (type) {
                case SQL_DELETE:
                    // The WHERE clause comes from the row's readable primary-key fields; if none
                    // can be read, the statement covers the whole table.
                    Condition condition = getPrimaryKeyCondition(tableRow);
                    if (condition == null) {
                        sql = String.format("DELETE FROM %s", tableName);
                    } else {
                        sql = String.format("DELETE FROM %s WHERE %s", tableName, condition.getConditionString());
                    }
                    break;
                case SQL_UPDATE:
                    StringBuilder updateSetBuilder = new StringBuilder();
                    for (int i = 0; i < columns.length; ++i) {
                        if (i > 0) {
                            updateSetBuilder.append(",");
                        }
                        Column column = columns[i];
                        Object columnValueObj = columnValues[i];
                        // Only String values are quoted, with each ' doubled: O'Neil becomes
                        // name='O''Neil'. Other values go through String.valueOf, so 30 becomes
                        // age=30 and a null value becomes age=null.
                        if ((columnValueObj instanceof String)) {
                            //单引号需转义
                            updateSetBuilder.append(String.format("%s='%s'", column.getColumnName(), String.valueOf(columnValueObj).replace("'", "''")));
                        } else {
                            updateSetBuilder.append(String.format("%s=%s", column.getColumnName(), String.valueOf(columnValueObj)));
                        }
                    }

                    //UPDATE table SET column1=value1, column2=value2...WHERE ...
                    Condition updateCondition = getPrimaryKeyCondition(tableRow);
                    if (updateCondition == null) {
                        sql = String.format("UPDATE %s SET %s", tableName, updateSetBuilder.toString());
                    } else {
                        sql = String.format("UPDATE %s SET %s WHERE %s", tableName, updateSetBuilder.toString(), updateCondition.getConditionString());
                    }

                    break;
                case SQL_QUERY:
                    //SELECT * FROM table WHERE ...
                    Condition queryCondition = getPrimaryKeyCondition(tableRow);
                    if (queryCondition == null) {
                        sql = String.format("SELECT * FROM %s", tableName);
                    } else {
                        sql = String.format("SELECT * FROM %s WHERE %s", tableName, queryCondition.getConditionString());
                    }
                    break;
                case SQL_INSERT:
                case SQL_INSERT_OR_UPDATE:
                    StringBuilder columnNameBuilder = new StringBuilder();      //要插入的列名
                    StringBuilder columnValueBuilder = new StringBuilder();     //要插入的值
                    for (int i = 0; i < columns.length; ++i) {
                        if (i > 0) {
                            columnNameBuilder.append(",");
                            columnValueBuilder.append(",");
                        }
                        columnNameBuilder.append(columns[i].getColumnName());
                        // columnValues is indexed by column position, so it must have an entry for
                        // every column; a shorter array throws, and the catch turns that into a
                        // null result.
                        Object columnValueObj = columnValues[i];
                        if ((columnValueObj instanceof String)) {
                            //字符串类型，需要加''来区分，单引号需转义
                            columnValueBuilder.append(String.format("'%s'", String.valueOf(columnValueObj).replace("'", "''")));
                        } else {
                            columnValueBuilder.append(String.valueOf(columnValueObj));
                        }
                    }

                    //INSERT/REPLACE INTO table(column1,column2...) VALUES(value1,value2...)
                    sql = String.format("%s INTO %s(%s) VALUES(%s)", type == SQL_INSERT ? "INSERT" : "REPLACE",
                            tableName, columnNameBuilder.toString(), columnValueBuilder.toString());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Errors are only printed; sql is then still null unless it was already built, so
            // callers must check for null.
            e.printStackTrace();
        }

        return sql;
    }

    /**
     * 执行数据解修改语句
     *
     * @param sql 要执行的sql语句
     * @return sql执行是否成功
     */
    public boolean execute(String sql) {
        return execute(sql, null);
    }

    /**
     * 执行数据解修改语句
     *
     * @param sql        要执行的sql语句
     * @param bindValues 要绑定的值
     * @return sql执行是否成功
     */
    public boolean execute(String sql, Object[] bindValues) {
        // Forwards unchanged to the IDatabase; no logging happens here, whatever isShowLog is set
        // to.
        return mDatabase.execute(sql, bindValues);
    }

    /**
     * 执行事务操作
     *
     * @param list 事务集合
     */
    public void executeTransaction(List<String> list) {
        // Each string is a whole statement; nothing is returned, so a failed transaction is not
        // reported through this method.
        mDatabase.executeTransaction(list);
    }

    /**
     * 执行事务操作
     *
     * @param prepareSql 预占位的sql语句
     * @param values     预占位sql语句对应的值
     */
    public void executeTransaction(String prepareSql, List<String[]> values) {
        // One prepared statement run once per String[] of bind values; the batch insert, replace
        // and update methods below use this form through mDatabase.
        mDatabase.executeTransaction(prepareSql, values);
    }

    /**
     * 异步执行事务操作
     *
     * @param list     执行队列
     * @param listener 执行结果回调
     */
    public void executeTransactionAsync(List<String> list, IDatabase.OnExecuteResultListener listener) {
        // Nothing is returned, so the outcome is only available through the listener.
        mDatabase.executeTransactionAsync(list, listener);
    }

    /**
     * 异步执行事务操作
     *
     * @param prepareSql 预占位的sql语句
     * @param values     预占位sql语句对应的值
     * @param listener   执行结果回调
     */
    public void executeTransactionAsync(String prepareSql, List<String[]> values, IDatabase.OnExecuteResultListener listener) {
        // Same as the list form but with one prepared statement and a String[] of bind values per
        // run; the outcome again arrives only through the listener.
        mDatabase.executeTransactionAsync(prepareSql, values, listener);
    }

    /**
     * 执行sql查询语句
     *
     * @param sql 要执行的sql语句
     * @return 查询结果
     */
    public Cursor query(String sql) {
        return query(sql, null);
    }

    /**
     * 执行sql查询语句
     *
     * @param sql         要执行的sql语句
     * @param selectionArgs
     * @return 查询结果
     */
    public Cursor query(String sql, String[] selectionArgs) {
        // Reads the isShowLog field at call time, so a later isShowLog(false) affects this
        // overload.
        return query(sql, selectionArgs, isShowLog);
    }

    /**
     * 执行sql查询语句
     *
     * @param sql          要执行的sql语句
     * @param selectionArgs
     * @param isShowLog    是否打印sql日志
     * @return 查询结果
     */
    public Cursor query(String sql, String[] selectionArgs, boolean isShowLog) {
        // The log line carries the current thread id, sql and args, so statements from different
        // threads can be told apart.
        if (isShowLog) {
            logMsg(String.format("当前线程id:%d\n执行查询:\n%s\n参数:\n%s",
                    Thread.currentThread().getId(), sql, Arrays.toString(selectionArgs)));
        }

        // The cursor is returned open and closing it is the caller's job, unlike query(Class,
        // Condition), which closes its own cursor.
        Cursor cursor = mDatabase.query(sql, selectionArgs);
        return cursor;
    }

    /**
     * 执行查询语句并将查询结果转化成为数据实体类
     *
     * @param clazz     要转化的类型
     *                  <li>必须是{@link ITable}的子类
     * @param condition 查询条件，可为null
     *                  <li>此参数为null时，查询{@link ITable的子类}所对应的所有数据
     * @param <T>
     * @return <clazz>集合/<li>null
     * <li>类型不正确，clazz为null</li>
     * <li>查询结果为空,Cursor返回为null</li>
     * <li>查询结果不为空，但是结果条数为0</li>
     * </clazz>
     */
    public <T extends ITableRow> List<T> query(Class<T> clazz, Condition condition) {
        return query(clazz, condition, isShowLog);
    }

    /**
     * 执行查询语句并将查询结果转化成为数据实体类
     *
     * @param clazz     要转化的类型
     *                  <li>必须是{@link ITable}的子类
     * @param condition 查询条件，可为null
     *                  <li>此参数为null时，查询{@link ITable的子类}所对应的所有数据
     * @param isShowLog 是否打印sql日志
     * @param <T>
     * @return <clazz>集合/<li>null
     * <li>类型不正确，clazz为null</li>
     * <li>查询结果为空,Cursor返回为null</li>
     * <li>查询结果不为空，但是结果条数为0</li>
     * </clazz>
     */
    public <T extends ITableRow> List<T> query(Class<T> clazz, Condition condition, boolean isShowLog) {
        // Builds SELECT * for the class's table, runs it without bind values, and maps each result
        // row to a fresh T.
        try {
            String tableName = clazz.newInstance().getTableName();
            String sql = null;
            if (condition == null) {
                sql = String.format("SELECT * FROM %s", tableName);
            } else {
                sql = String.format("SELECT * FROM %s WHERE %s", tableName, condition.getConditionString());
            }

            if (isShowLog) {
                logMsg(String.format("当前线程id:%d\n执行查询:\n%s",
                        Thread.currentThread().getId(), sql));
            }

            Cursor cursor = mDatabase.query(sql);
            if (cursor == null) {
                return null;
            }

            // Zero rows returns null, not an empty list; isExist relies on null to report a count
            // of 0.
            int count = cursor.getCount();
            if (count == 0) {
                cursor.close();
                return null;
            } else {
                List<T> list = new ArrayList<>();

                try {
                    // Count is above zero here, so moveToFirst lands on a row and the do-while
                    // maps it before advancing with moveToNext.
                    cursor.moveToFirst();
                    do {
                        // A new instance per row, so T needs an accessible no-arg constructor;
                        // setFromCursor reads from the cursor's current position.
                        T t = clazz.newInstance();
                        t.setFromCursor(cursor);
                        list.add(t);
                    } while (cursor.moveToNext());
                } finally {
                    // The finally closes the cursor even when mapping a row throws; that exception
                    // then reaches the outer catch and the method returns null, dropping rows
                    // already built.
                    cursor.close();
                }

                return list;
            }
        } catch (Exception e) {
            // Any failure, including instantiating clazz, is logged through logErr and ends in a
            // null result.
            logErr(e);
        }

        return null;
    }

    /**
     * 向数据库插入指定数据
     *
     * @param tableRow 要插入的数据，实体数据，继承{@link ITableRow}
     * @return 插入结果
     * <li>true: 成功</li>
     * <li>false:失败</li>
     */
    public boolean insert(ITableRow tableRow) {
        return insert(tableRow, isShowLog);
    }

    /**
     * 向数据库插入指定数据
     *
     * @param tableRow  要插入的数据，实体数据，继承{@link ITableRow}
     * @param isShowLog 是否显示sql日志
     * @return 插入结果
     * <li>true: 成功</li>
     * <li>false:失败</li>
     */
    public boolean insert(ITableRow tableRow, boolean isShowLog) {
        if (tableRow == null) {
            return false;
        }

        // Builds INSERT INTO table(c1,c2) VALUES(?,?) and binds getColumnValues, so the values
        // array must follow getColumns order.
        try {
            String sql = null;
            String tableName = tableRow.getTableName();
            Column[] columns = tableRow.getColumns();
            StringBuilder columnBuilder = new StringBuilder();
            StringBuilder columnValueBuilder = new StringBuilder();
            for (int i = 0; i < columns.length; ++i) {
                if (i > 0) {
                    columnBuilder.append(",");
                    columnValueBuilder.append(",");
                }
                Column column = columns[i];
                columnBuilder.append(column.getColumnName());
                columnValueBuilder.append("?");
            }

            sql = String.format("INSERT INTO %s(%s) VALUES(%s)",
                    tableName, columnBuilder.toString(), columnValueBuilder.toString());

            if (isShowLog) {
                logMsg(String.format("当前线程id:%d\n执行插入:\n%s",
                        Thread.currentThread().getId(), sql));
            }

            // Values are bound as objects rather than written into the text, so a value such as
            // O'Neil needs no quote escaping on this path.
            Object[] columnValues = tableRow.getColumnValues();
            return mDatabase.execute(sql, columnValues);
        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    /**
     * 在一个事务中批量插入数据
     *
     * @param tableRows 要插入的数据，同一类型的{@link ITableRow}
     * @return 是否成功
     */
    public boolean insert(ITableRow[] tableRows) {
        // A null or empty array returns false and no statement is run.
        if (tableRows == null || tableRows.length == 0) {
            return false;
        }

        try {
            // Table and column list come from the first row only; every row must belong to the
            // same table and give its values in the same column order.
            ITableRow tableRow = tableRows[0];
            String sql = null;
            String tableName = tableRow.getTableName();
            Column[] columns = tableRow.getColumns();
            StringBuilder columnBuilder = new StringBuilder();
            StringBuilder columnValueBuilder = new StringBuilder();
            for (int i = 0; i < columns.length; ++i) {
                if (i > 0) {
                    columnBuilder.append(",");
                    columnValueBuilder.append(",");
                }
                Column column = columns[i];
                columnBuilder.append(column.getColumnName());
                columnValueBuilder.append("?");
            }

            sql = String.format("INSERT INTO %s(%s) VALUES(%s)",
                    tableName, columnBuilder.toString(), columnValueBuilder.toString());

            List<String[]> bindValues = new ArrayList<>();

            //执行事务
            for (ITableRow row : tableRows) {
                // Values are bound as strings from getColumnValuesAsString, unlike the single-row
                // insert, which binds getColumnValues objects.
                bindValues.add(row.getColumnValuesAsString());
            }

            // executeTransaction returns nothing, so true below only means no exception was thrown
            // while building or running the batch.
            mDatabase.executeTransaction(sql, bindValues);
            return true;

        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    public boolean insertOrUpdate(ITableRow tableRow) {
        return insertOrUpdate(tableRow, isShowLog);
    }

    public boolean insertOrUpdate(ITableRow tableRow, boolean isShowLog) {
        if (tableRow == null) {
            return false;
        }

        try {
            // Unlike insert, this path writes the values into the REPLACE text through generalSql
            // and runs it without bind values.
            String sql = generalSql(SQL_INSERT_OR_UPDATE, tableRow);

            if (isShowLog) {
                logMsg(String.format("当前线程id:%d\n执行插入或更新:\n%s",
                        Thread.currentThread().getId(), sql));
            }

            // Returns whatever IDatabase.execute reports for the statement text.
            return mDatabase.execute(sql);
        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    /**
     * 在一个事务中批量插入或替换数据
     *
     * @param tableRows 要写入的数据，同一类型的{@link ITableRow}
     * @return 是否成功
     */
    public boolean insertOrUpdate(ITableRow[] tableRows) {
        if (tableRows == null || tableRows.length == 0) {
            return false;
        }

        try {
            // Same preparation as the batch insert: the first row sets table and columns for all
            // rows.
            ITableRow tableRow = tableRows[0];
            String sql = null;
            String tableName = tableRow.getTableName();
            Column[] columns = tableRow.getColumns();
            StringBuilder columnBuilder = new StringBuilder();      //插入的列的名称的集合
            StringBuilder columnValueBuilder = new StringBuilder(); //插入的列值集合
            for (int i = 0; i < columns.length; ++i) {
                if (i > 0) {
                    columnBuilder.append(",");
                    columnValueBuilder.append(",");
                }
                Column column = columns[i];
                columnBuilder.append(column.getColumnName());
                columnValueBuilder.append("?");
            }

            // REPLACE INTO, so a row that clashes on a key replaces the stored one instead of
            // failing the batch.
            sql = String.format("REPLACE INTO %s(%s) VALUES(%s)",
                    tableName, columnBuilder.toString(), columnValueBuilder.toString());

            List<String[]> bindValues = new ArrayList<>();

            for (ITableRow row : tableRows) {
                bindValues.add(row.getColumnValuesAsString());
            }

            // As with the batch insert, true only means no exception was thrown.
            mDatabase.executeTransaction(sql, bindValues);
            return true;

        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    /**
     * 更新数据表中的数据
     *
     * @param tableRow 要更新的数据,继承自{@link ITableRow}的实体对象
     * @return 更新结果
     * <li>成功:true</li>
     * <li>失败:false</li>
     */
    public boolean update(ITableRow tableRow) {
        return update(tableRow, isShowLog);
    }

    /**
     * 更新数据表中的数据
     *
     * @param tableRow  要更新的数据,继承自{@link ITableRow}的实体对象
     * @param isShowLog 是否打印sql的日志
     * @return 更新结果
     * <li>成功:true</li>
     * <li>失败:false</li>
     */
    public boolean update(ITableRow tableRow, boolean isShowLog) {
        if (tableRow == null) {
            return false;
        }

        try {
            String tableName = tableRow.getTableName();
            Column[] columns = tableRow.getColumns();
            StringBuilder columnBuilder = new StringBuilder();      //插入的列的名称的集合

            // SET covers every column, key columns included, and getColumnValues is bound in the
            // same column order.
            for (int i = 0; i < columns.length; ++i) {
                if (i > 0) {
                    columnBuilder.append(",");
                }

                Column column = columns[i];
                columnBuilder.append(String.format("%s=?", column.getColumnName()));
            }

            // A null condition makes getConditionString throw; the catch then returns false, so no
            // UPDATE without a WHERE clause is run.
            Condition condition = getPrimaryKeyCondition(tableRow); //更新的条件
            String conditionString = condition.getConditionString();
            String sql = String.format("UPDATE %s SET %s WHERE %s",
                    tableName, columnBuilder.toString(), conditionString);

            if (isShowLog) {
                logMsg(String.format("当前线程id:%d\n执行更新:\n%s",
                        Thread.currentThread().getId(), sql));
            }

            /**
             * update table
             * set c1=?,c2=?...
             * where {conditions}
             */
            return mDatabase.execute(sql, tableRow.getColumnValues());
        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    /**
     * 在一个事务中批量更新数据
     *
     * @param tableRows 要更新的数据，同一类型的{@link ITableRow}
     * @return 是否成功
     */
    public boolean update(ITableRow[] tableRows) {
        if (tableRows == null || tableRows.length == 0) {
            return false;
        }

        try {
            // The first row fixes table, SET list and key columns for the whole batch.
            ITableRow tableRow = tableRows[0];
            String tableName = tableRow.getTableName();
            Column[] columns = tableRow.getColumns();
            StringBuilder columnBuilder = new StringBuilder();      //插入的列的名称的集合

            for (int i = 0; i < columns.length; ++i) {
                if (i > 0) {
                    columnBuilder.append(",");
                }

                Column column = columns[i];
                columnBuilder.append(column.getColumnName());
                columnBuilder.append("=?");
            }

            // Key columns are collected in getColumns order and their indexes kept, so each row's
            // bind array can repeat its key values after the SET values.
            StringBuilder whereBuilder = new StringBuilder();
            List<Integer> keyIndexes = new ArrayList<>();
            for (int i = 0; i < columns.length; ++i) {
                if (columns[i].isPrimaryKey()) {
                    if (!keyIndexes.isEmpty()) {
                        whereBuilder.append(" AND ");
                    }
                    whereBuilder.append(columns[i].getColumnName()).append("=?");
                    keyIndexes.add(i);
                }
            }

            // Without a key column the statement would have no WHERE clause, so the batch returns
            // false before running anything.
            if (keyIndexes.isEmpty()) {
                return false;
            }

            String sql = String.format("UPDATE %s SET %s WHERE %s", tableName, columnBuilder, whereBuilder);

            /**
             * update table
             * set c1=?,c2=?...
             * where k1=? AND k2=?...
             */
            List<String[]> bindValues = new ArrayList<>();

            for (ITableRow row : tableRows) {
                String[] values = row.getColumnValuesAsString();
                // Example: columns id (key), name, age with values 7, Bob, 30 give SET
                // id=?,name=?,age=? WHERE id=? and bind values 7, Bob, 30, 7.
                String[] rowBindValues = Arrays.copyOf(values, values.length + keyIndexes.size());
                for (int j = 0; j < keyIndexes.size(); ++j) {
                    rowBindValues[values.length + j] = values[keyIndexes.get(j)];
                }
                bindValues.add(rowBindValues);
            }

            // True only means the transaction call returned without throwing.
            mDatabase.executeTransaction(sql, bindValues);
            return true;

        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    public boolean update(Class<? extends ITable> clazz, NameValueColumn[] nameValuePairs, Condition condition) {
        return update(clazz, nameValuePairs, condition, isShowLog);
    }

    public boolean update(Class<? extends ITable> clazz, NameValueColumn[] nvs, Condition condition, boolean isShowLog) {
        // A null class or null or empty pairs return false without touching the database.
        if (clazz == null || nvs == null || nvs.length == 0) {
            return false;
        }

        /**
         * update table
         * set column1=?,column2=?...
         * where {conditions}(可选)
         */
        try {
            String tableName = clazz.newInstance().getTableName();

            StringBuilder sb = new StringBuilder();
            Object[] objs = new Object[nvs.length];

            for (int i = 0; i < nvs.length; ++i) {
                if (i > 0) {
                    sb.append(",");
                }

                NameValueColumn nv = nvs[i];
                sb.append(String.format("%s=?", nv.getName()));
                // Each value goes through convertObjectToDBObject, so a Date is bound as whole
                // seconds and a Map, List or ITableRow as serialized bytes.
                objs[i] = convertObjectToDBObject(nv.getValue());
            }

            // An empty subCondition when condition is null means the UPDATE has no WHERE clause
            // and changes every row in the table.
            String subCondition = "";
            if (condition != null) {
                subCondition = String.format(" WHERE %s", condition.getConditionString());
            }

            String sql = String.format("UPDATE %s SET %s%s", tableName, sb.toString(), subCondition);
            if (isShowLog) {
                logMsg(String.format("当前线程id:%d\n执行更新:\n%s",
                        Thread.currentThread().getId(), sql));
            }
            return mDatabase.execute(sql, objs);
        } catch (Exception e) {
            // Failures here are logged through android.util.Log with only the exception message,
            // not through logErr.
            Log.e("test", String.format("update error, error msg is \n%s", e.getMessage()));
        }

        return false;
    }

    /**
     * 删除指定的数据
     * <p>
     * Note:{@link Column}中含有PrimaryKey的Column会作为删除的条件，
     * 如果不含有PrimaryKey,则所有的数据都会被删除
     *
     * @param tableRow 要删除的数据，继承自{@link ITableRow}的实体类
     * @return 删除操作的结果
     * <lu>
     * <li>true:删除成功</li>
     * <li>false:删除失败</li>
     * </lu>
     */
    public boolean delete(ITableRow tableRow) {
        // If no primary key of the row can be read, the condition is null and nothing is deleted,
        // as update(tableRow) does; delete(clazz, null) would clear the whole table.
        if (tableRow != null) {
            Class<? extends ITableRow> clazz = tableRow.getClass();
            Condition condition = getPrimaryKeyCondition(tableRow);
            return condition != null && delete(clazz, condition);
        }

        return false;
    }

    /**
     * Same as delete(tableRow) but with an explicit log flag; a row with no readable key again
     * returns false rather than clearing the table.
     */
    public boolean delete(ITableRow tableRow, boolean isShowLog) {
        if (tableRow != null) {
            Class<? extends ITableRow> clazz = tableRow.getClass();
            Condition condition = getPrimaryKeyCondition(tableRow);
            return condition != null && delete(clazz, condition, isShowLog);
        }

        return false;
    }

    /**
     * 按照条件删除指定类型的数据，根据condition为null来区分删除单条还是多条，
     * 即condition为null时删除所有数据，否则删除满足条件condition的数据
     *
     * @param clazz     要删除的数据的类型,必须继承自{@link ITable}
     * @param condition 删除的条件,如果为null，表示删除所有数据
     *                  <li>{@link ITable的子类}不含PrimaryKey,需要用此类型的参数</li>
     * @return 是否删除成功
     * <lu>
     * <li>true:删除成功</li>
     * <li>false:删除失败</li>
     * </lu>
     */
    public boolean delete(Class<? extends ITable> clazz, Condition condition) {
        return delete(clazz, condition, isShowLog);
    }

    /**
     * 按照条件删除指定类型的数据，根据condition为null来区分删除单条还是多条，
     * 即condition为null时删除所有数据，否则删除满足条件condition的数据
     *
     * @param clazz     要删除的数据的类型,必须继承自{@link ITable}
     * @param condition 删除的条件,如果为null，表示删除所有数据
     *                  <li>{@link ITable的子类}不含PrimaryKey,需要用此类型的参数</li>
     * @param isShowLog 是否打印sql日志
     * @return 是否删除成功
     * <lu>
     * <li>true:删除成功</li>
     * <li>false:删除失败</li>
     * </lu>
     */
    public boolean delete(Class<? extends ITable> clazz, Condition condition, boolean isShowLog) {
        if (clazz == null) {
            return false;
        }

        try {
            // clazz needs an accessible no-arg constructor to read the table name; a failure is
            // logged and false returned.
            ITable table = clazz.newInstance();
            String tableName = table.getTableName();
            String sql = null;
            // A null condition deletes every row; only the row-based delete overloads keep a null
            // condition from reaching this point.
            if (condition == null) {
                sql = String.format("DELETE FROM %s", tableName);
            } else {
                sql = String.format("DELETE FROM %s WHERE %s", tableName, condition.getConditionString());
            }

            if (isShowLog) {
                logMsg(String.format("当前线程id:%d\n执行删除:\n%s",
                        Thread.currentThread().getId(), sql));
            }

            // The result is what IDatabase.execute reports for the statement run without bind
            // values.
            return mDatabase.execute(sql);
        } catch (Exception e) {
            logErr(e);
        }

        return false;
    }

    /**
     * 判断数据是否存在的过程
     *
     * @param tableRow
     * @return 符合条件的数据的条数
     * <lu>
     * <li>1.大于0，则存在符合条件的数据</li>
     * <li>2.等于0，则不存在</li>
     * </lu>
     */
    public <T extends ITableRow> int isExist(T tableRow) {
        // The null selects the List overload, since the boolean overload takes a primitive that
        // cannot be null.
        return isExist(tableRow, null);
    }

    /**
     * 判断数据是否存在的过程
     *
     * @param tableRow
     * @param isShowLog 是否打印sql日志
     * @return 符合条件的数据的条数
     * <lu>
     * <li>1.大于0，则存在符合条件的数据</li>
     * <li>2.等于0，则不存在</li>
     * </lu>
     */
    public <T extends ITableRow> int isExist(T tableRow, boolean isShowLog) {
        return isExist(tableRow, null, isShowLog);
    }

    /**
     * 判断数据是否存在的过程
     *
     * @param tableRow
     * @param list     存在的数据集合(包含要判断的数据),如果传入null,则不返回数据
     * @return 符合条件的数据的条数, list使用sql查询结果填充
     * <lu>
     * <li>1.大于0，则存在符合条件的数据</li>
     * <li>2.等于0，则不存在</li>
     * </lu>
     */
    public <T extends ITableRow> int isExist(T tableRow, List<T> list) {
        return isExist(tableRow, list, isShowLog);
    }

    /**
     * 判断数据是否存在的过程
     *
     * @param tableRow  ITableRow子类的实例
     * @param list      存在的数据集合(包含要判断的数据),如果传入null,则不返回数据
     * @param isShowLog 是否打印sql日志
     * @return 符合条件的数据的条数, list使用sql查询结果填充
     * <lu>
     * <li>1.大于0，则存在符合条件的数据</li>
     * <li>2.等于0，则不存在</li>
     * </lu>
     */
    public <T extends ITableRow> int isExist(T tableRow, List<T> list, boolean isShowLog) {
        int count = 0;
        if (tableRow == null) {
            return count;
        }

        // The runtime class of tableRow is used for the query, so matching rows are rebuilt as
        // that same type.
        Class<T> clazz = (Class<T>) tableRow.getClass();
        // If no key field can be read the condition is null, and the count then covers every row
        // in the table.
        Condition condition = getPrimaryKeyCondition(tableRow);

        // Matching rows are fully loaded just to be counted; a null result, meaning no rows or an
        // error, counts as 0.
        List<T> queryResult = query(clazz, condition, isShowLog);
        // Found rows are appended, so entries already in the caller's list are kept.
        if (queryResult != null && list != null) {
            list.addAll(queryResult);
        }

        return queryResult == null ? count : queryResult.size();
    }

    /**
     * 判断指定条件的数据是否存在
     *
     * @param clazz     ITable的子类
     * @param condition 条件，可为null
     * @return 符合条件的数据的条数
     * <lu>
     * <li>1.大于0，则存在符合条件的数据</li>
     * <li>2.等于0，则不存在</li>
     * </lu>
     */
    public int isExist(Class<? extends ITableRow> clazz, Condition condition) {
        return isExist(clazz, condition, isShowLog);
    }

    /**
     * 判断指定条件的数据是否存在
     *
     * @param clazz     ITable的子类
     * @param condition 条件，可为null
     * @param isShowLog 是否打印sql日志
     * @return 符合条件的数据的条数
     * <lu>
     * <li>1.大于0，则存在符合条件的数据</li>
     * <li>2.等于0，则不存在</li>
     * </lu>
     */
    public int isExist(Class<? extends ITableRow> clazz, Condition condition, boolean isShowLog) {
        int count = 0;

        if (clazz == null) {
            return count;
        }

        // Counts by loading every matching row through query; a null condition counts the whole
        // table.
        List<? extends ITableRow> queryResult = query(clazz, condition, isShowLog);

        return queryResult == null ? count : queryResult.size();
    }

    /**
     * 设置是否打印sql语句日志
     * 默认：显示sql日志
     *
     * @param isShowLog
     */
    public void isShowLog(boolean isShowLog) {
        // Only the overloads without a log flag read this field; calls with an explicit flag
        // ignore it.
        this.isShowLog = isShowLog;
    }

    /**
     * 根据主键列的值生成匹配条件，多个主键用AND连接
     *
     * @param tableRow
     * @return 主键条件，没有主键时返回null
     */
    public static Condition getPrimaryKeyCondition(ITableRow tableRow) {
        // tableRow is used at once without a null check, so callers must pass a non-null row.
        Column[] columns = tableRow.getColumns();
        Condition condition = null;		//更新的条件
        for (Column column : columns) {
            if (column.isPrimaryKey()) {
                try {
                    // getField finds only public fields, inherited ones included, named exactly
                    // like the column; a missing or unreadable field throws and the empty catch
                    // skips that column.
                    Field field = tableRow.getClass().getField(column.getColumnName());

                    Condition temp = null;
                    // String keys and all other key types are compared through EQ.
                    if (column.getColumnType().equals(String.class)) {
                        temp = Condition.COL(column.getColumnName()).EQ(field.get(tableRow)); //如果主键的类型是字符串，则精确匹配
                    } else {
                        temp = Condition.COL(column.getColumnName()).EQ(field.get(tableRow));
                    }

                    // Keys are joined in getColumns order: keys a and b holding 1 and 2 give
                    // COL(a).EQ(1) AND COL(b).EQ(2).
                    if (condition != null) {
                        condition = condition.AND(temp);
                    } else {
                        condition = temp;
                    }
                } catch (Exception e) {
                }
            }
        }

        // Null when no key column could be read. update(tableRow) and delete(tableRow)
        // then do nothing; the other callers treat it as "no condition".
        return condition;
    }

    /**
     * 转换对象为数据库中可以存储的类型的对象
     *
     * @param obj 转化之前的对象
     * @return 符合数据库要求的对象
     */
    public static Object convertObjectToDBObject(Object obj) {
        try {
            //Date类型，转换为以秒为单位的Long类型保存
            if (obj instanceof Date) {
                // Milliseconds are divided by 1000 with integer division, so 1500 ms is stored as
                // 1 and the sub-second part is lost; the result is a boxed Long.
                return ((Date) obj).getTime() / 1000;
            } else if ((obj instanceof Map<?, ?>)
                    || (obj instanceof List<?>)
                    || (obj instanceof ITableRow)) {
                //序列化为字节数组
                ByteArrayOutputStream bo = null;
                // Standard Java serialization: the object and everything it references must be
                // Serializable, or writeObject throws and null is returned.
                ObjectOutputStream oos = null;
                try {
                    bo = new ByteArrayOutputStream();
                    oos = new ObjectOutputStream(bo);
                    oos.writeObject(obj);
                    byte[] values = bo.toByteArray();
                    return values;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Both streams are closed in the finally whether or not serialization
                    // succeeded; errors while closing are ignored.
                    try {
                        if (oos != null) {
                            oos.close();
                        }

                        if (bo != null) {
                            bo.close();
                        }
                    } catch (Exception e2) {

                    }
                }
            } else {
                // Any other value, null included, is returned unchanged for the database layer to
                // bind.
                return obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for a null class or when instantiating it or reading its table name fails.
     */
    public static String getTableName(Class<? extends ITable> clazz) {
        if (clazz == null) {
            return null;
        }

        try {
            ITable table = clazz.newInstance();
            String tableName = table.getTableName();
            return tableName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 返回Sqlite内存数据库
     *
     * @return 如果创建不成功，就会返回null
     */
    public static SQLiteDatabase getMemoryDatabase() {
        // create(null) opens a memory-backed SQLite database with no cursor factory.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            Method isInMemoryDatabaseMethod = null;
            // isInMemoryDatabase is looked up by name through reflection; if it is not found or
            // the call fails, the exception is printed and null returned, and a false answer also
            // gives null.
            isInMemoryDatabaseMethod = SQLiteDatabase.class.getMethod("isInMemoryDatabase");
            boolean isMemory = (Boolean) isInMemoryDatabaseMethod.invoke(db);
            if (isMemory) {
                return db;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
