/*
 * Holds one process-wide SQLite connection, opened by the first establishConnection call and
 * guarded by a reentrant lock. Callers pair lock with release, or lockWithTransaction with
 * releaseWithTransaction. If a transaction is still open, release throws and the lock stays held.
 */
package com.quamevel.envoy.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class EnvoyDatabase
{
    private static EnvoyOpenHelper _connectionHelper;
    private static SQLiteDatabase _connection;
    private static final ReentrantLock _lock = new ReentrantLock();

    public static void establishConnection(Context context)
    {
        // Later calls return at once, even when given another Context.
        if (_connectionHelper != null) return;

        _connectionHelper = new EnvoyOpenHelper(context);
        _connection = _connectionHelper.getWritableDatabase();
    }

    public static SQLiteDatabase lock()
    {
        _lock.lock();
        return _connection;
    }

    public static SQLiteDatabase lockWithTransaction()
    {
        _lock.lock();
        _connection.beginTransaction();
        return _connection;
    }

    public static void release()
    {
        if (_connection.inTransaction())
            throw new IllegalStateException("A connection should not be released with an open transaction.");

        _lock.unlock();
    }

    public static void releaseWithTransaction()
    {
        if (_connection.inTransaction())
            _connection.endTransaction();

        _lock.unlock();
    }
}
