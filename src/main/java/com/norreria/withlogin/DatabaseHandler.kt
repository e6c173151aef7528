package com.norreria.withlogin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_VERSION = 3
        private const val DATABASE_NAME = "norreria_w"
    }

    /**
     * Both tables start with one row. The login id is the creation time in milliseconds, and
     * cur_loc gets the fixed id '1'.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        val create_login = "CREATE TABLE if not exists login (id text, app text, lat text, lng text)"
        db?.execSQL(create_login)

        val dbId = System.currentTimeMillis().toString()
        val SQL = "INSERT INTO login (id) VALUES ('$dbId')"
        db!!.execSQL(SQL)

        val create_curLoc = "CREATE TABLE cur_loc (id text, lat text, lng text)"
        db.execSQL(create_curLoc)

        val SQL0 = "INSERT INTO cur_loc (id) VALUES ('1')"
        db.execSQL(SQL0)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Version 1 databases lack lat and lng in login; fresh installs get them from onCreate.
        if (oldVersion == 1) {
            db?.execSQL("ALTER TABLE login ADD COLUMN lat TEXT")
            db?.execSQL("ALTER TABLE login ADD COLUMN lng TEXT")
        }
    }
}
