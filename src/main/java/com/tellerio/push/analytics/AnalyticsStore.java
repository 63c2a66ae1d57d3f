/*
 * Queues analytics event strings in a local SQLite table and hands them out in batches for
 * sending. insertEvent adds rows with status 0, and takeBatch returns up to 20 contents and sets
 * those rows to status 1. Afterwards, deleteMarked removes the status-1 rows or resetMarked
 * returns them to 0. The single shared instance opens the database lazily from the first Context
 * passed to insertEvent or takeBatch, so one of those must run before resetMarked or deleteMarked.
 */
package com.tellerio.push.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsStore {

    /**
     * Opens the analytics4push database at schema version 1 and creates its one table on first
     * use.
     */
    final class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, "analytics4push", null, 1);
        }

        // 当数据库不存在时,会自动创建数据库,并执行此方法. 应该在此方法中创建所有需要的表. 
        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Each row is keyed by its insert time in milliseconds, stored as text, and status
            // holds the 0/1 send flag.
            db.execSQL("CREATE TABLE analytics4push" +
                    "(timestamp TEXT PRIMARY KEY NOT NULL" +
                    ", content TEXT" +
                    ", status INTEGER" +
                    ");");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final String[] columns = {"timestamp", "content", "status"};
    /**
     * Stays null until openDatabase runs; the first Context given is used and later ones are
     * ignored.
     */
    private SQLiteDatabase database = null;

    private AnalyticsStore() {
    }

    private static AnalyticsStore instance = null;

    public static synchronized AnalyticsStore getInstance() {
        if (null == instance) {
            instance = new AnalyticsStore();
        }

        return instance;
    }

    private void openDatabase(Context context) {
        if (null == database) {
            database = new DbHelper(context).getWritableDatabase();
        }
    }

    /**
     * 保存一条事件至数据库
     *
     * @param context :上下文
     * @param content :事件内容
     */
    public final long insertEvent(Context context, String content) {
        openDatabase(context);

        ContentValues values = new ContentValues();
        // The millisecond time is the primary key, so a second insert in the same millisecond
        // conflicts and insert returns -1 instead of a row id.
        values.put(columns[0], System.currentTimeMillis());
        values.put(columns[1], content);
        values.put(columns[2], 0);     //0:未同步   1:已标记为发送中

        return database.insert("analytics4push", null, values);
    }

    // 将批量事件标识为已发送
    public final List<String> takeBatch(Context context) {
        openDatabase(context);

        // Takes at most 20 rows of any status, in no stated order.
        Cursor cursor = database.rawQuery("select * from analytics4push LIMIT 20", null);
        if (cursor.getCount() > 0) {
            List<String> result = new ArrayList<String>();

            String tmp;
            StringBuffer buffer = new StringBuffer();
            while (cursor.moveToNext()) {
                tmp = cursor.getString(cursor.getColumnIndex(columns[0]));
                buffer.append("'" + tmp + "'").append(",");
                result.add(cursor.getString(cursor.getColumnIndex(columns[1])));
            }

            // Drops the trailing comma, so '1700000000001','1700000000002', becomes the list used
            // in the in(...) clause below.
            String markedEventIds = buffer.length() > 0 ? buffer.toString().substring(0, buffer.length() - 1) : "";
            buffer.setLength(0);

            cursor.close();

            ContentValues values = new ContentValues();
            values.put(columns[2], 1);
            database.update("analytics4push", values, "timestamp in(" + markedEventIds + ")", null);

            return result;
        }
        cursor.close();
        // An empty table yields null rather than an empty list.
        return null;
    }

    public final void resetMarked() {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        // Puts every in-flight row back to unsent so a later takeBatch can pick it up again.
        database.update("analytics4push", values, "status=1", null);
    }

    // 从数据库删除已经完成网络同步的事件
    public final int deleteMarked(boolean isPushEvent) {
        //物理删除
        return database.delete("analytics4push", "status=?", new String[]{"1"});
    }

}
