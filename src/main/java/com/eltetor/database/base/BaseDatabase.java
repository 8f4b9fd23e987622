/*
 * Wraps one SQLite database whose file path, target version and table schemas come from a
 * subclass, and keeps that schema up to date when the database is first opened. The constructor
 * compares the declared version with the database's stored version and, on a raise, runs onUpdate.
 * onUpdate reads the current tables through getTables and then, for each declared table, calls
 * createTable or updateTable; updateTable in turn calls checkPrimaryKey. Beyond that, it offers
 * plain and parameterised statements, synchronous batches and asynchronous batches. Async batches
 * are queued in a shared synchronized list and drained in order on one worker thread, guarded by
 * an atomic flag.
 */
package com.eltetor.database.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.eltetor.common.JsonHelper;
import com.eltetor.core.BaseObject;
import com.eltetor.database.interfaces.IDatabase;
import com.eltetor.database.interfaces.ITable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>描述：数据库基类</p>
 * BaseDatabase封装了常用数据库操作，包含参数化处理，事务处理，子类只需简易实现dbVersion()、dbPath()、dbAllTables()三个抽象方法
 * 当dbVersion()内的版本号与数据库内版本号不一致时，会触发更新机制，重新设计了一个数据库的自动升级机制
 * 简单的使用方法：创建子类继承该类，然后重写dbVersion(),dbPath(),dbAllTables()三个方法，在dbAllTables()中加入需要的表，在更新dbVersion()后能够重新调整表结构
 * BaseDatabase内数据库更新机制:
 * 1. 获取原db内的表结构，获取新的表结构
 * 2. 判断当前表是否属于新的表
 * 3. 不属于的新表按照新表结构创建，老表继承数据后按照新表结构调整
 *
 */
public abstract class BaseDatabase extends BaseObject implements IDatabase {

    //-----------model and fields-----------


    //数据库实例对象
    protected SQLiteDatabase mDatabase;
    //事务任务列表
    private List<TransactionMission> transactionMissionList;

    //线程池用于执行数据库操作
    private ExecutorService executorService;
    //当前是否正在执行这数据库事务
    private AtomicBoolean isTransactionExecuting =  new AtomicBoolean(false);

    /***
     * 构造方法
     */
    protected BaseDatabase() {

        // dbPath() is called from the constructor, so subclass implementations run before any
        // subclass field initialisers; a null path leaves mDatabase null, and every guarded method
        // then returns early.
        String dbPath = dbPath();
        if(dbPath != null)
            this.mDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        // getVersion() reports -1 when no database is open, and a fresh SQLite file stores 0, so a
        // first open with dbVersion() 1 runs onUpdate(0, 1) and creates every declared table.
        if(dbVersion() != this.getVersion()){
            logMsg(String.format("version checked different old->%d,new->%d now update!", this.getVersion(),dbVersion()));
            // A lower dbVersion() makes onUpdate return at once, but the stored version below is
            // still overwritten with the declared one.
            onUpdate(this.getVersion(),dbVersion());
            //重新标记版本号
            if(this.mDatabase != null)
                this.mDatabase.setVersion(dbVersion());
        }

        // Built after the upgrade, because onUpdate only uses synchronous execSQL and never
        // touches the mission queue or executor.
        transactionMissionList = Collections.synchronizedList(new ArrayList<TransactionMission>());

        // With one worker thread, submitted TransactionRunnables run one after another, never in
        // parallel.
        executorService = Executors.newScheduledThreadPool(1);
    }

    //-----------public method-----------

    @Override
    public SQLiteDatabase getDatabase() {
        return this.mDatabase;
    }

    @Override
    public String getPath() {
        return dbPath();
    }

    @Override
    public int getVersion() {

        // Returns the SQLite user_version stored in the file, or -1 when there is no open
        // connection.
        if(mDatabase != null && mDatabase.isOpen()){
            return mDatabase.getVersion();
        }
        return -1;
    }

    @Override
    public boolean execute(String sql) {

        return execute(sql, null);
    }

    @Override
    public boolean execute(String sql, Object[] args) {

        if (sql == null) return false;
        // Returns true only when execSQL finished without throwing; a null sql, a closed or
        // missing database, or any SQL error gives false.
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                if(args == null)
                    mDatabase.execSQL(sql);
                else
                    mDatabase.execSQL(sql, args);
                return true;
            } catch (Exception e) {
                logErr(e);
                return false;
            }
        }
        return false;
    }

    @Override
    public void executeTransaction(List<String> sqlList) {

        // Each statement that throws is logged and skipped, and the rest still run;
        // setTransactionSuccessful is then called, so the statements that did succeed are
        // committed.
        if (sqlList == null || sqlList.size() == 0) return;
        mDatabase.beginTransaction();
        for (String sql : sqlList) {
            try {
                mDatabase.execSQL(sql);
            } catch (Exception e) {
                logErr(e);
            }
            // If another thread is waiting for the database, this commits the work so far, lets
            // that thread in and opens a new transaction, so a long list may be committed in
            // several pieces.
            mDatabase.yieldIfContendedSafely();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    @Override
    public void executeTransaction(String sqlFormat,
                                   List<String[]> values) {

        if (sqlFormat == null) return;
        if (values == null || values.size() == 0) return;
        // The statement is compiled once and reused for every row; bindAllArgsAsStrings binds each
        // value as TEXT, so for a template with two ? the row {"1","a"} binds "1" and "a".
        SQLiteStatement st = mDatabase.compileStatement(sqlFormat);
        mDatabase.beginTransaction();
        for (String[] val : values) {
            try {
                st.bindAllArgsAsStrings(val);
                st.execute();
            } catch (Exception e) {
                logErr(e);
            }
            mDatabase.yieldIfContendedSafely();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    @Override
    public void executeTransactionAsync(List<String> sqlList,
                                        OnExecuteResultListener listener) {

        if (sqlList == null || sqlList.size() == 0) return;
        // The mission is queued before the flag is read, so a worker that is already running will
        // pick it up in its while loop.
        TransactionMission mission = new TransactionMission(sqlList, listener);
        //添加到任务列表中
        transactionMissionList.add(mission);
        //在没有执行事务的前提下
        if(!isTransactionExecuting.get()) {
            // The flag check here is only a shortcut; TransactionRunnable rechecks it with
            // getAndSet, so an extra submission simply returns.
            executorService.execute(new TransactionRunnable());
        }
    }

    @Override
    public void executeTransactionAsync(String sqlFormat,
                                        List<String[]> values,
                                        OnExecuteResultListener listener) {

        // Same queueing as the list variant, except the mission carries a template and value rows
        // for the worker to bind.
        if (sqlFormat == null) return;
        if (values == null || values.size() == 0) return;
        TransactionMission mission = new TransactionMission(sqlFormat, values, listener);
        //添加到任务列表中
        transactionMissionList.add(mission);
        //在没有执行事务的前提下
        if(!isTransactionExecuting.get()) {
            executorService.execute(new TransactionRunnable());
        }
    }

    @Override
    public Cursor query(String sql) {

        return query(sql, null);
    }

    @Override
    public Cursor query(String sql, String[] args) {

        if(sql == null) return null;
        try {
            // The caller owns the returned cursor and must close it; null means a null sql or a
            // failed query.
            Cursor cursor = mDatabase.rawQuery(sql, args);
            return cursor;
        } catch (Exception e) {
            logErr(e);
        }
        return null;
    }

    @Override
    public ITable[] getTables() {

        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                return null;
            }
            // Lists every table recorded in sqlite_master, including any the subclass never
            // declared.
            Cursor cursor = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (cursor == null) {
                return null;
            } else if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            //指针先移动到第一行
            cursor.moveToFirst();
            //记录所有的表格名称
            List<String> tabList = new ArrayList<String>();
            do {
                tabList.add(cursor.getString(0));

            } while (cursor.moveToNext());

            cursor.close();

            //对每个表格解析其表结构
            //检测数据以更新数据库
            ITable[] tables = new ITable[tabList.size()];
            for (int count = 0; count < tabList.size(); count++) {
                final String tableName = tabList.get(count);
                cursor = mDatabase.rawQuery("PRAGMA table_info(" + tableName + ")", null);
                if (cursor == null) {
                    return null;
                }
                //移动到表格的第一行
                cursor.moveToFirst();
                int colCount = cursor.getCount();
                final Column[] columns = new Column[colCount];
                //遍历每一列
                for (int colCtr = 0; colCtr < colCount; colCtr++) {
                    Column column = new Column();
                    //设置列名
                    column.setColumnName(cursor.getString(cursor.getColumnIndex("name")));
                    //设置是否为主键
                    column.setPrimaryKey(cursor.getInt(cursor.getColumnIndex("pk")) > 0);
                    //设置列数据类型
                    column.setColumnDBType(cursor.getString(cursor.getColumnIndex("type")));
                    columns[colCtr] = column;
                    //移动到下一列
                    cursor.moveToNext();
                }
                cursor.close();

                //定义本地表
                ITable oldTab = new ITable() {

                    @Override
                    public String getTableName() {
                        return tableName;
                    }

                    @Override
                    public Column[] getColumns() {
                        return columns;
                    }
                };
                // The anonymous table keeps the final name and columns captured in this iteration,
                // so each entry describes its own table.
                tables[count] = oldTab;
            }

            return tables;

        } catch (Exception e) {
        }
        // Null covers a closed database, a database without tables, and any exception, which is
        // swallowed without logging.
        return null;
    }

    //-----------protected method-----------

    // 由子类实现的抽象方法
    protected abstract String dbPath();

    /**
     * The number the stored version is compared with; raising it triggers onUpdate on the next
     * construction.
     */
    protected abstract int dbVersion();

    /**
     * The target schema; onUpdate iterates it, so it must return a non-null array whenever an
     * upgrade runs.
     */
    protected abstract ITable[] dbAllTables();

    // 内部方法

    /***
     * 数据库内部更新
     */
    protected void onUpdate(int preVersion, int lastVersion) {
        // Only an increase does schema work; an equal or lower target leaves the tables as they
        // are.
        if(preVersion >= lastVersion) return;

        //当前数据库内的表格
        ITable[] oldTables = getTables();

        //需要更新的表格
        ITable[] allTables = dbAllTables();

        //如果本地数据库里没有表格创建
        if (oldTables == null || oldTables.length == 0) {
            // getTables returned nothing, so every declared table is created from scratch and no
            // comparison is needed.
            Log.e("test", "no table in database, now create tables");
            for (ITable table : allTables) {
                createTable(table);
            }
            return;
        }

        // Names are collected in the same order as oldTables, so an index from indexOf addresses
        // the matching old table directly.
        List<String> oldTableNames = new ArrayList<String>();
        //抓取所有表格
        for(ITable table : oldTables){
            oldTableNames.add(table.getTableName());
        }
        Log.e("test", String.format("tables in database is -> %s", oldTableNames.toString()));

        for(ITable newTable : allTables){
            // Tables are matched by exact name; a declared table named "user" whose stored name is
            // "User" counts as new. Tables in the database but not declared are neither dropped
            // nor changed.
            int count = oldTableNames.indexOf(newTable.getTableName());
            //如果包含该表
            if(count >= 0){
                //获取本地对应表格结构
                updateTable(oldTables[count], newTable);
            }
            else{
                // CREATE TABLE IF NOT EXISTS is used, so this is harmless even when matching
                // missed an existing table.
                createTable(newTable);
            }
        }
    }

    /***
     * 创建数据库表格
     *
     * @param table 需要创建的表
     */
    protected void createTable(ITable table) {

        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                return;
            }
            // A table without a name is skipped silently.
            String tableName = table.getTableName();
            if(tableName == null){
                return;
            }
            Log.e("test", String.format("now ready to create table %s", tableName));
            // For columns id INTEGER (key) and name TEXT this builds CREATE TABLE IF NOT EXISTS t
            // (id INTEGER, name TEXT, PRIMARY KEY(id)), with line breaks after each part.
            StringBuilder builder = new StringBuilder();
            //不存在则创建
            builder.append(String.format("CREATE TABLE IF NOT EXISTS %s\n", tableName));
            builder.append("(\n");
            StringBuilder primarySb = new StringBuilder();
            for (Column temp : table.getColumns()) {
                // Every column line ends with a comma because the PRIMARY KEY clause always closes
                // the list.
                builder.append(String.format("%s %s,\n", temp.getColumnName(), temp.getDBType()));
                if (temp.isPrimaryKey()) {
                    if (primarySb.length() != 0) {
                        primarySb.append(",");
                    }
                    primarySb.append(temp.getColumnName());
                }
            }
            // Key columns are listed in declaration order, so a compound key becomes PRIMARY
            // KEY(a,b).
            builder.append(String.format("PRIMARY KEY(%s)\n", primarySb.toString()));
            builder.append(")");
            String execSql = builder.toString();
            Log.e("test", String.format("create table %s, exec sql is \n%s", table.getTableName(), execSql));
            mDatabase.execSQL(execSql);
        } catch (Exception e) {
            Log.e("test", String.format("insert table error, exception msg is %s", e.getMessage()));
        }

    }

    /***
     * 更新表结构
     *
     * @param localTab 本地表格
     * @param remoteTab 新的表格
     */
    protected void updateTable(ITable localTab, ITable remoteTab) {

        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                return;
            }
            Log.e("test", String.format("now ready to update table %s", remoteTab.getTableName()));

            // Presence is decided by Column's equals through List.contains, so any declared column
            // that equals no stored column is treated as new.
            Column[] localColumns = localTab.getColumns();
            List<Column> localColList = Arrays.asList(localColumns);
            Column[] remoteColumns = remoteTab.getColumns();

            //need update sqlites
            List<String> updateExecs = new ArrayList<String>();
            // Columns are only ever added here; stored columns missing from the new schema stay in
            // the table.
            for (int jj = 0; jj < remoteColumns.length; jj++) {

                Column tempCol = remoteColumns[jj];
                //check table whether has column
                if (!localColList.contains(tempCol)) {
                    //如果发现这一列是新增加的列
                    String newColExec = String.format("ALTER TABLE %s ADD COLUMN %s %s",
                            remoteTab.getTableName(),
                            tempCol.getColumnName(),
                            tempCol.getDBType());

                    updateExecs.add(newColExec);
                }
            }
            // The ADD COLUMN statements run before checkPrimaryKey, so every new column already
            // exists when a key rebuild copies rows out of the renamed table.
            for (String execStr : updateExecs) {
                Log.e("test", String.format("update table %s, exec sql is \n%s", remoteTab.getTableName(), execStr));
                mDatabase.execSQL(execStr);
            }

            //check primary key
            checkPrimaryKey(localTab, remoteTab);

        } catch (Exception e) {
            Log.e("test", String.format("update table error, exception msg is %s", e.getMessage()));
        }
    }

    /***
     * 检测主键是否发生改变
     *
     * @param olderTab 本地表格
     * @param newerTab 新的表格
     */
    protected void checkPrimaryKey(ITable olderTab, ITable newerTab) {

        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                return;
            }
            Log.e("test", String.format("now check primary key... %s", newerTab.getTableName()));

            List<Column> oldListPrimary = new ArrayList<Column>();
            List<Column> newListPrimary = new ArrayList<Column>();
            StringBuilder builder = new StringBuilder();
            for (Column temp : olderTab.getColumns()) {

                if (temp.isPrimaryKey()) {
                    oldListPrimary.add(temp);
                }
            }
            // builder collects every declared column name, comma separated, and later serves as
            // both the insert and select list when rows are copied.
            for (Column temp : newerTab.getColumns()) {

                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(String.format("%s", temp.getColumnName()));


                if (temp.isPrimaryKey()) {
                    newListPrimary.add(temp);
                }
            }
            Log.e("test", String.format("old key ->%s\nnew key->%s", JsonHelper.list2Json(oldListPrimary), JsonHelper.list2Json(newListPrimary)));

            // A rebuild is needed when the key sizes differ, for example old (id) and new
            // (id,type), or when some old key column is missing from the new key. Reordering the
            // same key columns does not count, because contains ignores order.
            boolean needUpdate = false;
            if (oldListPrimary.size() != newListPrimary.size()) {

                needUpdate = true;
            } else {

                Iterator<Column> iterator = oldListPrimary.iterator();
                while (iterator.hasNext()) {
                    if (!newListPrimary.contains(iterator.next())) {

                        needUpdate = true;
                        break;
                    }
                }
            }
            if (needUpdate == false) {

                return;
            }

            // The stored table's name is used for every temp, rename and copy statement below.
            String tempTabName = olderTab.getTableName();
            //主键有改变，提供表格更新机制
            //需要重新建一张临时表格存储原表数据
            //删除临时表格，如果存在的话
            String dropExec = String.format("DROP TABLE %s_temp", tempTabName);
            try {
                Log.e("test", String.format("drop temp table %s_temp, exec sql is \n%s", tempTabName, dropExec));
                mDatabase.execSQL(dropExec);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            // Renaming keeps the existing rows under name_temp while the table is rebuilt under
            // the original name with the new key.
            String alterExec = String.format("ALTER TABLE %s RENAME TO %s_temp", tempTabName, tempTabName);
            Log.e("test", String.format("alter table %s, exec sql is \n%s", tempTabName, alterExec));
            mDatabase.execSQL(alterExec);

            //表格重建
            createTable(newerTab);
            // Checks whether createTable really produced the table, since createTable logs its own
            // errors instead of throwing.
            Cursor created = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tempTabName});
            boolean exists = created.getCount() > 0;
            created.close();
            // The rebuild failed, so the renamed table is moved back and the old data and key
            // remain in place.
            if (!exists) {
                mDatabase.execSQL(String.format("ALTER TABLE %s_temp RENAME TO %s", tempTabName, tempTabName));
                return;
            }
            //将旧数据导入
            String insertStr = String.format("REPLACE INTO %s(%s) SELECT %s FROM %s_temp", tempTabName, builder.toString(), builder.toString(), tempTabName);
            Log.e("test", String.format("insert table %s, exec sql is \n%s", tempTabName, insertStr));
            // REPLACE INTO copies every declared column from the temp table; rows that collide
            // under the new key overwrite one another, so only one of them survives.
            mDatabase.execSQL(insertStr);

            // The temp table is dropped only after the copy succeeds; if the copy throws, the
            // outer catch leaves name_temp holding the old rows.
            try {
                Log.e("test", String.format("drop temp table %s_temp, exec sql is \n%s", tempTabName, dropExec));
                mDatabase.execSQL(dropExec);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //事务执行任务
    class TransactionMission{

        //不带参数的sql脚本列表
        List<String> sqlList = null;
        //带参数的sql脚本模板
        String sqlFormat = null;
        //sql脚本的参数数组列表
        List<String[]> valueList = null;

        //结果回调监听
        OnExecuteResultListener listener;

        /**
         * Missions built this way carry only sqlList, which the worker uses to choose the
         * plain-SQL path.
         */
        TransactionMission(List<String> _sqlList, OnExecuteResultListener _listener){
            this.sqlList = _sqlList;
            this.listener = _listener;
        }
        /**
         * Missions built this way leave sqlList null, so the worker takes the compiled template
         * path.
         */
        TransactionMission(String _sqlFormat,
                           List<String[]> _valueList,
                           OnExecuteResultListener _listener){
            this.sqlFormat = _sqlFormat;
            this.valueList = _valueList;
            this.listener = _listener;
        }
    }

    //数据库事务执行者
    class TransactionRunnable implements Runnable{

        @Override
        public void run() {
            try {
                //原子操作，如果已经执行直接返回
                if(isTransactionExecuting.getAndSet(true)) return;
                // The inner finally is what resets the flag, so it runs on normal exit and on an
                // exception alike.
                try {
                // The queue is drained in FIFO order, taking missions queued while earlier ones
                // were running as well.
                while (transactionMissionList.size() > 0) {
                    logMsg(String.format("\u5f53\u524d\u7ebf\u7a0bid:%d\n\u5f00\u59cb\u6267\u884c\u4e8b\u52a1\uff0c\u5171\u6709 %d\u4e2a \u4efb\u52a1\u9700\u8981\u88ab\u6267\u884c", Thread.currentThread().getId(),transactionMissionList.size()));
                    TransactionMission mission = transactionMissionList.remove(0);
                    // Each mission gets its own transaction, so one mission's commit does not
                    // depend on another's.
                    mDatabase.beginTransaction();
                    try {
                    if(mission.sqlList != null){
                        for (String sql : mission.sqlList) {
                            try {
                                mDatabase.execSQL(sql);
                            } catch (Exception e) {
                                logErr(e);
                            }
                            mDatabase.yieldIfContendedSafely();
                        }
                    }
                    else{
                        // A template that fails to compile throws out of the loop; endTransaction
                        // still runs, but this mission's listener is never called.
                        SQLiteStatement st = mDatabase.compileStatement(mission.sqlFormat);
                        for (String[] val : mission.valueList) {
                            try {
                                st.bindAllArgsAsStrings(val);
                                st.execute();
                            } catch (Exception e) {
                                logErr(e);
                            }
                            mDatabase.yieldIfContendedSafely();
                        }
                    }
                    // Marked successful even when individual statements failed, because those
                    // failures were logged and skipped above.
                    mDatabase.setTransactionSuccessful();
                    } finally {
                    mDatabase.endTransaction();
                    }
                    logMsg(String.format("\u5f53\u524d\u7ebf\u7a0bid:%d\n\u7ed3\u675f\u6267\u884c\u4e8b\u52a1",Thread.currentThread().getId()));
                    // The listener runs on the worker thread after the commit and always receives
                    // 0 and null, plus the mission itself.
                    if(mission.listener != null)
                        mission.listener.onExecuted(0,null,mission);
                    }
                } finally {
                // The flag is cleared before the queue is checked again, because a mission added
                // after the loop's last check saw the flag still set and did not submit a worker
                // of its own.
                isTransactionExecuting.set(false);
                // The leftover missions are passed to a fresh runnable on the same single-thread
                // executor instead of being lost.
                if(transactionMissionList.size() > 0)
                    executorService.execute(new TransactionRunnable());
                }

            } catch (Exception e) {
                // Any exception that escapes is logged only; listeners of the missions still in
                // the queue are served by the rescheduled runnable.
                logErr(e);
            }
        }
    }
}
