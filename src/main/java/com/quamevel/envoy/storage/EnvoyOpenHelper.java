/*
 * Creates and upgrades the SQLite database named work. It holds the message inbox and outbox, chat
 * messages, task collections with their tasks, parts and keys, and sessions with their breaks.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower.
 * Both build the task tables through createTaskTables. runMaintenance is static and separate:
 * given an open connection, it deletes finished rows in an order where each delete depends on the
 * rows earlier ones left.
 */
package com.quamevel.envoy.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EnvoyOpenHelper extends SQLiteOpenHelper
{
    private static final String _databaseName = "work";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, with the stored version as oldVersion.
     */
    private static final int _databaseVersion = 2;

    public EnvoyOpenHelper(Context context)
    {
        super(context, _databaseName, null, _databaseVersion);
    }

    /**
     * Deletes inbox rows that are both confirmed and processed, and outbox rows that are both
     * acknowledged and processed. The flag columns are INTEGER, so any nonzero value counts as
     * true in these WHERE clauses.
     */
    public static void runMaintenance(SQLiteDatabase connection)
    {
        connection.execSQL("DELETE FROM MessageInbox " +
                           "WHERE Confirmed AND Processed");

        connection.execSQL("DELETE FROM MessageOutbox " +
                           "WHERE Acknowledged AND Processed");

        // Runs before the Task delete, using Active alone. Parts of Deactivating tasks are
        // therefore removed even though their Task rows are kept below.
        connection.execSQL("DELETE FROM TaskPart " +
                           "WHERE TaskId IN (SELECT Id FROM Task WHERE NOT Active)");

        connection.execSQL("DELETE FROM Task " +
                           "WHERE NOT (Active OR Deactivating)");

        // Runs after Task is pruned, so it drops each collection left with no active or
        // deactivating task.
        connection.execSQL("DELETE FROM TaskCollection " +
                           "WHERE (SELECT COUNT(*) FROM Task WHERE (Active OR Deactivating) AND Task.TaskCollectionId = TaskCollection.Id) = 0");

        // Runs last among the task deletes, so it removes keys whose collection, task or part was
        // just deleted. A NULL TaskId or TaskPartId is not treated as orphaned.
        connection.execSQL("DELETE FROM TaskKey " +
                           "WHERE TaskCollectionId NOT IN (SELECT Id FROM TaskCollection) " +
                           "OR (TaskId IS NOT NULL AND TaskId NOT IN (SELECT Id FROM Task)) " +
                           "OR (TaskPartId IS NOT NULL AND TaskPartId NOT IN (SELECT Id FROM TaskPart))");

        connection.execSQL("DELETE FROM ChatMessage " +
                           "WHERE Seen");

        // Keeps every unfinished session, plus the one with the highest Id whether finished or
        // not. Example: with Ids 1, 2 and 3 all finished, 1 and 2 are deleted and 3 stays.
        connection.execSQL("DELETE FROM Session " +
                           "WHERE FinishedAt IS NOT NULL " +
                           "AND Id NOT IN (SELECT Id FROM Session ORDER BY Id DESC LIMIT 1)");

        // The same rule applies to breaks, taken over all breaks regardless of SessionId.
        connection.execSQL("DELETE FROM SessionBreak " +
                "WHERE FinishedAt IS NOT NULL " +
                "AND Id NOT IN (SELECT Id FROM SessionBreak ORDER BY Id DESC LIMIT 1)");
    }

    public void onCreate(SQLiteDatabase connection)
    {
        connection.execSQL("CREATE TABLE MessageInbox " +
                           "(" +
                           "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                           "  Source INTEGER NOT NULL, " +
                           "  Destination INTEGER NOT NULL, " +
                           "  UniqueIdentifier TEXT NOT NULL, " +
                           "  TypeCode INTEGER NOT NULL, " +
                           "  SubtypeCode INTEGER NOT NULL, " +
                           "  Data BLOB NOT NULL, " +
                           "  MessageAt INTEGER NOT NULL, " +
                           "  ReceiptCode INTEGER NULL, " +
                           "  Confirmed INTEGER NOT NULL DEFAULT 0, " +
                           "  ConfirmedAt INTEGER NULL, " +
                           "  Processed INTEGER NOT NULL DEFAULT 0, " +
                           "  ProcessedAt INTEGER NULL " +
                           ")");

        // Serves lookups of a message by source, destination and unique identifier together.
        connection.execSQL("CREATE INDEX IX_MessageInbox_Key " +
                           "ON MessageInbox " +
                           "  (Source, Destination, UniqueIdentifier)");

        connection.execSQL("CREATE TABLE MessageOutbox " +
                           "(" +
                           "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                           "  Source INTEGER NOT NULL, " +
                           "  Destination INTEGER NOT NULL, " +
                           "  UniqueIdentifier TEXT NOT NULL, " +
                           "  TypeCode INTEGER NOT NULL, " +
                           "  SubtypeCode INTEGER NOT NULL, " +
                           "  Data BLOB NOT NULL, " +
                           "  MessageAt INTEGER NOT NULL, " +
                           "  ReceiptCode INTEGER NULL, " +
                           "  Acknowledged INTEGER NOT NULL DEFAULT 0, " +
                           "  AcknowledgedAt INTEGER NULL, " +
                           "  Processed INTEGER NOT NULL DEFAULT 0, " +
                           "  ProcessedAt INTEGER NULL, " +
                           "  ProcessingSystem TEXT NULL, " +
                           "  ProcessingTag TEXT NULL " +
                           ")");

        connection.execSQL("CREATE INDEX IX_MessageOutbox_Key " +
                           "ON MessageOutbox " +
                           "  (Source, Destination, UniqueIdentifier)");

        // Seen starts at 0, and runMaintenance deletes a row once Seen is nonzero.
        connection.execSQL("CREATE TABLE ChatMessage " +
                           "(" +
                           "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                           "  Seen INTEGER NOT NULL DEFAULT 0, " +
                           "  Source TEXT NOT NULL, " +
                           "  Sender TEXT NULL," +
                           "  Body TEXT NOT NULL" +
                           ")");

        createTaskTables(connection);
    }

    /**
     * Creates the collection, task, part and key tables with their indexes, plus the session and
     * break tables. Both onCreate and onUpgrade call it.
     */
    void createTaskTables(SQLiteDatabase connection)
    {
        connection.execSQL("CREATE TABLE TaskCollection " +
                "(" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  NetworkId INTEGER," +
                "  Data BLOB NOT NULL" +
                ")");

        // Active, Deactivating and Seen have no defaults, so every insert must supply them.
        connection.execSQL("CREATE TABLE Task " +
                           "(" +
                           "  Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                           "  TaskCollectionId INTEGER NOT NULL, " +
                           "  NetworkId INTEGER, " +
                           "  Active INTEGER NOT NULL, " +
                           "  Deactivating INTEGER NOT NULL, " +
                           "  Seen INTEGER NOT NULL, " +
                           "  CreatedAt INTEGER NOT NULL, " +
                           "  ActionableAt INTEGER NOT NULL, " +
                           "  Kind TEXT NOT NULL, " +
                           "  State TEXT NOT NULL, " +
                           "  Data BLOB NOT NULL" +
                           ")");

        connection.execSQL("CREATE TABLE TaskPart " +
                "(" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "  TaskId INTEGER NOT NULL, " +
                "  NetworkId INTEGER, " +
                "  Ordering INTEGER NOT NULL, " +
                "  Kind TEXT NOT NULL, " +
                "  State TEXT NOT NULL, " +
                "  Data BLOB NOT NULL" +
                ")");

        connection.execSQL("CREATE TABLE TaskKey " +
                           "(" +
                           "  Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                           "  TaskCollectionId INTEGER NOT NULL, " +
                           "  TaskId INTEGER, " +
                           "  TaskPartId INTEGER, " +
                           "  Kind TEXT NOT NULL, " +
                           "  Value BLOB" +
                           ")");

        connection.execSQL("CREATE INDEX IX_TaskCollection_NetworkId_Key " +
                "ON TaskCollection " +
                "  (NetworkId)");

        connection.execSQL("CREATE INDEX IX_Task_NetworkId_Key " +
                "ON Task " +
                "  (NetworkId)");

        connection.execSQL("CREATE INDEX IX_Task_TaskCollectionId_Key " +
                "ON Task " +
                "  (TaskCollectionId)");

        connection.execSQL("CREATE INDEX IX_TaskPart_TaskId_Key " +
                "ON TaskPart " +
                "  (TaskId)");

        // Serves lookups of keys by kind and value.
        connection.execSQL("CREATE INDEX IX_TaskKey_ValueKey " +
                           "ON TaskKey " +
                           "  (Kind, Value)");

        connection.execSQL("CREATE TABLE Session " +
                "(" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "  StartedAt INTEGER NOT NULL, " +
                "  FinishedAt INTEGER, " +
                "  FinishedBy TEXT" +
                ")");

        connection.execSQL("CREATE TABLE SessionBreak " +
                "(" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "  SessionId INTEGER NOT NULL, " +
                "  StartedAt INTEGER NOT NULL, " +
                "  FinishedAt INTEGER, " +
                "  FinishedBy TEXT" +
                ")");
    }

    /**
     * Handles only the step from below 2 upward. Task and TaskNote are dropped, losing their rows,
     * and createTaskTables rebuilds the task tables with the current schema.
     */
    public void onUpgrade(SQLiteDatabase connection, int oldVersion, int newVersion)
    {
        if (oldVersion < 2 && newVersion >= 2)
        {
            connection.execSQL("DROP TABLE Task");
            connection.execSQL("DROP TABLE TaskNote");

            createTaskTables(connection);
        }
    }
}
