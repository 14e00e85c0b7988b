/*
 * Holds one process-wide SQLite connection and a reentrant lock; callers pair lock() with
 * release(), or lockWithTransaction() with releaseWithTransaction(), around each use of the
 * returned database.
 */
package com.quamevel.envoywymap.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class EnvoyDatabase
{
	// Singleton Instance.
	private static EnvoyWymapOpenHelper _connectionHelper;
	
	// Current Database Connection.
	private static SQLiteDatabase _connection;
	
	// Connection Lock.
	private final static ReentrantLock _lock = new ReentrantLock();
	
	public static void establishConnection(Context c)
	{
		// Later calls are ignored, so the first Context given opens the connection.
		if (_connectionHelper != null) return;
		_connectionHelper = new EnvoyWymapOpenHelper(c);
		_connection = _connectionHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase EnsureInTransaction()
	{
		// Returns the shared connection only while a transaction is open, otherwise null.
		if (_connection.inTransaction())
			return _connection;
		
		return null;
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
