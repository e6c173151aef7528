/*
 * Opens the local SQLite database at schema version 3, with a login table and a cur_loc table.
 * Each table gets one seeded row when the database is first created.
 */
package com.norreria.withlogin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_VERSION = 3
        private const val DATABASE_NAME = "norreria_w"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE if not exists login (id text, app text, lat text, lng text)")

        // The login row's id is the creation time in milliseconds as text. Its app, lat and lng
        // columns start as null.
        val dbId = System.currentTimeMillis().toString()
        db!!.execSQL("INSERT INTO login (id) VALUES ('$dbId')")

        db.execSQL("CREATE TABLE cur_loc (id text, lat text, lng text)")

        // cur_loc starts with a single row whose id is '1' and whose lat and lng are null.
        db.execSQL("INSERT INTO cur_loc (id) VALUES ('1')")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Only an upgrade from version 1 adds lat and lng to login. Upgrading from version 2 to 3
        // changes nothing.
        if (oldVersion == 1) {
            db?.execSQL("ALTER TABLE login ADD COLUMN lat TEXT")
            db?.execSQL("ALTER TABLE login ADD COLUMN lng TEXT")
        }
    }
}
