/*
 * Maps FileDaoBean to rows of one SQLite table and back. Every public call goes through db(),
 * which builds a fresh helper, runs the block on its writable database and closes it, so no
 * connection outlives a call. Calls do their disk work on the caller's thread, which is why
 * CameraRepositor moves them to Dispatchers.IO. values() and read() are the two halves of the
 * mapping and must stay in step with COLUMNS and the CREATE statement.
 */
package com.gm.scan.wholes.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.gm.scan.wholes.app.QSMMyApplication

/**
 * The saved documents: one SQLite table of [FileDaoBean] rows behind a SQLiteOpenHelper.
 * A Kotlin object (QSMFileDao.insert(bean) …); each call opens the database on
 * QSMMyApplication.CONTEXT and closes it again. Values are always bound as parameters.
 */
object QSMFileDao {
    private const val TABLE = "files"
    /**
     * read() takes columns by index, so this order must match the FileDaoBean constructor call
     * there.
     */
    private val COLUMNS = arrayOf("id", "title", "paths", "type", "cardType", "creatTime", "isFolder", "fileDaoBeans")

    private class Helper : SQLiteOpenHelper(QSMMyApplication.CONTEXT, "qsm_files.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) = db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, paths TEXT, type INTEGER," +
                " cardType TEXT, creatTime INTEGER, isFolder INTEGER, fileDaoBeans TEXT)"
        )

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * The finally block closes the helper even when the block throws, so a failing call does not
     * leave the database open.
     */
    private fun <T> db(block: (SQLiteDatabase) -> T): T {
        val helper = Helper()
        try {
            return block(helper.writableDatabase)
        } finally {
            helper.close()
        }
    }

    /**
     * id is left out, so insert lets SQLite assign it and update never changes it; isFolder is
     * stored as 1 or 0.
     */
    private fun values(bean: FileDaoBean) = ContentValues().apply {
        put("title", bean.title)
        put("paths", bean.paths)
        put("type", bean.type)
        put("cardType", bean.cardType)
        put("creatTime", bean.creatTime)
        put("isFolder", bean.isFolder)
        put("fileDaoBeans", bean.fileDaoBeans)
    }

    /**
     * use closes the cursor even when reading throws; any non-zero isFolder reads back as true.
     */
    private fun read(cursor: Cursor): List<FileDaoBean> = cursor.use {
        val list = ArrayList<FileDaoBean>()
        while (it.moveToNext()) list.add(
            FileDaoBean(it.getInt(0), it.getString(1), it.getString(2), it.getInt(3), it.getString(4),
                it.getLong(5), it.getInt(6) != 0, it.getString(7))
        )
        list
    }

    /** Returns the new row id, also set on the bean. */
    fun insert(bean: FileDaoBean): Long = db { it.insert(TABLE, null, values(bean)) }.also { bean.id = it.toInt() }

    fun update(bean: FileDaoBean): Int = db { it.update(TABLE, values(bean), "id = ?", arrayOf(bean.id.toString())) }

    fun delete(bean: FileDaoBean): Int = db { it.delete(TABLE, "id = ?", arrayOf(bean.id.toString())) }

    /**
     * null when no row has that id.
     */
    fun query(id: Int): FileDaoBean? =
        db { read(it.query(TABLE, COLUMNS, "id = ?", arrayOf(id.toString()), null, null, null)).firstOrNull() }

    /** In the order saved, so a row keeps its position while new ones are added. */
    fun queryAll(): List<FileDaoBean> = db { read(it.query(TABLE, COLUMNS, null, null, null, null, "id")) }
}
