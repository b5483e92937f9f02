/*
 * Singleton entry point to the app database through a SqlBrite BriteDatabase that wraps the shared
 * DbOpenHelper. It offers raw queries, inserts, deletes and updates, a MAX lookup, and a batch
 * update that runs inside one transaction. Every method runs synchronously on the calling thread.
 * When called on the main thread, the methods only log a warning and still run. Cursors returned
 * by queryAsynchronous belong to the caller, while getMaxOrder closes its own.
 */
package com.dravera.ex.core.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.text.TextUtils

import com.dravera.ex.App
import com.elvishew.xlog.XLog
import com.squareup.sqlbrite.BriteDatabase
import com.squareup.sqlbrite.SqlBrite

import rx.schedulers.Schedulers

class DatabaseExecutor {

    companion object INSTANCE {

        private var instance: DatabaseExecutor? = null

        /**
         * The whole check-and-create runs under the class lock, so concurrent callers get a single
         * instance. The inner synchronized re-enters the same monitor.
         */
        fun getInstance(): DatabaseExecutor {
            synchronized(DatabaseExecutor::class) {
                if (instance == null) {
                    synchronized(DatabaseExecutor::class) {
                        instance = DatabaseExecutor()
                    }
                }
                return instance!!
            }
        }
    }

    /**
     * Built once per instance, so every method shares one BriteDatabase over the helper from
     * DbOpenHelper.getInstance.
     */
    private val db: BriteDatabase =
            SqlBrite.Builder().build().wrapDatabaseHelper(DbOpenHelper.getInstance(App.getContext()) as SQLiteOpenHelper, Schedulers.io())

    /**
     * Each read of this property opens a new transaction, which the caller must mark successful
     * and end.
     */
    val dbTransaction: BriteDatabase.Transaction get() {
        return db.newTransaction()
    }

    /**
     * Builds the SQL by appending text. For example, table coin, column sort and where "type=1"
     * give SELECT MAX(sort) FROM coin WHERE type=1, and an empty where leaves out the WHERE
     * clause. An aggregate over no rows returns one NULL row, which getInt reads as 0. The use
     * block closes the cursor.
     */
    fun getMaxOrder(tableName: String, columName: String, where: String): Int {
        val sqlBuffer = StringBuffer("SELECT MAX(").append(columName).append(") FROM ").append(tableName)
        if (!TextUtils.isEmpty(where)) {
            sqlBuffer.append(" WHERE ").append(where)
        }
        db.query(sqlBuffer.toString()).use { cursor ->
            return if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else 0
        }
    }

    /**
     * Any exception from the insert is logged and turned into -1. Otherwise the result of
     * db.insert is returned.
     */
    fun insertAsynchronous(tableName: String, params: ContentValues): Long {
        return try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                XLog.w(javaClass.simpleName, "ERROR , e: queryAsynchronous in Main Thread")
            }
            XLog.d("${javaClass.simpleName}insertAsynchronous,tableName:$tableName")
            db.insert(tableName, params)
        } catch (e: Exception) {
            XLog.e("${javaClass.simpleName}insert ERROR,tableName:$tableName", e)
            -1
        }
    }

    /**
     * Unlike insert, this has no try block, so SQL errors reach the caller. It returns the count
     * from db.delete.
     */
    fun deleteAsynchronous(tableName: String, where: String, vararg args: String?): Int {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            XLog.w(javaClass.simpleName, "ERROR , e: queryAsynchronous in Main Thread")
        }
        XLog.d("${javaClass.simpleName}deleteAsynchronous,tableName:$tableName;where:$where;args:${args.size}")
        return db.delete(tableName, where, *args)
    }

    /**
     * Exceptions propagate here as well. It returns the count from db.update.
     */
    fun updateAsynchronous(tabName: String, values: ContentValues, where: String, vararg args: String): Int {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            XLog.w(javaClass.simpleName, "ERROR , e: queryAsynchronous in Main Thread")
        }
        XLog.d("${javaClass.simpleName}updateAsynchronous,tableName:$tabName;where:$where;args:${args.size}")
        return db.update(tabName, values, where, *args)
    }

    /**
     * Each triple holds the values, the where clause and its arguments, and each is applied with
     * CONFLICT_REPLACE in one transaction on the writable database. An item that throws is logged
     * and skipped, and the rest still commit. The count is the number of calls that did not throw,
     * not the number of rows changed. For example, with three items of which one throws, the
     * method returns 2.
     */
    fun batchUpdateValues(tabName: String, values: MutableList<out Triple<ContentValues, String?, Array<String>>>): Int {
        var updateCount = 0
        val writeDb = db.writableDatabase
        writeDb.beginTransaction()
        try {
            for (item in values) {
                try {
                    db.update(tabName, item.first, SQLiteDatabase.CONFLICT_REPLACE, item.second, *item.third)
                    updateCount += 1
                } catch (e: Exception) {
                    XLog.e("${javaClass.simpleName}batchUpdateValues", e)
                }
            }
            writeDb.setTransactionSuccessful()
        } finally {
            writeDb.endTransaction()
        }
        return updateCount
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    fun queryAsynchronous(sql: String, vararg args: String): Cursor {
        val isMain = Looper.getMainLooper() == Looper.myLooper()
        if (isMain) {
            XLog.w(javaClass.simpleName, "ERROR , e: queryAsynchronous in Main Thread")
        }
        XLog.d("queryAsynchronous,main:$isMain sql:$sql;args:$args")
        return db.query(sql, *args)
    }

}
