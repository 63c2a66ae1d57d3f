/*
 * Opens the push cache SQLite database at a path under the CacheManager cache root, as one shared
 * instance, and creates its two tables at schema version 1. onUpgrade does nothing, so raising the
 * version alters no existing table. closeInstance closes the database and drops the instance so
 * the next getInstance reopens it.
 */
package com.cocos.push.service.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cocos.push.service.cache2.CacheManager;

public final class DatabaseHelper extends SQLiteOpenHelper {
    //温馨提示：
    //1.修改表结构时，请同步修改onCreate()方法中的create table语句
    //2.升级时，请在onUpgrade()方法中编写升级语句
    private static String dbPath = null;
    private static volatile DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, DatabaseHelper.dbPath, (SQLiteDatabase.CursorFactory) null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The path must be set before the constructor runs, because the constructor passes the
            // static dbPath to SQLiteOpenHelper as the database name.
            dbPath = CacheManager.getCacheRoot(context) + "/joyCache/push/cocosPush.db";
            instance = new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_msg_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, app_id TEXT, msg_id TEXT, app_msg TEXT); ");
        db.execSQL("CREATE TABLE feedback4push(msgid TEXT PRIMARY KEY NOT NULL, timestamp LONG, content TEXT, status INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void closeInstance(){
        if (null != instance){
            try{
                instance.getWritableDatabase().close();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Cleared so that getInstance recomputes the path and builds a new helper.
            instance = null;
        }
    }
}
