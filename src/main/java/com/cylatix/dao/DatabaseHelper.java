/*
 * Opens the local SQLite database "cylatix" at schema version 3, and creates its usuario table the
 * first time the database is built.
 */
package com.cylatix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cylatix";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String USUARIO_TABLE_CREATE =
            "CREATE TABLE usuario ( id_usuario TEXT,  nome TEXT);";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USUARIO_TABLE_CREATE);
    }

    /**
     * The body is empty, so a version change leaves existing databases with the tables they
     * already had.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
