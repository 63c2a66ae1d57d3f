/*
 * Keeps per-message feedback records in the feedback4push table of a shared DatabaseHelper, looked
 * up by message id. saveFeedback stores a record with status 0, and markFeedbackSent sets status 1
 * and replaces its content. getMarkedFeedback lists the status-1 records, and deleteFeedback
 * removes one by id. Each database method catches any exception and prints it, and those with a
 * result then return -1 or null instead of throwing.
 */
package com.tellerio.push.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.push.service.cache.DatabaseHelper;

import java.security.SecureRandom;
import java.util.ArrayList;

public final class FeedbackStore {

    private DatabaseHelper database;

    private static FeedbackStore instance;

    /**
     * The helper is fetched once from the first Context; later getInstance calls ignore their
     * Context.
     */
    private FeedbackStore(Context context) {
        database = DatabaseHelper.getInstance(context);
    }

    public static synchronized FeedbackStore getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackStore(context);
        }

        return instance;
    }

    public final long saveFeedback(String msgId, String content) {
        // Stays -1 if the database is not open or the insert throws; otherwise it holds the new
        // row id from insert.
        long result = -1L;
        try {
            SQLiteDatabase sqliteDb = database.getWritableDatabase();
            if (sqliteDb.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("msgid", msgId);
                values.put("timestamp", System.currentTimeMillis());
                values.put("content", content);
                values.put("status", 0);     //0:未标识已发送成功   1:已标识为反馈成功   待反馈ok后就删除
                result = sqliteDb.insert("feedback4push", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final String getFeedbackContent(String msgId) {
        String result = null;
        try {
            SQLiteDatabase sqliteDb = database.getWritableDatabase();
            Cursor cursor = sqliteDb.query("feedback4push", new String[]{"content"}, "msgid=?", new String[]{msgId}, null, null, null);
            // Only an exact single match counts; no row or several rows with this msgid give null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 标记为已发送过的反馈
     *
     * @param msgId :消息id
     */
    public final void markFeedbackSent(String msgId, String payload) {
        try {
            SQLiteDatabase sqliteDb = database.getWritableDatabase();    //如果那边记录不存在就不会标记了.同时也不会去发消息
            ContentValues values = new ContentValues();
            // getMarkedFeedback selects rows by this same "1" value.
            values.put("status", "1");
            values.put("content", payload);
            // If no row has this msgid, nothing is updated and no error is raised.
            sqliteDb.update("feedback4push", values, "msgid=?", new String[]{msgId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final ArrayList<String> getMarkedFeedback() {
        ArrayList<String> result = null;
        try {
            SQLiteDatabase sqliteDb = database.getWritableDatabase();

            // 删除两天前已经存在的反馈
            if (new SecureRandom().nextInt(10) < 2) {
                // Cleanup runs only when nextInt(10) returns 0 or 1, so on about one call in five.
                // 1000*60*60*24*2 = 172800000 ms, which fits in int before widening to long.
                long twoDays = 1000 * 60 * 60 * 24 * 2;
                long qualificationTime = System.currentTimeMillis() - twoDays;
                // Removes rows of any status older than the cutoff, sent or not.
                sqliteDb.delete("feedback4push", "timestamp<?", new String[]{qualificationTime + ""});
            }

            Cursor cursor = sqliteDb.query("feedback4push", new String[]{"msgid", "content"}, "status=?", new String[]{"1"}, null, null, null);
            if (cursor.getCount() > 0) {
                // The list alternates id and content, e.g. [id1, content1, id2, content2]; it
                // stays null when no row is marked.
                result = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex("msgid")));
                    result.add(cursor.getString(cursor.getColumnIndex("content")));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final int deleteFeedback(String msgId) {
        int result = -1;
        try {
            SQLiteDatabase sqliteDb = database.getWritableDatabase();
            // Returns the number of rows removed, which is 0 when the id is unknown.
            result = sqliteDb.delete("feedback4push", "msgid=?", new String[]{msgId});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
