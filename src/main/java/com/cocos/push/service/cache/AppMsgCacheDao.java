/*
 * Keeps per-package app messages in the app_msg_cache SQLite table through the shared
 * DatabaseHelper. saveAppMsg inserts a row and getAppMsgList reads one package's rows in insertion
 * order. hasMsg checks whether a msg_id exists, and deleteAppMsgs removes rows by the _id each
 * message carries. Errors are printed and reported as false or an empty list rather than thrown.
 */
package com.cocos.push.service.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.push.service.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器APP消息缓存数据库的操作类
 */
public final class AppMsgCacheDao {

    private static AppMsgCacheDao instance = null;
    /**
     * Every method opens its database through this shared helper.
     */
    private DatabaseHelper databaseHelper;

    private AppMsgCacheDao(Context context) {
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public static synchronized AppMsgCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppMsgCacheDao(context);
        }

        return instance;
    }

    /**
     * Deletes by each message's _id inside one transaction, so on an exception none of the deletes
     * commit. Null entries are skipped, and ids matching no row still count as success. An empty
     * list returns true; a null list throws inside the try and returns false.
     */
    public boolean deleteAppMsgs(List<PushMessage> appMsgs) {
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // returning false.
        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        boolean inTransaction = false;

        try {
            if (db.isOpen()) {
                db.beginTransaction();
                inTransaction = true;
                for (int i = 0; i < appMsgs.size(); i++) {
                    PushMessage temp = appMsgs.get(i);
                    if (temp == null) {
                        continue;
                    }

                    db.delete("app_msg_cache", "_id=?", new String[]{String.valueOf(temp.getId())});
                }

                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs only if beginTransaction did; without setTransactionSuccessful
            // it rolls the deletes back.
            if (inTransaction) {
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * The generated _id is not written back to appMsg. deleteAppMsgs matches on that id, so
     * messages to delete should come from getAppMsgList, which fills it in. A null message or a
     * failed insert (-1) yields false.
     */
    public boolean saveAppMsg(PushMessage appMsg) {
        try {
            SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("pkg", appMsg.getPkg());
            v.put("app_id", appMsg.getAppId());
            v.put("msg_id", appMsg.getMsgId());
            v.put("app_msg", appMsg.getAppMsg());
            if (db.isOpen()) {
                return db.insert("app_msg_cache", null, v) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the package's messages oldest first by _id, and never null. The list is empty when
     * the database is closed or nothing matches. If reading fails partway, it holds the rows read
     * before the failure.
     */
    public ArrayList<PushMessage> getAppMsgList(String pkg) {
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        ArrayList<PushMessage> appMsgs = new ArrayList<PushMessage>();
        if (db.isOpen()) {
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("select * from app_msg_cache where pkg=? order by _id asc", new String[]{pkg});
                if (cursor != null && cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
                        PushMessage msg = new PushMessage();
                        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String _pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                        String _appId = cursor.getString(cursor.getColumnIndex("app_id"));
                        String _msgid = cursor.getString(cursor.getColumnIndex("msg_id"));
                        String _appMsg = cursor.getString(cursor.getColumnIndex("app_msg"));
                        msg.setId(_id);
                        msg.setPkg(_pkg);
                        msg.setAppId(_appId);
                        msg.setMsgId(_msgid);
                        msg.setAppMsg(_appMsg);
                        appMsgs.add(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return appMsgs;
    }

    /**
     * True when at least one row has this msg_id, and the ordering has no effect on that. The
     * finally block closes the cursor even on the early return.
     */
    public boolean hasMsg(String msgid) {
        SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("select * from app_msg_cache where msg_id=? order by _id desc", new String[]{msgid});
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return false;
    }
}
