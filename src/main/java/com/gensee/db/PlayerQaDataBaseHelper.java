/*
 * Opens the database file at schema version 1. Both the create and upgrade hooks do nothing, so
 * the tables must be created by whatever code uses the opened database.
 */
package com.gensee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * GsPlayerQa.db；表由 PlayerQaDataBaseManager 自己建
 */
public class PlayerQaDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "GsPlayerQa.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which changes nothing here, so
     * any schema change has to be handled elsewhere.
     */
    private static final int DB_VERSION = 1;

    public PlayerQaDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
