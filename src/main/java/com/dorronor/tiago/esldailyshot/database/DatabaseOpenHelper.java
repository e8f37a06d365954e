/*
 * Opens "externalPills.db" through SQLiteAssetHelper, which copies the database shipped in the
 * app's assets on first use. setForcedUpgrade at the current version makes the library replace an
 * older local copy with the asset instead of running upgrade scripts.
 */
package com.dorronor.tiago.esldailyshot.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "externalPills.db";
    private static final int DATABASE_VERSION = 4;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setForcedUpgrade(DATABASE_VERSION);
    }

}
