/*
 * Opens the app's SQLite file and creates its Video table on first use. getDatabase() keeps one
 * writable connection in a static field and reopens it whenever it is missing or closed. onCreate
 * runs the table DDL from VideoAction inside a transaction.
 */
package com.brarovex.familand_android.utility.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    private static SQLiteDatabase sDatabase;

    private static final String DB_NAME = "VideoTrayPhone.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static SQLiteDatabase getDatabase(Context context) {
        // A closed connection is replaced rather than returned.
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = new DBHelper(context).getWritableDatabase();
        }

        return sDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If the CREATE fails, endTransaction runs without setTransactionSuccessful and rolls
            // it back.
            db.beginTransaction();
            createDatabaseTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void createDatabaseTable(SQLiteDatabase db) {
        db.execSQL(VideoAction.CREATE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call this instead of onCreate on an existing
     * database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
