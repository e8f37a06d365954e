/*
 * Singleton SQLiteOpenHelper over the local "allPills.db", used here to count rows in the
 * favourites table. onCreate and onUpgrade are empty, so the helper creates and migrates no tables
 * itself. Callers must call open() before getFavsCount and close() afterwards.
 */
package com.dorronor.tiago.esldailyshot.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBhandler extends SQLiteOpenHelper implements BaseColumns {

    private static final String DATABASE_NAME = "allPills.db";
    private static final int DATABASE_VERSION = 16;
    /**
     * Created lazily by the first getInstance call; later calls return the same object and ignore
     * their context argument.
     */
    private static DBhandler instance;
    private SQLiteDatabase database;
    // Table Names
    private static final String TABLE_FAVS2 = "favs2TABLE";

    private DBhandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DBhandler getInstance(Context context) {
        if (instance == null) {
            instance = new DBhandler(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * database stays null until this runs, and getFavsCount queries it directly.
     */
    public void open() {
        database = this.getWritableDatabase();
    }

    @Override
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }

    /**
     * Counts rows by running SELECT * and reading the cursor's count. It returns -1 when the query
     * throws SQLiteException, for example when the table does not exist.
     */
    public int getFavsCount() {
        int result = -1;

        String countQuery = "SELECT  * FROM " + TABLE_FAVS2;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(countQuery, null);
            result = (cursor != null) ? cursor.getCount() : -1;
        } catch (SQLiteException e) {
            // couldn't query the table; keep -1
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }
}
