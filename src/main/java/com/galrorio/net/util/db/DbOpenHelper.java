/*
 * Creates and opens the app's local chat database through Android's SQLiteOpenHelper, with one
 * shared helper per process. On first open it creates two tables: "message" holds individual chat
 * messages and "message_master" holds one summary row per conversation. Both tables have a
 * masterId column. Callers get the helper from getInstance and can drop it with closeDB, after
 * which the next getInstance builds a fresh helper.
 */
package com.galrorio.net.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrorio.net.util.Constants;

/**
 * 数据库创建类
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file, and a
     * higher value makes it call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Every column is untyped beyond its affinity, with no primary key, NOT NULL or unique
     * constraint, so duplicate messageId rows are accepted.
     */
    private static final String MESSAGE_TABLE_CREATE =
            "CREATE TABLE "
                    + "message" + " ("
                    + "messageId" + " TEXT, "
                    + "masterId" + " TEXT, "
                    + "content" + " TEXT, "
                    + "type" + " TEXT, "
                    + "state" + " TEXT, "
                    + "duration" + " INTEGER, "
                    + "progress" + " REAL, "
                    + "sendTime" + " INTEGER, "
                    + "sendTimeStamp" + " INTEGER, "
                    + "sender" + " TEXT, "
                    + "senderType" + " TEXT, "
                    + "senderName" + " TEXT, "
                    + "receiver" + " TEXT, "
                    + "receiverType" + " TEXT, "
                    + "receiverName" + " TEXT, "
                    + "belongUser" + " TEXT, "
                    + "belongUserType" + " TEXT, "
                    + "readedFlag" + " TEXT, "
                    + "fileUUid" + " TEXT, "
                    + "fileState" + " TEXT "
                    + "); ";

    /**
     * Holds one row per conversation, keyed in practice by masterId, with the last message's type,
     * content, sender and time kept alongside for list display.
     */
    private static final String MESSAGE_MASTER_TABLE_CREATE =
            "CREATE TABLE "
                    + "message_master" + " ("
                    + "masterId" + " TEXT, "
                    + "masterName" + " TEXT, "
                    + "chatType" + " TEXT, "
                    + "lastType" + " TEXT, "
                    + "lastContent" + " TEXT, "
                    + "sender" + " TEXT, "
                    + "senderType" + " TEXT, "
                    + "senderName" + " TEXT, "
                    + "lastTime" + " INTEGER, "
                    + "creatUser" + " TEXT, "
                    + "creatUserType" + " TEXT, "
                    + "creatUserName" + " TEXT, "
                    + "chatUser" + " TEXT, "
                    + "chatUserType" + " TEXT, "
                    + "chatUserName" + " TEXT, "
                    + "ajxxId" + " TEXT, "
                    + "belongUser" + " TEXT, "
                    + "belongUserType" + " TEXT"
                    + "); ";

    /**
     * Set lazily by getInstance and cleared by closeDB, so it is null both before first use and
     * after a close.
     */
    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Wraps the application context so the helper never keeps a reference to whatever Activity or
     * View context the caller passed.
     */
    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so
        // changing these statements has no effect on installs that already have the tables.
        db.execSQL(MESSAGE_TABLE_CREATE);
        db.execSQL(MESSAGE_MASTER_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * getWritableDatabase opens the database if it is not already open, and the result is then
     * closed at once.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The helper is dropped even if closing threw, so the next getInstance always starts
            // from a new helper.
            instance = null;
        }
    }
}
