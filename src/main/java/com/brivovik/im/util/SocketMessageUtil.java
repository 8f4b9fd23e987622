/*
 * Buffers incoming socket message strings and hands them to listeners as parsed SocketMessageModel
 * objects. Messages arriving close together are grouped for up to 100 ms on a Handler. Small
 * groups go straight to the per-message listener, while groups of 20 or more are written to a
 * per-provider SQLite cache on a two-thread pool and then drained, oldest first, to the static
 * block listener. A cached batch is deleted only after the block listener returns true, so
 * unhandled rows wait for a later drain. init must run before handleMsg has any effect, and the
 * block listener must be set before init for a startup drain to run.
 */
package com.brivovik.im.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import com.eltetor.common.JsonHelper;
import com.eltetor.core.BaseObject;
import com.brivovik.im.IMManager;
import com.brivovik.im.model.SocketMessageModel;
import com.brivovik.im.socket.SocketClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton held in mInstance; each init call replaces it with a new instance, database handle,
 * thread pool and Handler. The Handler is bound to the Looper of the thread calling init, so that
 * thread needs one, and delayed flushes run there.
 */
public class SocketMessageUtil extends BaseObject {

    private static SocketMessageUtil mInstance;

    private Context mContext;
    private OnMessageReceivedListener _listener;

    private SQLiteDatabase _cacheDatabase;
    private String _cacheDatabaseName;
    private SQLiteStatement _ss;

    /**
     * Largest group size before an immediate flush, and also the row LIMIT for each cache read;
     * zero or less turns grouping off, so each message is delivered as soon as it arrives.
     */
    private int BLOCK_MAX_COUNT = 10000;

    /**
     * Group being collected by addMsg, or null when no group is open.
     */
    private List<String> _currentBlockList;

    private Handler _handler;
    private Runnable _handleMessageRunnable;

    /**
     * Arrival time of the previous message; gaps are measured from it, not from the start of the
     * group, so a steady stream under 100 ms apart keeps one group growing.
     */
    private long _lastAddTime;

    private ExecutorService executorService;

    /**
     * One shared instance is submitted to the pool each time a drain is wanted; its isRunning flag
     * keeps two drains from overlapping.
     */
    private ReadCacheMessageBlockThread readCacheMessageBlockThread;

    private SocketMessageUtil(Context context) {
        this.mContext = context;
        this.initDatabase();
        this._lastAddTime = 0;
        this._handler = new Handler();
        this.initRunnable();

        this.executorService = Executors.newFixedThreadPool(2);
        this.readCacheMessageBlockThread = new ReadCacheMessageBlockThread();

        // _blockListener is static, so it may already be set before init; only then is a startup
        // drain of rows left in the cache started.
        if (_blockListener != null) {
            this.executorService.execute(this.readCacheMessageBlockThread);
        }
    }

    public static void init(Context context, int blockCount) {
        mInstance = new SocketMessageUtil(context);
        mInstance.BLOCK_MAX_COUNT = blockCount;
    }

    public static void setOnMessageReceivedListener(OnMessageReceivedListener listener) {
        if (mInstance != null) {
            mInstance._listener = listener;
        }
    }

    public static void setOnMessageBlockReceivedListener(OnMessageBlockReceivedListener listener) {
        // Setting it does not start a drain by itself; cached rows are read on the next init or
        // after the next large block is saved.
        _blockListener = listener;
    }

    public static boolean isReceiveListenerSet() {
        return mInstance != null && mInstance._listener != null;
    }

    public static boolean isBlockReceiveListenerSet() {
        return _blockListener != null;
    }

    public static void handleMsg(String msg) {
        if (mInstance != null) {
            mInstance.addMsg(msg);
        }
    }

    private void initDatabase() {
        if (_cacheDatabase == null || !_cacheDatabase.isOpen()) {
            // The file name carries the provider ID, so each provider gets its own cache.
            this._cacheDatabaseName = String.format("SOCKET_MSG_CACHE_UID_%d", IMManager.getOption().getProviderID());
            this._cacheDatabase = SQLiteDatabase.openOrCreateDatabase(this.mContext.getDatabasePath(this._cacheDatabaseName), null);
            this._cacheDatabase.execSQL("CREATE TABLE IF NOT EXISTS MESSAGE_CACHE(rtime date,msg text)");
            // The compiled insert is reused by saveBlock for every row and is rebuilt whenever the
            // database is reopened here.
            this._ss = this._cacheDatabase.compileStatement("INSERT INTO MESSAGE_CACHE VALUES(?,?)");
        }
    }

    private Cursor getCacheMsg() {
        try {
            if (this._cacheDatabase == null || !this._cacheDatabase.isOpen()) {
                this.initDatabase();
            }
            // Oldest rows first, at most BLOCK_MAX_COUNT of them; any error returns null, which
            // the reader treats like an empty cache.
            return this._cacheDatabase.rawQuery("SELECT rowid, * FROM MESSAGE_CACHE ORDER BY rtime LIMIT ?", new String[]{String.valueOf(this.BLOCK_MAX_COUNT)});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes rows by inclusive rtime range, so from 1000 to 1010 takes rows stamped 1000 and 1010
     * as well as those between; errors are ignored.
     */
    private void deleteCache(long from, long to) {
        try {
            if (this._cacheDatabase == null || !this._cacheDatabase.isOpen()) {
                this.initDatabase();
            }
            this._cacheDatabase.execSQL("DELETE FROM MESSAGE_CACHE WHERE rtime >= ? and rtime <= ?", new Object[]{from, to});
        } catch (Exception e) {
        }
    }

    private void deleteCacheRows(List<Long> rowIds) {
        try {
            if (this._cacheDatabase == null || !this._cacheDatabase.isOpen()) {
                this.initDatabase();
            }
            // All deletions share one transaction, so a failure part way leaves every row of the
            // batch in place.
            this._cacheDatabase.beginTransaction();
            try {
                for (Long rowId : rowIds) {
                    this._cacheDatabase.delete("MESSAGE_CACHE", "rowid = ?", new String[]{String.valueOf(rowId)});
                }
                this._cacheDatabase.setTransactionSuccessful();
            } finally {
                this._cacheDatabase.endTransaction();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A JSON object yields one model; an array yields one model per object element and skips the
     * rest, so [{...}, 5, {...}] gives two; any other value yields none.
     */
    private List<SocketMessageModel> convertFromMsgList(List<String> msgList) {
        List<SocketMessageModel> list = new ArrayList<>();
        for (String msg : msgList) {
            Object obj = JsonHelper.json2Object(msg, Object.class);
            if (obj instanceof Map) {
                SocketMessageModel model = new SocketMessageModel();
                model.setModelByMap((Map<String, Object>)obj);
                list.add(model);
            } else if (obj instanceof List) {
                List<?> _childList = (List<?>)obj;
                for (Object _child : _childList) {
                    if (_child instanceof Map) {
                        SocketMessageModel model = new SocketMessageModel();
                        model.setModelByMap((Map<String, Object>)_child);
                        list.add(model);
                    }
                }
            }
        }
        return list;
    }

    private void handleMsg(List<String> msgList) {
        // The delayed runnable can fire after an overflow flush has already cleared the group,
        // passing null here.
        if (msgList == null) {
            return;
        }
        // For example 19 messages are parsed and delivered one by one on the current thread, while
        // 20 or more go to the cache and reach only the block listener.
        if (msgList.size() < 20) {
            List<SocketMessageModel> models = convertFromMsgList(msgList);
            for (SocketMessageModel model : models) {
                if (this._listener != null) {
                    this._listener.onMessageReceived(model);
                }
            }
        } else {
            LargeMessageBlockHandleThread thread = new LargeMessageBlockHandleThread(msgList);
            this.executorService.execute(thread);
        }
    }

    // Stores the messages in the cache table; returns the time range [start, end] of the inserted rows
    private synchronized long[] saveBlock(List<String> msgList) {
        try {
            this._cacheDatabase.beginTransaction();
            long[] times = new long[2];
            times[0] = System.currentTimeMillis();
            for (int i = 0; i < msgList.size(); i++) {
                // Each row takes its own timestamp, so rows of one block can share an rtime or
                // differ by a few milliseconds.
                this._ss.bindLong(1, System.currentTimeMillis());
                this._ss.bindString(2, msgList.get(i));
                this._ss.executeInsert();
            }
            times[1] = System.currentTimeMillis();
            this._cacheDatabase.setTransactionSuccessful();
            return times;
        } catch (Exception e) {
            logMsg("Saving message block failed: " + e);
            return null;
        } finally {
            // Ends the transaction on both paths; without setTransactionSuccessful the inserts are
            // rolled back.
            if (this._cacheDatabase != null && this._cacheDatabase.inTransaction()) {
                this._cacheDatabase.endTransaction();
            }
        }
    }

    private class LargeMessageBlockHandleThread extends Thread {

        List<String> msgList;

        LargeMessageBlockHandleThread(List<String> msgList) {
            this.msgList = msgList;
        }

        @Override
        public void run() {
            logMsg(String.format("开始存储消息块 %d 条", this.msgList.size()));
            saveBlock(this.msgList);
            logMsg(String.format("已存储消息块 %d 条", this.msgList.size()));
            // Starts a drain once the rows are stored; if one is already running this submission
            // returns at once, and the running loop queries again until the cache is empty unless
            // the listener refuses a batch.
            executorService.execute(readCacheMessageBlockThread);
        }
    }

    private class ReadCacheMessageBlockThread extends Thread {

        private volatile AtomicBoolean isRunning = new AtomicBoolean(false);

        @Override
        public void run() {
            // Only the first caller proceeds; a second submission while a drain runs exits here.
            if (this.isRunning.getAndSet(true)) {
                return;
            }
            // Without a block listener the rows stay cached for a later drain.
            if (_blockListener == null) {
                this.isRunning.set(false);
                return;
            }
            // Each pass takes up to BLOCK_MAX_COUNT oldest rows, hands them over, deletes them,
            // and repeats until a query finds nothing.
            while (true) {
                logMsg("开始处理缓存消息块");
                Cursor cursor = getCacheMsg();
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    logMsg("结束处理缓存消息块");
                    break;
                }
                logMsg("读取到缓存消息，共" + cursor.getCount() + "条");
                cursor.moveToFirst();
                List<String> msgList = new ArrayList<>();
                List<Long> rowIds = new ArrayList<>();
                long startTime = 0;
                long endTime = 0;
                int size = cursor.getCount();
                // Rows come ordered by rtime, so the first and last give the range read. For
                // example, rows at 1000, 1003 and 1010 give [1000, 1010]. A single row gives [t,
                // t].
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        startTime = cursor.getLong(cursor.getColumnIndex("rtime"));
                        if (size == 1) {
                            endTime = startTime;
                        }
                    } else if (i == size - 1) {
                        endTime = cursor.getLong(cursor.getColumnIndex("rtime"));
                    }
                    // Column 2 is msg, because the query selects rowid before the table's (rtime, msg).
                    rowIds.add(cursor.getLong(0));
                    msgList.add(cursor.getString(2));
                    cursor.moveToPosition(i + 1);
                }
                cursor.close();
                List<SocketMessageModel> models = convertFromMsgList(msgList);
                if (_blockListener == null) {
                    logMsg(String.format("未回调，结束处理缓存消息块 %d 条", msgList.size()));
                    break;
                }
                boolean isHandled = _blockListener.onMessageBlockReceivedInThread(models);
                // A false return leaves the batch in the cache, so the next drain delivers the
                // same rows again.
                if (!isHandled) {
                    logMsg(String.format("已回调，未处理，结束处理缓存消息块 %d 条", msgList.size()));
                    break;
                }
                if (startTime != 0 && endTime != 0) {
                    deleteCacheRows(rowIds);
                }
                logMsg(String.format("已回调，已处理，结束处理缓存消息块 %d 条", msgList.size()));
            }
            this.isRunning.set(false);
        }
    }

    private void initRunnable() {
        this._handleMessageRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the Handler's thread 100 ms after the last message and flushes whatever
                // group is open.
                handleMsg(_currentBlockList);
                _currentBlockList = null;
            }
        };
    }

    private void addMsg(String msg) {
        // With grouping off, each message is parsed and passed to the listener on the caller's
        // thread, without the cache.
        if (this.BLOCK_MAX_COUNT <= 0) {
            //非消息块的情况
            Object obj = JsonHelper.json2Object(msg, Object.class);
            if (obj instanceof Map) {
                SocketMessageModel model = new SocketMessageModel();
                model.setModelByMap((Map<String, Object>)obj);
                if (this._listener != null) {
                    this._listener.onMessageReceived(model);
                }
            } else if (obj instanceof List) {
                List<?> _childList = (List<?>)obj;
                for (Object _child : _childList) {
                    if (_child instanceof Map) {
                        SocketMessageModel model = new SocketMessageModel();
                        model.setModelByMap((Map<String, Object>)_child);
                        if (this._listener != null) {
                            this._listener.onMessageReceived(model);
                        }
                    }
                }
            }
            return;
        }
        // Messages arriving within 100 ms of each other are collected into one block
        long now = System.currentTimeMillis();
        // Trace: A at 0 opens [A] and schedules a flush at 100; B at 50 joins and the flush moves
        // to 150; if nothing else arrives, the runnable delivers [A, B] at 150.
        if (this._currentBlockList == null) {
            this._currentBlockList = new ArrayList<>();
            this._currentBlockList.add(msg);
        } else if (now - this._lastAddTime < 100) {
            this._currentBlockList.add(msg);
            this._handler.removeCallbacks(this._handleMessageRunnable);
            // Once the group passes BLOCK_MAX_COUNT it is flushed at once; the runnable posted
            // below then finds null and does nothing.
            if (this._currentBlockList.size() > this.BLOCK_MAX_COUNT) {
                handleMsg(this._currentBlockList);
                this._currentBlockList = null;
            }
        } else {
            // Reached when a gap of 100 ms or more finds a group the runnable has not flushed yet;
            // the old group goes out before the new message starts another.
            this._handler.removeCallbacks(this._handleMessageRunnable);
            handleMsg(this._currentBlockList);
            this._currentBlockList = new ArrayList<>();
            this._currentBlockList.add(msg);
        }
        this._handler.postDelayed(this._handleMessageRunnable, 100);
        this._lastAddTime = now;
    }

    private void clientAck(SocketMessageModel model) {
        // Only comtype 1 messages are acknowledged.
        if (model.comtype != 1) {
            return;
        }
        int clientType = IMManager.getOption().getClientType();
        String ackMsg = "";
        // Client type 1 sends the user ID with t set to 1; type 3 sends the provider ID, with the
        // user ID as si and the device ID as di. Both echo msgid and msgtype read from model.data.
        // For any other type ackMsg stays empty and is still passed to sendMessage.
        if (clientType == 1) {
            ackMsg = "{\"comtype\":2,\"i\":" + IMManager.getOption().getUserID() + ",\"t\":1,\"data\":{\"msgid\":\"" + JsonHelper.getValueByName(model.data, "msgid") + "\",\"msgtype\":" + JsonHelper.getValueByName(model.data, "msgtype") + "}}";
        } else if (clientType == 3) {
            ackMsg = "{\"comtype\":2,\"i\":" + IMManager.getOption().getProviderID() + ",\"t\":3,\"si\":" + IMManager.getOption().getUserID() + ",\"di\":\"" + IMManager.getOption().getDeviceID() + "\",\"data\":{\"msgid\":\"" + JsonHelper.getValueByName(model.data, "msgid") + "\",\"msgtype\":" + JsonHelper.getValueByName(model.data, "msgtype") + "}}";
        }
        SocketClient.sendMessage(ackMsg);
    }

    public interface OnMessageReceivedListener {
        /**
         * Called on whichever thread flushes the group: the caller of handleMsg or the Handler's
         * thread.
         */
        void onMessageReceived(SocketMessageModel model);
    }

    public interface OnMessageBlockReceivedListener {
        /**
         * Called on a pool thread; returning true is what lets the batch be deleted, so return it
         * only once the models are handled.
         */
        boolean onMessageBlockReceivedInThread(List<SocketMessageModel> models);
    }

    /**
     * Static, unlike _listener, so it outlives init replacing the instance.
     */
    private static OnMessageBlockReceivedListener _blockListener;
}
