/*
 * Stores PromptItem records in one SQLite table named prot through a nested SQLiteOpenHelper. Each
 * write builds ContentValues from the item's title, description and two time fields. It then goes
 * through getWritableDatabase, which opens or creates the database file on first use.
 */
package com.milanix.promptword.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PromptDao {

    private static final String TAG = "PromptDao";
    public DbOpenHelper dbHelper;
    private Context context;

    public PromptDao(Context context) {
        this.context = context;
        // dbHelper is an instance field that is still null here, so every PromptDao creates its
        // own helper.
        if (dbHelper == null) {
            this.dbHelper = new DbOpenHelper(this.context, "teleprompter.db");
        }
    }

    public final void updatePrompt(PromptItem item) {

        // Matches the single row whose _id equals rowId. An id with no row updates nothing.
        String[] args = {"" + item.rowId};

        ContentValues newRow = new ContentValues();
        // getTitle and getDescription never return null, which keeps the NOT NULL text columns
        // satisfied.
        newRow.put("title", item.getTitle());
        newRow.put("description", item.getDescription());
        newRow.put("last_play_time", item.lastPlayTime);
        newRow.put("create_time", item.createTime);

        this.dbHelper.getWritableDatabase().update("prot", newRow, "_id=?", args);
    }

    /**
     * Adds the item as a new row and returns its _id, or -1 when the insert failed.
     */
    public final long insertPrompt(PromptItem item) {
        ContentValues newRow = new ContentValues();
        newRow.put("title", item.getTitle());
        newRow.put("description", item.getDescription());
        newRow.put("last_play_time", item.lastPlayTime);
        newRow.put("create_time", item.createTime);

        return this.dbHelper.getWritableDatabase().insert("prot", null, newRow);
    }

    public static final class DbOpenHelper extends SQLiteOpenHelper {
        public DbOpenHelper(Context context, String name) {
            // Schema version 3. A database stored under a lower version is passed to onUpgrade.
            super(context, name, null, 3);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS prot ( _id INTEGER PRIMARY KEY autoincrement NOT NULL,title TEXT NOT NULL,last_play_time INTEGER NOT NULL,create_time INTEGER NOT NULL,description TEXT NOT NULL )");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards the table with all its rows and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS prot");
            this.onCreate(db);
        }
    }
}
