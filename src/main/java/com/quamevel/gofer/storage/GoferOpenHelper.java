/*
 * Builds and trims the app's local SQLite database through Android's SQLiteOpenHelper. onCreate
 * creates the message, chat and work tables, and onUpgrade drops and rebuilds single tables by
 * version range, calling the same private create helpers that onCreate uses. Static maintenance
 * methods take an already open database and delete rows by flag values and by cutoffs built from
 * DateTime and TimeSpan. Those cutoffs are written into the SQL as tick numbers and compared with
 * the stored timestamp columns. clearSynchronisedData resets one tagged synchronised table and
 * removes its rows. Table and column names are public constants, but the CREATE statements also
 * spell the column names out as literals.
 */
package com.quamevel.gofer.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

public class GoferOpenHelper extends SQLiteOpenHelper {
    // Reference table ids
    public static int CUSTOMER_TABLE_ID = 1;
    public static int DEPOT_TABLE_ID = 2;
    public static int DRIVER_TABLE_ID = 3;
    public static int PRODUCT_TABLE_ID = 4;
    public static int AIRCRAFT_UNITS_TABLE_ID = 5;
    public static int ALLOCATION_DEPOT_TABLE_ID = 6;
    public static int BARCODE_RULE_TABLE_ID = 7;
    public static int GOFER_STATUS_TABLE_ID = 8;
    public static int ANCILLARIES_TABLE_ID = 9;
    public static int DRIVER_LOGIN_QUESTIONS_TABLE_ID = 10;

    /**
     * Used as the Id of the single row that createGoferAvanceTables inserts into the Sequence
     * table.
     */
    public static int SEQUENCE_TABLE_CLIENT_ID = 1;

    public static final String SESSION_ACTUALISATION_EVENT = "Actualisation";
    public static final String SPEED_LIMIT_UPDATE = "SpeedLimit";

    /**
     * Checks only whether the database file is present at the path the Context gives for that
     * name. It neither opens nor creates the database, so it can be called before any helper is
     * built.
     */
    public static boolean databaseExists(Context context, String databaseName)
    {
        return context.getDatabasePath(databaseName).exists();
    }

    // Logging tag
    final static String _logTag = "GoferOpenHelper";

    // Database Version
    public static final int DATABASE_VERSION = 23;

    /**
     * File name handed to SQLiteOpenHelper. Passing this same value to databaseExists tells
     * whether onCreate has already produced the file.
     */
    public static final String DATABASE_NAME = "avancegofer";

    // Table names

    public final static String DATABASE_TABLE_CUSTOMER = "Customer";
    /**
     * The Waypoint table is seeded with three fixed rows on creation, so Ids 1 to 3 are taken
     * before any app insert.
     */
    public static final String DATABASE_TABLE_WAYPOINT = "Waypoint";

    public static final String DATABASE_TABLE_ALLOCATIONMANIFEST = "AllocationManifest";

    public final static String DATABASE_TABLE_GOFERALLOCATION = "GoferAllocation";
    public final static String DATABASE_TABLE_GOFERALLOCATIONTRANSCRIPT = "GoferAllocationTranscript";

    public static final String DATABASE_TABLE_WAYPOINT_ORDERING = "WaypointOrdering";

    public static final String DATABASE_TABLE_DEPOTSCAN = "DepotScan";

    public static final String DATABASE_TABLE_FATIGUE_MANAGEMENT_AUDIT = "FatigueManagementAudit";
    //SPEED EXCEPTIONS
    public static final String DATABASE_TABLE_SPEED_EXCEPTIONS = "SpeedExceptions";

    public static final String DATABASE_TABLE_PRINT_JOB = "PrintJob";

    public static final String DATABASE_TABLE_ALLOCATION_ADJUSTMENT = "AllocationTimeAdjustment";

    public static final String DATABASE_TABLE_FATIGUE_MANAGEMENT = "FatigueManagement";
    
    public static final String DATABASE_TABLE_CHAT_MESSAGE = "ChatMessage";

    /**
     * The value is "Sequence", an ordinary app table. It is separate from SQLite's internal
     * sqlite_sequence, which SQLite keeps for the AUTOINCREMENT keys.
     */
    public static final String DATABASE_TABLE_SQLITE_SEQUENCE = "Sequence";

    public static final String DATABASE_TABLE_SYNCHRONISEDTABLE = "SynchronisedTable";
    public static final String DATABASE_TABLE_SYNCHRONISEDROW = "SynchronisedRow";

    public static final String DATABASE_TABLE_CONSIGNMENTITEM = "ConsignmentItem";
    public static final String DATABASE_TABLE_ASSOCIATION = "Association";
    public static final String DATABASE_TABLE_DRIVER_DECLARATION = "DriverDeclaration";
    public static final String DATABASE_TABLE_CONSIGNMENTMOVEMENT = "ConsignmentMovement";
    public static final String DATABASE_TABLE_TRANSFER = "Transfer";
    public static final String DATABASE_TABLE_WORK = "Work";
    public static final String DATABASE_TABLE_VERSION = "Version";
    public static final String DATABASE_TABLE_WAYPOINTVISIT = "WaypointVisit";
    public static final String DATABASE_TABLE_SESSION = "Session";
    public static final String DATABASE_TABLE_SESSIONBREAK = "SessionBreak";

    // Column names Sequence (Id standard in all the tables)
    public static final String KEY_SQLITE_SEQUENCE_ROW_ROWID = "Id";
    /**
     * Column names used with ContentValues when the Sequence row is inserted. They must match the
     * literal names in the CREATE TABLE for Sequence.
     */
    public static final String KEY_SQLITE_SEQUENCE_ROW_CLIENTID = "ClientId";

    // column names more important fields
    public static final String KEY_SYNCHRONISEDTABLE_ROWID = "Id";
    /**
     * These names are used in clearSynchronisedData's update, so they must stay equal to the
     * literal column names in the SynchronisedTable CREATE statement.
     */
    public static final String KEY_SYNCHRONISEDTABLE_ASSOCIATIONID = "AssociationId";
    public static final String KEY_SYNCHRONISEDTABLE_TAG = "Tag";
    public static final String KEY_SYNCHRONISEDTABLE_GENERATION = "Generation";
    public static final String KEY_SYNCHRONISEDTABLE_VERSION = "Version";

    /**
     * Column constants for SynchronisedRow. The CREATE statement and the searchable-column indexes
     * repeat these names as literals, so renaming a column means changing both places.
     */
    public static final String KEY_SYNCHRONISEDROW_ROWID = "Id";
    public static final String KEY_SYNCHRONISEDROW_ASSOCIATIONID = "AssociationId";
    public static final String KEY_SYNCHRONISEDROW_SYNCHRONISEDTABLEID = "SynchronisedTableId";
    public static final String KEY_SYNCHRONISEDROW_REMOTEID = "RemoteId";
    public static final String KEY_SYNCHRONISEDROW_VERSION = "Version";
    public static final String KEY_SYNCHRONISEDROW_PROPERTIES = "Properties";
    public static final String KEY_SYNCHRONISEDROW_FIRSTINTEGERSEARCHABLE = "FirstIntegerSearchable";
    public static final String KEY_SYNCHRONISEDROW_SECONDINTEGERSEARCHABLE = "SecondIntegerSearchable";
    public static final String KEY_SYNCHRONISEDROW_FIRSTSTRINGSEARCHABLE = "FirstStringSearchable";
    public static final String KEY_SYNCHRONISEDROW_SECONDSTRINGSEARCHABLE = "SecondStringSearchable";

    //Determines how many days worth of job information should be kept during maintenance
    public static int DAYS_TO_RETAIN_INACTIVE_JOBS = 2;
    /**
     * Multiplied by 24 to build the one-day TimeSpan used by the audit and log cutoffs.
     */
    public static int ONE_DAY = 1;


    /**
     * Constructor
     *
     * @param context
     */
    public GoferOpenHelper(Context context) {
        // A null CursorFactory means default cursors. Once a database is opened through this
        // helper, SQLiteOpenHelper calls onCreate when the file is new, and onUpgrade when the
        // stored version is below DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);}

    /**
     * Runs a fixed series of DELETE statements, one execSQL each, in the order written. If one
     * statement throws, for example because a table is missing, the later deletes do not run. Time
     * cutoffs are computed once at the start, then written into the SQL as plain numbers.
     */
    public static void runMaintenance(SQLiteDatabase database){




        //Calculate the cutoff time based on amount of days to keep
        TimeSpan logRetentionTimeSpan = new TimeSpan(((ONE_DAY * 24)),0,0);

        // The first TimeSpan argument is ONE_DAY * 24 = 24. That span is subtracted from now, and
        // the result's ticks become the FatigueManagementAudit cutoff further down.
        DateTime oneDaysBack     = DateTime.now().subtract(logRetentionTimeSpan);


        //Calculate the cutoff for how many days to store inactive job information
        TimeSpan jobRetentionTimeSpan = new TimeSpan(((DAYS_TO_RETAIN_INACTIVE_JOBS * 24)),0,0);
        // With DAYS_TO_RETAIN_INACTIVE_JOBS at 2, the first argument is 2 * 24 = 48. The cutoff is
        // therefore twice as far back as the audit cutoff above.
        DateTime jobTwoDaysBack = DateTime.now().subtract(jobRetentionTimeSpan);

        // 72 hours
        TimeSpan speedLogRetentionTimeSpan = new TimeSpan(72,0,0);
        // Cutoff for SpeedExceptions rows, three times the one-day span (72 against 24).
        DateTime earliestToRetain = DateTime.now().subtract(speedLogRetentionTimeSpan);

        // Delete inactive jobs older than the job retention cutoff
        database.execSQL("DELETE FROM " + DATABASE_TABLE_GOFERALLOCATION + " WHERE (NOT (Active) AND ActionableAt < " + jobTwoDaysBack.getTicks() +")");
        
        // Both flag columns are NOT NULL integers with a default of 0. A message is removed only
        // once both have been set nonzero. A confirmed but unprocessed inbox row is kept.
        database.execSQL("DELETE FROM MessageInbox WHERE Confirmed AND Processed");
        database.execSQL("DELETE FROM MessageOutbox WHERE Acknowledged AND Processed");

        //If job is set to active - keep it no matter what, if it is not active then remove it
        database.execSQL("DELETE FROM " + DATABASE_TABLE_GOFERALLOCATION + " WHERE NOT (Active OR Deactivating)");

        //Rows older than retained log time should be deleted - we don't keep them for longer than 24 hrs
        database.execSQL("DELETE FROM FatigueManagementAudit WHERE ( NotificationGivenAt < " + oneDaysBack.getTicks() + ")");

        // ViolationAt is nullable. A row with NULL ViolationAt is not matched by this comparison,
        // so it is left to the next statement, which keeps only Active rows.
        database.execSQL("DELETE FROM SpeedExceptions WHERE ( ViolationAt < " + earliestToRetain.getTicks() + ")");
        database.execSQL("DELETE FROM SpeedExceptions WHERE NOT (Active)");

        // Transcript rows are removed by their own Active flag only. Nothing here checks whether
        // the matching GoferAllocation row still exists.
        database.execSQL("DELETE FROM " + DATABASE_TABLE_GOFERALLOCATIONTRANSCRIPT + " WHERE NOT Active");

        database.execSQL("DELETE FROM ChatMessage WHERE Seen");

        // Deletes every row in AllocationTimeAdjustment, whatever its Active value, on each
        // maintenance run.
        database.execSQL("DELETE FROM AllocationTimeAdjustment");
        
        //Maintenance for sessions. Only the most recently finished session is kept along with any session that is
        //unfinished.
        database.execSQL("DELETE FROM Session WHERE FinishedAt IS NOT NULL AND Id NOT IN (SELECT Id FROM Session WHERE FinishedAt IS NOT NULL ORDER BY Id DESC LIMIT 1)");

        // As with Session above, the finished row that is kept is the one with the highest Id, not
        // the one that finished last. Rows with a NULL FinishedAt are never deleted here.
        database.execSQL("DELETE FROM SessionBreak WHERE FinishedAt IS NOT NULL AND Id NOT IN (SELECT Id FROM SessionBreak WHERE FinishedAt IS NOT NULL ORDER BY Id DESC LIMIT 1)");
    }

    /**
     * Deletes GoferAllocation rows with ActionableAt before the 48-unit cutoff, whatever their
     * Active flag, then deletes any remaining row with Active 0. Deactivating is not consulted
     * here, unlike runMaintenance.
     */
    public static void runHaulageMaintenance(SQLiteDatabase database) {

        //Calculate the cutoff time based on amount of days to keep
        TimeSpan logRetentionTimeSpan = new TimeSpan(((ONE_DAY * 24)),0,0);

        DateTime oneDaysBack        = DateTime.now().subtract(logRetentionTimeSpan);


        //Calculate the cutoff for how many days to store inactive job information
        TimeSpan jobRetentionTimeSpan = new TimeSpan(((DAYS_TO_RETAIN_INACTIVE_JOBS * 24)),0,0);
        DateTime jobTwoDaysBack = DateTime.now().subtract(jobRetentionTimeSpan);

        database.execSQL("DELETE FROM " + DATABASE_TABLE_GOFERALLOCATION + " WHERE (ActionableAt < " + jobTwoDaysBack.getTicks() +")");

        //If job is set to active - keep it no matter what, if it is not active then remove it
        database.execSQL("DELETE FROM " + DATABASE_TABLE_GOFERALLOCATION + " WHERE (NOT (Active))");
    }

    /**
     * Cutoff is whatever dayLocal returns for the value from todayLocal. Manifest rows with
     * ActionableAt strictly below that value's ticks are deleted. A row exactly at the cutoff is
     * kept.
     */
    public static void runPoolJobMaintenance(SQLiteDatabase database) {

        DateTime today = DateTime.todayLocal();

        DateTime yesterday = today.dayLocal();


        database.execSQL("DELETE FROM " + DATABASE_TABLE_ALLOCATIONMANIFEST  + " WHERE (ActionableAt < " + yesterday.getTicks() +")");

    }

    /**
     * Empties AllocationManifest without dropping it, so the table and its index stay in place.
     */
    public static void removeAllPoolJobRecords(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + DATABASE_TABLE_ALLOCATIONMANIFEST);
    }

    /**
     * Runs the same FatigueManagementAudit age delete as runMaintenance, on its own, using the
     * one-day cutoff.
     */
    public static void runDriverAuditMaintenance(SQLiteDatabase database){

        //Calculate the cutoff time based on amount of days to keep
        TimeSpan logRetentionTimeSpan = new TimeSpan(((ONE_DAY * 24)),0,0);

        DateTime oneDaysBack        = DateTime.now().subtract(logRetentionTimeSpan);
        database.execSQL("DELETE FROM " + DATABASE_TABLE_FATIGUE_MANAGEMENT_AUDIT + " WHERE ( NotificationGivenAt < " + oneDaysBack.getTicks() + ")");
    }

    /**
     * Same cutoff form as runPoolJobMaintenance, applied to DepotScan.ScannedAt. The Sent flag is
     * not checked, so a row past the cutoff is removed even with Sent still 0.
     */
    public static void runDepotScanningMaintenance(SQLiteDatabase database) {
        DateTime today = DateTime.todayLocal();

        database.execSQL("DELETE FROM " + DATABASE_TABLE_DEPOTSCAN + " WHERE (ScannedAt < " + today.dayLocal().getTicks() +")");
    }

    /**
     * The update runs first and changes neither Id nor Tag, so the delete's subquery still finds
     * the same table rows. If no SynchronisedTable row has the tag, both statements change
     * nothing. If several rows share the tag, all of them are reset and all of their rows are
     * deleted.
     */
    public static void clearSynchronisedData(SQLiteDatabase db, String tag)
    {
        ContentValues values = new ContentValues();

        // Reset values: AssociationId 1, Generation 1, Version 0.
        values.put(KEY_SYNCHRONISEDTABLE_ASSOCIATIONID, 1);
        values.put(KEY_SYNCHRONISEDTABLE_GENERATION, 1);
        values.put(KEY_SYNCHRONISEDTABLE_VERSION, 0);

        db.update(DATABASE_TABLE_SYNCHRONISEDTABLE, values, "Tag = ?", new String[] { tag });

        // The delete is limited to rows whose SynchronisedTableId belongs to the given tag, so
        // only the rows of the table whose record is reset are removed.
        db.delete(DATABASE_TABLE_SYNCHRONISEDROW,
                "SynchronisedTableId IN (SELECT Id FROM " + DATABASE_TABLE_SYNCHRONISEDTABLE + " WHERE Tag = ?)",
                new String[] { tag });
    }


    /**
     * Tables are created here
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction. If any statement below throws, the
        // whole schema is rolled back, and onCreate is tried again on the next open.
        Log.i(_logTag, "Creating the database");

        // Message tables

        db.execSQL("CREATE TABLE MessageInbox" +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +

                "  Source INTEGER NOT NULL," +

                "  Destination INTEGER NOT NULL," +

                "  UniqueIdentifier TEXT NOT NULL," +

                "  TypeCode INTEGER NOT NULL," +

                "  SubtypeCode INTEGER NOT NULL," +

                "  Data BLOB NOT NULL," +

                "  MessageAt INTEGER NOT NULL," +

                "  ReceiptCode INTEGER," +

                "  Confirmed INTEGER NOT NULL DEFAULT 0," +

                "  ConfirmedAt INTEGER," +

                "  Processed INTEGER NOT NULL DEFAULT 0," +

                "  ProcessedAt INTEGER" +

                " )"
        );

        // A plain, non-unique index, so more than one row with the same Source, Destination and
        // UniqueIdentifier can be stored. It exists for lookups only.
        db.execSQL("CREATE INDEX IX_MessageInbox_Key ON MessageInbox" +
                "   (Source, Destination, UniqueIdentifier)");

        // Like MessageInbox, but with Acknowledged in place of Confirmed, plus ProcessingSystem
        // and ProcessingTag. runMaintenance deletes rows here once Acknowledged and Processed are
        // both set.
        db.execSQL("CREATE TABLE MessageOutbox" +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +

                "  Source INTEGER NOT NULL," +

                "  Destination INTEGER NOT NULL," +

                "  UniqueIdentifier TEXT NOT NULL," +

                "  TypeCode INTEGER NOT NULL," +

                "  SubtypeCode INTEGER NOT NULL," +

                "  Data BLOB NOT NULL," +

                "  MessageAt INTEGER NOT NULL," +

                "  ReceiptCode INTEGER," +

                "  Acknowledged INTEGER NOT NULL DEFAULT 0," +

                "  AcknowledgedAt INTEGER," +

                "  Processed INTEGER NOT NULL DEFAULT 0," +

                "  ProcessedAt INTEGER," +

                "  ProcessingSystem TEXT," +

                "  ProcessingTag TEXT" +

                " )"
        );

        db.execSQL("CREATE INDEX IX_MessageOutbox_Key ON MessageOutbox" +
                "   (Source, Destination, UniqueIdentifier)");

        // Seen defaults to 0. runMaintenance deletes rows once Seen is nonzero.
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_CHAT_MESSAGE +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  Seen INTEGER NOT NULL DEFAULT 0," +
                "  Source TEXT NOT NULL," +
                "  Sender TEXT,"   +
                "  Body TEXT NOT NULL" +
                ")"
        );

        // These tables are also recreated by onUpgrade
        createGoferAvanceTables(db);
    }

    /**
     * Called from onCreate and from the version-2 block of onUpgrade. Tables are created before
     * the indexes at the end, which refer to them, so the index statements must stay after the
     * table creation.
     */
    private void createGoferAvanceTables(SQLiteDatabase db){

        // Every row is deleted on each runMaintenance call, so rows here last only until the next
        // maintenance run.
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_ALLOCATION_ADJUSTMENT +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +

                "  CustomerId INTEGER NOT NULL,"+

                "  AllocationServerId INTEGER,"+

                "  Active INTEGER NOT NULL,"+

                "  AdjustmentTimeInMinutes INTEGER NOT NULL," +

                "  RecordedTimeStamp INTEGER," +

                "  Description TEXT" +
                ")"
        );

        // RemoveRequested and Pause are NOT NULL with no default, so each insert has to supply
        // them.
        db.execSQL("  CREATE TABLE " + DATABASE_TABLE_CUSTOMER +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "   RemoteServerId INTEGER," +
                "   Name TEXT," +
                "   Code TEXT," +
                "   StartedAt INTEGER," +
                "   FinishedAt INTEGER," +
                "   Active INTEGER NOT NULL," +
                "   RemoveRequested INTEGER NOT NULL," +
                "   Pause INTEGER NOT NULL" +
                ")"
        );

        // Each new Id is above 3, because the three rows seeded below take the first Ids and
        // AUTOINCREMENT never reuses a key.
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_WAYPOINT +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "CreatedByAssociationId INTEGER," +
                "  RemoteId INTEGER," +
                "  Discriminator INTEGER NOT NULL," +
                "  AllocationId INTEGER," +
                "  Description TEXT," +
                "  AddressLines TEXT," +
                "  LocalityRemoteId INTEGER," +
                "LocalityName TEXT," +
                "  LocalityPostalCode TEXT," +
                "  LocalityStateOrProvince TEXT," +
                "LocalityStateOrProvinceAbbreviation TEXT," +
                "  LocalityCountryCode TEXT," +
                "  LocalityLongitude REAL," +
                "LocalityLatitude REAL," +
                "StandingInstructions TEXT); "
        );

        // The VALUES list is positional across all 16 columns. Only Id, Discriminator 0 and
        // Description are set, and Description is the sixth value. Adding or reordering a column
        // in the CREATE above shifts these values.
        db.execSQL("INSERT INTO Waypoint VALUES(1,NULL,NULL,0,NULL,'Pending Address',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);");
        db.execSQL("INSERT INTO Waypoint VALUES(2,NULL,NULL,0,NULL,'Undetermined Address',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);");
        db.execSQL("INSERT INTO Waypoint VALUES(3,NULL,NULL,0,NULL,'Undetermined Depot',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);");

        // Waypoint ordering and depot scan each get their table first and their index second. The
        // same pairs are rebuilt in onUpgrade for versions 8 and 9.
        createGoferWaypointOrderingTable(db);

        createWaypointOrderingIndex(db);

        createGoferDepotScanTable(db);

        createDepotScanIndex(db);

        createGoferPrintJobTable(db);

        // Has no primary key column, so SQLite's own rowid is its only key.
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_VERSION +
                " (" +
                "  Product TEXT NOT NULL," +

                "  Version TEXT NOT NULL," +

                "  FailedUpgradeFromVersion TEXT," +

                "  FailedUpgradeToVersion TEXT," +

                "  FailedUpgradeError TEXT" +
                ");"
        );

        // Synchronised data tables
        // -- in order to be able to sort and group the rows in a synchronised table, two integer and two text
        //    "searchable columns" are kept in the table.

        db.execSQL("CREATE TABLE "+ DATABASE_TABLE_SYNCHRONISEDTABLE +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  AssociationId INTEGER NOT NULL," +
                "  Tag TEXT NOT NULL," +
                "  Generation INTEGER NOT NULL," +
                "  Version INTEGER NOT NULL"+
                ");"
        );

        // SynchronisedTableId is a plain integer with no foreign key. clearSynchronisedData
        // deletes rows by matching it against SynchronisedTable.Id.
        db.execSQL("CREATE TABLE "+ DATABASE_TABLE_SYNCHRONISEDROW +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  AssociationId INTEGER NOT NULL," +
                "  SynchronisedTableId INTEGER NOT NULL," +
                "  RemoteId INTEGER NOT NULL," +
                "  Version INTEGER NOT NULL," +
                "  Properties TEXT," +
                "  FirstIntegerSearchable INTEGER," +
                "  SecondIntegerSearchable INTEGER," +
                "  FirstStringSearchable TEXT," +
                "  SecondStringSearchable TEXT" +
                ");"
        );

        // Work List Tables
        createManifestTable(db);

        // Active, Deactivating, Seen, HasTranscript, Kind, State and TypeEnum are NOT NULL with no
        // default, so each insert has to supply all of them. The maintenance deletes read Active,
        // Deactivating and ActionableAt.
        db.execSQL("  CREATE TABLE " + DATABASE_TABLE_GOFERALLOCATION +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "   NetworkId INTEGER," +
                "   Active INTEGER NOT NULL," +
                "   Deactivating INTEGER NOT NULL," +
                "   Seen INTEGER NOT NULL," +
                "   HasTranscript INTEGER NOT NULL," +
                "   CreatedAt INTEGER NOT NULL," +
                "   ActionableAt INTEGER NOT NULL," +
                "   Kind TEXT NOT NULL," +
                "   State TEXT NOT NULL," +
                "   ScannableIdentifier TEXT," +
                "  TypeEnum INTEGER NOT NULL," +
                "   Data BLOB NOT NULL)"
        );

        // Also used by onUpgrade for the version-22 rebuild.
        createTranscriptTable(db);

        // Id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid. The row below is
        // inserted with an explicit Id of SEQUENCE_TABLE_CLIENT_ID.
        db.execSQL("  CREATE TABLE " + DATABASE_TABLE_SQLITE_SEQUENCE +
                " ( Id INTEGER PRIMARY KEY, ClientId INTEGER Not Null)"
        );

        // Seeds the single Sequence row with Id 1 and ClientId 1.
        ContentValues values = new ContentValues();

        values.put(KEY_SQLITE_SEQUENCE_ROW_ROWID, SEQUENCE_TABLE_CLIENT_ID);
        values.put(KEY_SQLITE_SEQUENCE_ROW_CLIENTID, 1);

        // insert returns -1 on failure instead of throwing. The result is not checked here.
        db.insert(DATABASE_TABLE_SQLITE_SEQUENCE, null, values);

        //Sessions create

        createSessionTable(db);

        // SessionId has no foreign key, so deleting a Session does not remove its breaks.
        // runMaintenance trims this table with its own finished-row rule.
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_SESSIONBREAK +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "   SessionId INTEGER NOT NULL,"+
                "   StartedAt INTEGER NOT NULL,"+
                "   FinishedAt INTEGER," +
                "   FinishedBy TEXT" +
                ")"
        );

        // invoke create table method
        createCORTable(db);

        // Both this helper and createCORTable drop their table before creating it. On a new
        // database the drop finds nothing to remove.
        createSpeedExceptionTable(db);

        // Composite index beginning with Id, followed by NetworkId.
        db.execSQL("CREATE INDEX GoferAllocationId ON " + DATABASE_TABLE_GOFERALLOCATION +
                " (Id, NetworkId);");

        db.execSQL("CREATE INDEX GoferAllocationTranscriptId ON " + DATABASE_TABLE_GOFERALLOCATIONTRANSCRIPT +
                " (Id);");

        // The name is built by concatenation, so the index is called AllocationManifestId.
        db.execSQL("CREATE INDEX " + DATABASE_TABLE_ALLOCATIONMANIFEST + "Id ON " + DATABASE_TABLE_ALLOCATIONMANIFEST +
                " (Id);");

        // One single-column index for each of the four searchable columns, so filtering or sorting
        // on any one of them can use an index.
        db.execSQL("CREATE INDEX SynchronisedRowFirstIntegerSearchableIndex ON SynchronisedRow (FirstIntegerSearchable);");

        db.execSQL("CREATE INDEX SynchronisedRowFirstStringSearchableIndex ON SynchronisedRow (FirstStringSearchable);");

        db.execSQL("CREATE INDEX SynchronisedRowSecondIntegerSearchableIndex ON SynchronisedRow (SecondIntegerSearchable);");

        db.execSQL("CREATE INDEX SynchronisedRowSecondStringSearchableIndex ON SynchronisedRow (SecondStringSearchable);");
    }

    /**
     * Shared by onCreate, through createGoferAvanceTables, and by the version-8 upgrade block. A
     * column added here reaches existing installs only through a new upgrade block.
     */
    private void createGoferWaypointOrderingTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_WAYPOINT_ORDERING +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "AllocationId INTEGER," +
                "  Discriminator INTEGER NOT NULL," +
                " RunIdentifier TEXT," +
                "CreatedAt INTEGER NOT NULL," +
                "  UpdatedAt INTEGER," +
                " TrackingIdentifier TEXT," +
                " Description TEXT," +
                " AddressLines TEXT," +
                " LocalityName TEXT," +
                " LocalityString TEXT," +
                " LocalityCountryCode TEXT," +
                "  LocalityLongitude REAL," +
                " LocalityLatitude REAL," +
                "  StandingInstructions TEXT," +
                " TotalItems INTEGER," +
                " ActualItems INTEGER," +
                " Ordinal INTEGER," +
                " GroupId INTEGER," +
                " Probability INTEGER," +
                " IsCompleted INTEGER NOT NULL DEFAULT 0," +
                " IsFinalDestination INTEGER NOT NULL DEFAULT 0," +
                " ExistsInCurrentRoute INTEGER NOT NULL DEFAULT 0," +
                " GeoCodeAddressString TEXT" +
                ");"
        );
    }

    /**
     * Composite index on Id, Ordinal and GroupId. It fails if the table is missing or the index
     * already exists, so it must run right after the table is created.
     */
    private void createWaypointOrderingIndex(SQLiteDatabase db){
        db.execSQL("CREATE INDEX WaypointOrderingId ON " + DATABASE_TABLE_WAYPOINT_ORDERING +
                " (Id, Ordinal, GroupId);");
    }

    /**
     * Shared by createGoferAvanceTables and the version-9 upgrade. ScannedAt is NOT NULL because
     * runDepotScanningMaintenance deletes by it.
     */
    private void createGoferDepotScanTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_DEPOTSCAN +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ScannedString TEXT," +
                "  IsLabel INTEGER NOT NULL DEFAULT 0," +
                "IsSSCC INTEGER NOT NULL DEFAULT 0," +
                "ScannedAt INTEGER NOT NULL," +
                "  StatusEnum INTEGER," +
                " Status TEXT," +
                " StatusDescription TEXT," +
                " DriverCode TEXT," +
                " StatusUpdate INTEGER," +
                " Sent INTEGER NOT NULL DEFAULT 0" +
                ");"
        );
    }

    /**
     * Used by createGoferAvanceTables and the version-12 upgrade, which drops the old table first,
     * so existing print jobs are lost on that upgrade.
     */
    private void createGoferPrintJobTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + DATABASE_TABLE_PRINT_JOB +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "RemoteId Integer NOT NULL DEFAULT 0," +
                "  CustomerId INTEGER NOT NULL DEFAULT 0," +
                " CustomerName TEXT," +
                "JobDate INTEGER NOT NULL," +
                "CreatedAt INTEGER NOT NULL," +
                "  StatusEnum INTEGER," +
                " WitnessName TEXT," +
                " WitnessNotes TEXT," +
                " Signature BLOB," +
                " Printed INTEGER NOT NULL DEFAULT 0" +
                ");"
        );
    }

    /**
     * Single-column index on Id. CREATE INDEX has no IF NOT EXISTS here, so it fails if the index
     * is already present.
     */
    private void createDepotScanIndex(SQLiteDatabase db){
        db.execSQL("CREATE INDEX DepotScanId ON " + DATABASE_TABLE_DEPOTSCAN +
                " (Id);");
    }

    /**
     * Recreates the tables whose layout changed between the two versions.
     * @param sqLiteDatabase
     * @param oldVersion - the version that we're upgrading from
     * @param newVersion - the version being upgraded to
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each block fires when the range from oldVersion to newVersion crosses its version step,
        // and the blocks run in ascending order. Example: 16 to 23 runs the Session,
        // AllocationManifest, GoferAllocationTranscript and FatigueManagementAudit blocks.
        // SQLiteOpenHelper wraps this method in a transaction, so a throw undoes all of it.
        Log.i(_logTag, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Only for databases older than version 2. It drops the listed tables, then rebuilds
        // through createGoferAvanceTables.
        if((oldVersion < 2) && (newVersion >= 2)) {

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WAYPOINT);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALLOCATIONMANIFEST);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CUSTOMER);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GOFERALLOCATION);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GOFERALLOCATIONTRANSCRIPT);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALLOCATION_ADJUSTMENT);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WAYPOINT_ORDERING);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SESSION);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SESSIONBREAK);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SQLITE_SEQUENCE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNCHRONISEDROW);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNCHRONISEDTABLE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_VERSION);

            createGoferAvanceTables(sqLiteDatabase);
        }
        // Despite the log message, this block drops and rebuilds WaypointOrdering and its index
        // only.
        if((oldVersion <= 7) && (newVersion >= 8)) {
            Log.i(_logTag, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data except for synchronisation tables.");


            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WAYPOINT_ORDERING);

            createGoferWaypointOrderingTable(sqLiteDatabase);

            createWaypointOrderingIndex(sqLiteDatabase);
        }

        // Dropping the table also removes its index, so createDepotScanIndex can run without a
        // name clash.
        if((oldVersion <= 8) && (newVersion >= 9)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DEPOTSCAN);

            createGoferDepotScanTable(sqLiteDatabase);

            createDepotScanIndex(sqLiteDatabase);
        }

        if((oldVersion <= 11) && (newVersion >= 12)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PRINT_JOB);

            createGoferPrintJobTable(sqLiteDatabase);
        }

        // Both helpers drop their own table before creating it, so this block also works when
        // either table already exists.
        if((oldVersion <= 13) && (newVersion >= 14)) {
            // add fatigue audit and speed exception tables
            createCORTable(sqLiteDatabase);

            createSpeedExceptionTable(sqLiteDatabase);
        }

        // The Session table is dropped and rebuilt. SessionBreak is left as it is.
        if((oldVersion <= 16) && (newVersion >= 17)) {
            // create Session table
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SESSION);

            createSessionTable(sqLiteDatabase);
        }

        // recreate allocation manifest table
        if((oldVersion <= 17) && (newVersion >= 18)) {

            // All manifest rows are lost, and the table's new layout comes from
            // createManifestTable.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALLOCATIONMANIFEST);

            createManifestTable(sqLiteDatabase);
        }

        // recreate allocation transcript table
        if((oldVersion <= 21) && (newVersion >= 22)) {

            // All transcript rows are lost. The new layout requires MovementIds and
            // AllocationWorkServerId on every insert.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GOFERALLOCATIONTRANSCRIPT);

            createTranscriptTable(sqLiteDatabase);
        }

        // recreate FatigueManagementAudit table
        if((oldVersion <= 22) && (newVersion >= 23)) {

            // createCORTable drops the table as well, so here the drop happens twice in a row.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FATIGUE_MANAGEMENT_AUDIT);

            createCORTable(sqLiteDatabase);
        }
    }

    /**
     * MovementIds, TypeCode and AllocationWorkServerId are NOT NULL with no default, so each
     * insert has to supply them. runMaintenance deletes rows here by Active.
     */
    private void createTranscriptTable(SQLiteDatabase sqlLiteDatabase) {

        sqlLiteDatabase.execSQL("  CREATE TABLE " + DATABASE_TABLE_GOFERALLOCATIONTRANSCRIPT +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "   AllocationServerId INTEGER," +
                "   Active INTEGER NOT NULL," +
                "   CreatedAt INTEGER NOT NULL," +
                "   State TEXT NOT NULL," +
                "   Data BLOB NOT NULL," +
                "   MovementIds TEXT NOT NULL," +
                "   TypeCode INTEGER NOT NULL," +
                "   Attachment BLOB," +
                "   AllocationWorkServerId INTEGER NOT NULL)"
        );

    }

    /**
     * Unlike GoferAllocation, State here is an INTEGER. MostRecentConsignmentId and
     * RemoveRequested are required on insert.
     */
    private void createManifestTable(SQLiteDatabase sqlLiteDatabase) {


        sqlLiteDatabase.execSQL("  CREATE TABLE " + DATABASE_TABLE_ALLOCATIONMANIFEST +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "   AllocationServerId INTEGER," +
                "   Included INTEGER," +
                "   ActionableAt INTEGER NOT NULL," +
                "   State INTEGER NOT NULL," +
                "   RemoveRequested INTEGER NOT NULL," +
                "   ScannableIdentifier TEXT," +
                "  MostRecentConsignmentId INTEGER NOT NULL," +
                "   Data BLOB NOT NULL)"
        );
    }



    /**
     * FinishedAt is nullable. runMaintenance treats a NULL FinishedAt as an open session and never
     * deletes it.
     */
    private void createSessionTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("CREATE TABLE " + DATABASE_TABLE_SESSION +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "   StartedAt INTEGER NOT NULL,"+
                "   FinishedAt INTEGER," +
                "   FinishedBy TEXT," +
                "   EmployeeId INTEGER," +
                "   EmployeeName TEXT," +
                "   StartAtLocation TEXT," +
                "   FinishedAtLocation TEXT," +
                "   VehicleRego Text " +
                ")"
        );
    }

    /**
     * Drops any existing SpeedExceptions table first, so calling this on a live database discards
     * every recorded violation. The index below is then created fresh.
     */
    private void createSpeedExceptionTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SPEED_EXCEPTIONS);
        sqLiteDatabase.execSQL("CREATE TABLE "+DATABASE_TABLE_SPEED_EXCEPTIONS+" (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DriverId INTEGER NOT NULL DEFAULT 0," +
                " DriverName TEXT," +
                " DriverCode TEXT," +
                "SpeedThreshold INTEGER," +
                " ExceededSpeedLimitBy INTEGER," +
                " ViolationAt INTEGER," +
                "Heading TEXT," +
                " State TEXT," +
                " Suburb TEXT," +
                " StreetAddress TEXT," +
                " ViolationSent INTEGER NOT NULL DEFAULT 0," +
                " Data BLOB NOT NULL," +
                " Active INTEGER NOT NULL DEFAULT 0" +
                ");"
        );
        // Creating the index after the drop above means the old index was removed with its table,
        // so the name SpeedId is free again.
        sqLiteDatabase.execSQL("CREATE INDEX SpeedId ON " + DATABASE_TABLE_SPEED_EXCEPTIONS +
                " (Id);");
    }


    /**
     * Builds FatigueManagementAudit with its Id index. NotificationGivenAt is NOT NULL because the
     * maintenance methods delete rows by it.
     */
    private void createCORTable(SQLiteDatabase sqLiteDatabase){
        // drop any existing table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FATIGUE_MANAGEMENT_AUDIT);
        //create table
        sqLiteDatabase.execSQL("CREATE TABLE " + DATABASE_TABLE_FATIGUE_MANAGEMENT_AUDIT +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DriverId INTEGER NOT NULL DEFAULT 0," +
                " DriverName TEXT," +
                " DriverCode TEXT," +
                " Data BLOB NOT NULL," +
                "NotificationGivenAt INTEGER NOT NULL," +
                " DriverAcknowledged INTEGER NOT NULL DEFAULT 0," +
                " DriverAcknowledgedAt INTEGER," +
                " Description TEXT," +
                "DriverIgnoredWarnings INTEGER NOT NULL DEFAULT 0," +
                " AuditMessageSent INTEGER NOT NULL DEFAULT 0," +
                " Active INTEGER NOT NULL DEFAULT 0," +
                " SessionId Integer NOT NULL DEFAULT 0" +
                ");"
        );
        //Index
        sqLiteDatabase.execSQL("CREATE INDEX FatigueAuditId ON " + DATABASE_TABLE_FATIGUE_MANAGEMENT_AUDIT +
                " (Id);");
    }


    /**
     * Builds a DriverDeclaration table with an Id index. It has no drop step, so running it when
     * the table or index already exists throws.
     */
    private void createDriverDeclarationAuditTable(SQLiteDatabase sqLiteDatabase){
        //create table
        sqLiteDatabase.execSQL("CREATE TABLE " + DATABASE_TABLE_DRIVER_DECLARATION +
                " (" +
                "  Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DriverId INTEGER NOT NULL DEFAULT 0," +
                " DriverName TEXT," +
                " DriverCode TEXT," +
                " DeclaredAt INTEGER," +
                "DriverAuditMessage TEXT," +
                "AuditMessageSent INTEGER NOT NULL DEFAULT 0" +
                ");"
        );
        //Index
        sqLiteDatabase.execSQL("CREATE INDEX DriverDeclarationId ON " + DATABASE_TABLE_DRIVER_DECLARATION +
                " (Id);");
    }






}
