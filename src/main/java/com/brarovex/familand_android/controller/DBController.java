/*
 * Wraps one writable SQLite database, obtained through DBHelper, and forwards video inserts,
 * deletes and seen-id queries to a VideoAction built on that database. getInstance lazily creates
 * a single shared instance under a class lock. releaseDBController closes the database and the
 * helper and clears the instance, so the next getInstance opens everything again. handleMessage
 * returns false for every message.
 */
package com.brarovex.familand_android.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.database.DBHelper;
import com.brarovex.familand_android.utility.database.VideoAction;

import java.util.ArrayList;

public class DBController implements Handler.Callback {

    private static final String TAG = DBController.class.getSimpleName();
    /**
     * Volatile so that the unlocked null check in releaseDBController sees a value written inside
     * the lock by another thread.
     */
    private static volatile DBController sDBController;
    private final SQLiteDatabase mWriteSQLiteDatabase;
    private final DBHelper mDBHelper;

    private VideoAction mVideoAction;

    public DBController(Context context) {
        mDBHelper = new DBHelper(context);
        mWriteSQLiteDatabase = DBHelper.getDatabase(context);
        mVideoAction = new VideoAction(mWriteSQLiteDatabase);
    }

    public static DBController getInstance(Context context) {
        synchronized (DBController.class) {
            if (sDBController == null) {
                // Built from the application context, so the long-lived instance does not hold on
                // to the caller's activity or service.
                sDBController = new DBController(context.getApplicationContext());
            }
        }
        return sDBController;
    }

    public static void releaseDBController(){
        if(sDBController != null){
            // The check is repeated under the lock because another thread may have released or
            // replaced the instance since the unlocked check.
            synchronized (DBController.class){
                if(sDBController != null){
                    sDBController.closeDB();
                    // Cleared only after closing, so a later getInstance never gets back a
                    // controller whose database is closed.
                    sDBController = null;
                }
            }
        }
    }

    public void insertSingleData(Video video) {
        mVideoAction.insertSingleData(video);
    }

    public void delete(Video video) {
        mVideoAction.delete(video);
    }

    public ArrayList<String> getSawVideoId(boolean isCustomVideo){
        return mVideoAction.getSawVideoId(isCustomVideo);
    }

    private void closeDB(){
        // The database taken from DBHelper.getDatabase is closed before the helper itself.
        mWriteSQLiteDatabase.close();
        mDBHelper.close();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
