/*
 * Holds one shared writable SQLite connection for the process, guarded by a static reentrant lock.
 * establishConnection must run before the other methods, since each of them uses the connection;
 * callers pair lock with release, or lockWithTransaction with releaseWithTransaction.
 */
package com.quamevel.gofer.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class GoferDatabase {
    private static GoferOpenHelper _connectionHelper;
    private static SQLiteDatabase _connection;
    private static final ReentrantLock _lock = new ReentrantLock();
    public static void establishConnection(Context context) {
        // Later calls return early and keep the connection opened with the first context.
        if (_connectionHelper != null) {
            // Do nothing, already initialised
            return;
        }

        _connectionHelper = new GoferOpenHelper(context);
        _connection = _connectionHelper.getWritableDatabase();
    }

    public static SQLiteDatabase lock() {
        _lock.lock();

        return _connection;
    }

    /**
     * Takes no lock and returns the connection only when a transaction is already open on it,
     * otherwise null.
     */
    public static SQLiteDatabase EnsureInTransaction() {
        if (_connection.inTransaction())
            return _connection;

        return null;
    }

    public static SQLiteDatabase lockWithTransaction() {
        _lock.lock();
        _connection.beginTransaction();

        return _connection;
    }

    public static void release() {
        // Throwing here leaves the lock held.
        if (_connection.inTransaction()) {
            throw new IllegalStateException("A connection should not be released with an open transaction.");
        }

        _lock.unlock();
    }

    public static void releaseWithTransaction() {
        if (_connection.inTransaction()) {
            // The transaction commits only if the caller called setTransactionSuccessful first.
            _connection.endTransaction();
        }

        _lock.unlock();
    }
}
