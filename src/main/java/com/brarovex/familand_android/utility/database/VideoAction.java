/*
 * Records which videos have been seen in the local Video table, keyed by video id and a
 * custom-video flag stored as 1 or 0. It works on a database handed in by the caller.
 * insertSingleData counts matching rows first, so each id and flag pair is stored once. delete
 * removes rows by id, and getSawVideoId lists the stored ids for one flag value. CREATE is the DDL
 * that DBHelper runs when the database is first built.
 */
package com.brarovex.familand_android.utility.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarovex.familand_android.model.Video;

import java.util.ArrayList;

public class VideoAction {

    private static final String TAG = VideoAction.class.getSimpleName();

    private final SQLiteDatabase mSQLiteDatabase;

    private static final String TABLE_NAME = "Video";

    private static final String KEY_ID = "_id";

    private static final String IS_CUSTOM_VIDEO = "is_custom_video";
    private static final String SAW_VIDEO_ID = "video_id";

    /**
     * Video ids are stored as TEXT, so they come back as strings from getSawVideoId.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + IS_CUSTOM_VIDEO + " INTEGER,"
            + SAW_VIDEO_ID + " TEXT NOT NULL);";


    public VideoAction(SQLiteDatabase sqLiteDatabase) {
        mSQLiteDatabase = sqLiteDatabase;
    }

    public void insertSingleData(Video data){
        //如果沒存在SQLite裡面才add
        String isCustomVideo = (data.getIsCustomVideo())? "1" : "0";
        // The flag is written in as 1 or 0 while the id is bound, so the count covers only the
        // same id with the same flag.
        String query = "SELECT COUNT (*) FROM " + TABLE_NAME
                + " WHERE " + SAW_VIDEO_ID + " = ?"
                + " AND " + IS_CUSTOM_VIDEO + " = " +  isCustomVideo;

        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(data.getId())});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count == 0) {
            insertVideoToDB(data);
        }
    }

    private void insertVideoToDB(Video data) {
        ContentValues cv = new ContentValues();
        cv.put(IS_CUSTOM_VIDEO, (data.getIsCustomVideo())? 1 : 0);
        cv.put(SAW_VIDEO_ID, data.getId());

        mSQLiteDatabase.insert(TABLE_NAME, null, cv);
    }

    public boolean delete(Video data) {
        // Matches on id alone, so both custom and non-custom rows with that id are removed, and
        // the method always returns false.
        mSQLiteDatabase.delete(TABLE_NAME, SAW_VIDEO_ID + " = ?", new String[]{String.valueOf(data.getId())});

        return false;
    }

    public ArrayList<String> getSawVideoId(boolean isCustom) {
        ArrayList<String> idList = new ArrayList<>();
        String selection = IS_CUSTOM_VIDEO + " = ?";

        Cursor cr = mSQLiteDatabase.query(TABLE_NAME,
                new String[]{SAW_VIDEO_ID},
                selection, new String[]{(isCustom? "1" : "0")},
                null,
                null,
                null);

        if (cr != null) {
            while (cr.moveToNext()) {
                String videoId = cr.getString(0);
                idList.add(videoId);
            }

            cr.close();
        }

        // An empty list is returned when no row has the requested flag.
        return idList;
    }
}
