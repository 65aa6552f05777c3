package com.elnoro.phoenix.ema.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's local store: the server config as one JSON row, each section's stories and each photo gallery as a
 * JSON row under its keys, and the ids of the stories read. Values always go in as parameters.
 */
class PhoenixDatabase(context: Context) : SQLiteOpenHelper(context, "phoenix.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE server_config (id INTEGER PRIMARY KEY, json TEXT NOT NULL)")
        db.execSQL("CREATE TABLE section (section_id TEXT NOT NULL, name TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (section_id, name))")
        db.execSQL("CREATE TABLE photo_gallery (title TEXT NOT NULL, section_name TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (title, section_name))")
        db.execSQL("CREATE TABLE story_state (story_id TEXT PRIMARY KEY)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Inserts or replaces one row of the given columns. */
    fun put(table: String, values: Map<String, String>) {
        val contentValues = ContentValues()
        values.forEach { (column, value) -> contentValues.put(column, value) }
        writableDatabase.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The first value of [column] in the rows where each key column equals its value, or null. */
    fun get(table: String, column: String, keys: Map<String, String>): String? =
        readableDatabase.query(table, arrayOf(column), keys.keys.joinToString(" AND ") { "$it = ?" },
            keys.values.toTypedArray(), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
}
