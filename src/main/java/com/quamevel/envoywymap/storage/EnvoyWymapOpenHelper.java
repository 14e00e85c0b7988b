/*
 * Defines and maintains the app's local SQLite schema through Android's SQLiteOpenHelper, which
 * calls onCreate for a new database and onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate builds the message and chat tables itself, then hands over to
 * createWymapAvanceTables. That method builds the allocation, customer, waypoint, session and
 * synchronisation tables and seeds their fixed rows. onUpgrade drops part of that set and rebuilds
 * it through the same method. Two static helpers work on any open database: runMaintenance prunes
 * finished or old rows, and clearSynchronisedData resets one synchronised table's bookkeeping.
 */
package com.quamevel.envoywymap.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

public class EnvoyWymapOpenHelper extends SQLiteOpenHelper
{
	static final String _logTag = "EnvoyWymapOpenHelper";

	
	public static final String DATABASE_NAME = "envoywymap";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
	 * onCreate, an older one gets onUpgrade. Raising it to 3 would call onUpgrade with oldVersion
	 * 2, which the single branch there (oldVersion < 2) skips, so a new step would be needed in
	 * onUpgrade.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * Matches the literal 4 used for the cutoff in runMaintenance, which builds its span without
	 * reading this constant, so changing this value alone does not change what is pruned.
	 */
	public static final int DAYS_TO_RETAIN_INACTIVE_JOBS = 4;
	
	public static final String DATABASE_TABLE_MANIFESTITEM = "ManifestItem";
	public static final String DATABASE_TABLE_ALLOCATIONMANIFEST = "AllocationManifest";
	public static final String DATABASE_TABLE_WAYPOINT = "Waypoint";
	public static final String DATABASE_TABLE_WAYPOINTVISIT = "WaypointVisit";
	public static final String DATABASE_TABLE_CUSTOMER = "Customer";
	public static final String DATABASE_TABLE_WYMAPALLOCATION = "WymapAllocation";
	public static final String DATABASE_TABLE_WYMAPALLOCATIONTRANSCRIPT = "WymapAllocationTranscript";
	public static final String DATABASE_TABLE_SQLITE_SEQUENCE = "Sequence";
	public static final String DATABASE_TABLE_ALLOCATION_ADJUSTMENT = "AllocationTimeAdjustment";
	public static final String DATABASE_TABLE_VERSION = "Version";
	public static final String DATABASE_TABLE_SESSION = "Session";
	public static final String DATABASE_TABLE_SESSIONBREAK = "SessionBreak";
	
	public static final String DATABASE_TABLE_SYNCHRONISEDTABLE = "SynchronisedTable";
	public static final String DATABASE_TABLE_SYNCHRONISEDROW = "SynchronisedRow";
	
	/**
	 * These column names are used directly as ContentValues keys and in where clauses, so each
	 * must match the spelling in the CREATE TABLE text in createWymapAvanceTables.
	 */
	public static final String KEY_SYNCHRONISEDTABLE_ROWID = "Id";
	public static final String KEY_SYNCHRONISEDTABLE_ASSOCIATIONID = "AssociationId";
	public static final String KEY_SYNCHRONISEDTABLE_TAG = "Tag";
	public static final String KEY_SYNCHRONISEDTABLE_GENERATION = "Generation";
	public static final String KEY_SYNCHRONISEDTABLE_VERSION = "Version";

	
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

	
	public static final String KEY_SQLITE_SEQUENCE_ROW_ROWID = "Id";
	public static final String KEY_SQLITE_SEQUENCE_ROW_CLIENTID = "ClientId";



	/**
	 * Passes a null cursor factory so default cursors are used. The file is opened, and onCreate
	 * or onUpgrade run, only on the first getReadableDatabase or getWritableDatabase call.
	 */
	public EnvoyWymapOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION) ;
	}
	
	/**
	 * Runs each DELETE as its own statement with no transaction here, so a caller that wants
	 * all-or-nothing pruning must wrap the call. It expects the full schema, including
	 * MessageInbox, MessageOutbox and ChatMessage, which only onCreate makes.
	 */
	public static void runMaintenance(SQLiteDatabase database)
	{
		// The cutoff is now minus this span, compared through getTicks, so ActionableAt and
		// CreatedAt must be stored in the same tick units for the comparisons below to hold.
		TimeSpan overlapBetweenJobs = new TimeSpan(4 * 24, 0, 0);
		DateTime activationTimeCutoff = DateTime.now().subtract(overlapBetweenJobs);

		// Removes inactive allocations whose ActionableAt is older than the cutoff; an allocation
		// still Active is kept whatever its age.
		String delete = "DELETE FROM " + DATABASE_TABLE_WYMAPALLOCATION + " WHERE (NOT (Active) AND ActionableAt < " + activationTimeCutoff.getTicks() + ")";
		database.execSQL(delete);

		delete = "DELETE FROM " + DATABASE_TABLE_WYMAPALLOCATIONTRANSCRIPT + " WHERE CreatedAt < " + activationTimeCutoff.getTicks(); 
		database.execSQL(delete);

		// Inbox messages go once both confirmed and processed, and outbox messages once both
		// acknowledged and processed. The flags default to 0, so a row with either flag unset
		// stays.
		delete = "DELETE FROM MessageInbox WHERE Confirmed AND Processed";
		database.execSQL(delete);

		delete = "DELETE FROM MessageOutbox WHERE Acknowledged AND Processed";
		database.execSQL(delete);
		
	    // A customer is removed only when it is inactive and removal was requested; either flag
	    // alone keeps the row.
	    delete = "DELETE FROM Customer WHERE NOT (Active) AND RemoveRequested";
	    
	    database.execSQL(delete);

	    // Drops every allocation that is neither active nor deactivating, whatever its
	    // ActionableAt. With the age-based delete above, an inactive but deactivating row
	    // actionable five days ago is gone, while one actionable two days ago survives both steps.
	    delete = "DELETE FROM " + DATABASE_TABLE_WYMAPALLOCATION + " WHERE NOT (Active OR Deactivating)" ;
	    database.execSQL(delete);
	    
	    // Together with the age-based delete above, a transcript survives only if it is Active and
	    // was created at or after the cutoff.
	    delete = "DELETE FROM " + DATABASE_TABLE_WYMAPALLOCATIONTRANSCRIPT + " WHERE NOT Active" ;
	    database.execSQL(delete);
	    
	    // No where clause: every time adjustment is removed on each maintenance run.
	    delete = "DELETE FROM " + DATABASE_TABLE_ALLOCATION_ADJUSTMENT;
	    database.execSQL(delete);
	    
	    // Seen defaults to 0 in ChatMessage, so only messages marked as seen are pruned.
	    delete = "DELETE FROM ChatMessage WHERE Seen";
	    database.execSQL(delete);

	    // Keeps open sessions (FinishedAt NULL) and always the row with the highest Id. For
	    // finished sessions with Ids 4, 5 and 6, rows 4 and 5 are deleted and 6 stays. If 6 were
	    // still open, 4 and 5 would still go.
	    delete = "DELETE FROM " + DATABASE_TABLE_SESSION + " WHERE FinishedAt IS NOT NULL AND Id NOT IN (SELECT Id FROM " + DATABASE_TABLE_SESSION  + " ORDER BY Id DESC LIMIT 1)";
	    database.execSQL(delete);
		
	    // Same rule for breaks, applied across the breaks of all sessions rather than per
	    // SessionId, so at most one finished break remains.
	    delete = "DELETE FROM " + DATABASE_TABLE_SESSIONBREAK + " WHERE FinishedAt IS NOT NULL AND Id NOT IN (SELECT Id FROM " + DATABASE_TABLE_SESSIONBREAK + " ORDER BY Id DESC LIMIT 1)";
	    database.execSQL(delete);

	}
	
	/**
	 * Puts the tagged SynchronisedTable row back to its seeded values (association 1, generation
	 * 1, version 0). It then deletes the SynchronisedRows of that table only.
	 */
	public static void clearSynchronisedData(SQLiteDatabase database, String tag)
	{
		ContentValues updateValues = new ContentValues();
		
		updateValues.put(KEY_SYNCHRONISEDTABLE_ASSOCIATIONID, 1);
		updateValues.put(KEY_SYNCHRONISEDTABLE_GENERATION, 1);
		updateValues.put(KEY_SYNCHRONISEDTABLE_VERSION, 0);
		
		// The tag is bound as a parameter; an unknown tag updates no row and the delete below then
		// matches nothing. The update leaves Id and Tag unchanged, so the subquery below still
		// finds the same table.
		database.update(EnvoyWymapOpenHelper.DATABASE_TABLE_SYNCHRONISEDTABLE, updateValues, KEY_SYNCHRONISEDTABLE_TAG + " = ?", new String[] { tag });
		
		database.delete(DATABASE_TABLE_SYNCHRONISEDROW, "SynchronisedTableId IN (SELECT Id FROM " + DATABASE_TABLE_SYNCHRONISEDTABLE + " WHERE Tag = ?)", new String[] { tag });
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		String createTableStatement;
		
		// The inbox and outbox tables are created only here, not in createWymapAvanceTables, so
		// onUpgrade neither drops nor rebuilds them.
		createTableStatement = 
			  "CREATE TABLE MessageInbox ( "
			+ " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  "
			+ " Source INTEGER NOT NULL,  "
			+ " Destination INTEGER NOT NULL,  " 
			+ " UniqueIdentifier TEXT NOT NULL,  "

			+ " TypeCode INTEGER NOT NULL,  "
			+ " SubtypeCode INTEGER NOT NULL,  "
			+ " Data BLOB NOT NULL,  "
			+ " MessageAt INTEGER NOT NULL,  "
			+ " ReceiptCode INTEGER NULL,  "

			+ " Confirmed INTEGER NOT NULL DEFAULT 0,  "
			+ " ConfirmedAt INTEGER NULL,  "
			+ " Processed INTEGER NOT NULL DEFAULT 0,  "
			+ " ProcessedAt INTEGER NULL )";

		database.execSQL(createTableStatement);

		// The index on (Source, Destination, UniqueIdentifier) speeds lookups by message key but
		// is not UNIQUE, so the same key can be stored twice.
		createTableStatement = 
				"CREATE INDEX IX_MessageInbox_Key ON " 
				+ "MessageInbox"
				+ "   (Source, Destination, UniqueIdentifier)";

		database.execSQL(createTableStatement);


		createTableStatement = 
			  "CREATE TABLE MessageOutbox ( "
			+ " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  "
			+ " Source INTEGER NOT NULL,  "
			+ " Destination INTEGER NOT NULL,  " 
			+ " UniqueIdentifier TEXT NOT NULL,  "

			+ " TypeCode INTEGER NOT NULL,  "
			+ " SubtypeCode INTEGER NOT NULL,  "
			+ " Data BLOB NOT NULL,  "
			+ " MessageAt INTEGER NOT NULL,  "
			+ " ReceiptCode INTEGER NULL,  "

			+ " Acknowledged INTEGER NOT NULL DEFAULT 0,  "
			+ " AcknowledgedAt INTEGER NULL,  "
			+ " Processed INTEGER NOT NULL DEFAULT 0,  "
			+ " ProcessedAt INTEGER NULL,  "

			+ " ProcessingSystem TEXT NULL,  "
			+ " ProcessingTag TEXT NULL )";

		database.execSQL(createTableStatement);

		createTableStatement = 
				"CREATE INDEX IX_MessageOutbox_Key ON " 
				+ "MessageOutbox"
				+ "   (Source, Destination, UniqueIdentifier)";

		database.execSQL(createTableStatement);
		
		createTableStatement = 
				  "CREATE TABLE ChatMessage ( "
					+ " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  "
					+ " Seen INTEGER NOT NULL DEFAULT 0,  "
					+ " Source TEXT NOT NULL,  "
					+ " Sender TEXT NULL,  "
					+ "Body TEXT NOT NULL)"; 
				
			database.execSQL(createTableStatement);

		// onUpgrade calls the same method, so anything added there also runs when an older
		// database is upgraded.
		createWymapAvanceTables(database);
	}

	/**
	 * Tables made with IF NOT EXISTS survive an upgrade with their rows. The others must already
	 * have been dropped by onUpgrade, or their CREATE TABLE fails.
	 */
	void createWymapAvanceTables(SQLiteDatabase database)
	{
		String createTableStatement;
		
		createTableStatement = 
				"  CREATE TABLE " + DATABASE_TABLE_WYMAPALLOCATION + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " NetworkId INTEGER,  "
				+ " Active INTEGER NOT NULL,  "
				+ " Deactivating INTEGER NOT NULL,  "
				+ " Seen INTEGER NOT NULL,  "
				+ " HasTranscript INTEGER NOT NULL,  "
				+ " CreatedAt INTEGER NOT NULL,  "
			    + " ActionableAt INTEGER NOT NULL,  "
				+ " Kind TEXT NOT NULL,  "
				+ " State TEXT NOT NULL,  "
				+ " ScannableIdentifier TEXT NULL,  "
			    + "Data BLOB NOT NULL)"; 
			
		database.execSQL(createTableStatement);

		createTableStatement = 
				"  CREATE TABLE " + DATABASE_TABLE_WYMAPALLOCATIONTRANSCRIPT + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " AllocationServerId INTEGER,  "
				+ " Active INTEGER NOT NULL,  "
				+ " CreatedAt INTEGER NOT NULL,  "
				+ " State TEXT NOT NULL,  "
			    + "Data BLOB NOT NULL)"; 
			
		database.execSQL(createTableStatement);

		// The Sequence table holds a single row keyed by SEQUENCE_TABLE_CLIENT_ID, with ClientId
		// starting at 1.
		createTableStatement = 
				"  CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SQLITE_SEQUENCE + " ( "
			  	+ "Id INTEGER PRIMARY KEY, "
			  	+ "ClientId INTEGER Not Null)"; 
			
		database.execSQL(createTableStatement);
        
        ContentValues firstRow = new ContentValues();
        firstRow.put(KEY_SQLITE_SEQUENCE_ROW_ROWID, SEQUENCE_TABLE_CLIENT_ID);
        firstRow.put(KEY_SQLITE_SEQUENCE_ROW_CLIENTID, 1);
        
        // insert returns -1 instead of throwing when the row breaks a constraint. On an upgrade
        // where Sequence already holds that Id, the existing ClientId is kept.
        database.insert(DATABASE_TABLE_SQLITE_SEQUENCE, null, firstRow);
        
        
		createTableStatement = 
				"CREATE TABLE " + DATABASE_TABLE_ALLOCATION_ADJUSTMENT + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  "
				+ " CustomerId INTEGER NOT NULL,  "
				+ " AllocationServerId INTEGER NULL,  "
				+ " Active INTEGER NOT NULL,  "
				+ " AdjustmentTimeInMinutes INTEGER NOT NULL,  " 
				+ "RecordedTimeStamp INTEGER,  " 
				+ "Description TEXT NULL)"; 
		database.execSQL(createTableStatement);

		createTableStatement = 
				"  CREATE TABLE " + DATABASE_TABLE_CUSTOMER + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " RemoteServerId INTEGER,  "
				+ " Name TEXT,  "
				+ " Code TEXT,  "
				+ " StartedAt INTEGER,  "
				+ " FinishedAt INTEGER,  "
				+ " Active INTEGER NOT NULL,  "
				+ " RemoveRequested INTEGER NOT NULL,  "
				+ " Pause INTEGER NOT NULL)";
				
		database.execSQL(createTableStatement);
		
		// Waypoint uses AUTOINCREMENT and then receives three placeholder rows with fixed Ids 1 to
		// 3 and Discriminator 0, so new waypoints start at Id 4.
		createTableStatement = "CREATE TABLE " + DATABASE_TABLE_WAYPOINT + " (  "
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "CreatedByAssociationId INTEGER,  "
			+ "RemoteId INTEGER,  "
			+ "Discriminator INTEGER NOT NULL,  "
			+ "AllocationId INTEGER,  "
			+ "Description TEXT,  "
			+ "AddressLines TEXT,  "
			+ "LocalityRemoteId INTEGER, "
			+ "LocalityName TEXT,  "
			+ "LocalityPostalCode TEXT,  "
			+ "LocalityStateOrProvince TEXT, "
			+ "LocalityStateOrProvinceAbbreviation TEXT,  "
			+ "LocalityCountryCode TEXT,  "
			+ "LocalityLongitude REAL, "
			+ "LocalityLatitude REAL,  "
			+ "StandingInstructions TEXT);";
		database.execSQL(createTableStatement);
		// VALUES fills all 16 columns by position. Adding or reordering a column in the CREATE
		// TABLE above needs these three inserts changed to match, or they fail.
		createTableStatement = "INSERT INTO Waypoint VALUES(1,NULL,NULL,0,NULL,'Pending Address',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);";
		database.execSQL(createTableStatement);
		createTableStatement = "INSERT INTO Waypoint VALUES(2,NULL,NULL,0,NULL,'Undetermined Address',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);";
		database.execSQL(createTableStatement);
		createTableStatement = "INSERT INTO Waypoint VALUES(3,NULL,NULL,0,NULL,'Undetermined Depot',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);";
				
			database.execSQL(createTableStatement);
		
		// Version has IF NOT EXISTS and is never dropped here, so stored product versions and
		// failed-upgrade records carry over an upgrade.
		createTableStatement = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_VERSION
				+ " (  Product TEXT NOT NULL,   "
				+ "Version TEXT NOT NULL,   FailedUpgradeFromVersion TEXT, FailedUpgradeToVersion TEXT,   FailedUpgradeError TEXT);";
		
		database.execSQL(createTableStatement);
		
		createTableStatement = 
				"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SYNCHRONISEDTABLE + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			  	+ "AssociationId INTEGER NOT NULL,  "
			  	+ "Tag TEXT NOT NULL,  "
			  	+ "Generation INTEGER NOT NULL,  "
			  	+ "Version INTEGER NOT NULL"
			  	+ ");";
			
		database.execSQL(createTableStatement);
		  
		
		// Seeds three synchronised tables with the fixed Ids in CUSTOMER_TABLE_ID, DEPOT_TABLE_ID
		// and DRIVER_TABLE_ID, each at association 1, generation 1, version 0, the same values
		// clearSynchronisedData restores. On upgrade, existing rows with these Ids make the
		// inserts return -1, so their counters are kept.
		ContentValues thisRow = new ContentValues();

		thisRow.put(KEY_SYNCHRONISEDTABLE_ROWID, CUSTOMER_TABLE_ID);
		thisRow.put(KEY_SYNCHRONISEDTABLE_ASSOCIATIONID, 1);
		thisRow.put(KEY_SYNCHRONISEDTABLE_TAG, "customers");
		thisRow.put(KEY_SYNCHRONISEDTABLE_GENERATION, 1);
		thisRow.put(KEY_SYNCHRONISEDTABLE_VERSION, 0);

		database.insert(DATABASE_TABLE_SYNCHRONISEDTABLE, null, thisRow);

		thisRow = new ContentValues();
		
		thisRow.put(KEY_SYNCHRONISEDTABLE_ROWID, DEPOT_TABLE_ID);
		thisRow.put(KEY_SYNCHRONISEDTABLE_ASSOCIATIONID, 1);
		thisRow.put(KEY_SYNCHRONISEDTABLE_TAG, "depots");
		thisRow.put(KEY_SYNCHRONISEDTABLE_GENERATION, 1);
		thisRow.put(KEY_SYNCHRONISEDTABLE_VERSION, 0);

		database.insert(DATABASE_TABLE_SYNCHRONISEDTABLE, null, thisRow);

		thisRow = new ContentValues();

		thisRow.put(KEY_SYNCHRONISEDTABLE_ROWID, DRIVER_TABLE_ID);
		thisRow.put(KEY_SYNCHRONISEDTABLE_ASSOCIATIONID, 1);
		thisRow.put(KEY_SYNCHRONISEDTABLE_TAG, "drivers");
		thisRow.put(KEY_SYNCHRONISEDTABLE_GENERATION, 1);
		thisRow.put(KEY_SYNCHRONISEDTABLE_VERSION, 0);

		database.insert(DATABASE_TABLE_SYNCHRONISEDTABLE, null, thisRow);

		
		// Each synchronised row points to its table through SynchronisedTableId. The four
		// searchable columns are generic slots, each indexed at the end of this method.
		createTableStatement = 
				"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SYNCHRONISEDROW + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,  "
			  	+ "AssociationId INTEGER NOT NULL,  "
			  	+ "SynchronisedTableId INTEGER NOT NULL,  "
			  	+ "RemoteId INTEGER NOT NULL,  "
			  	+ "Version INTEGER NOT NULL,  "
			  	+ "Properties TEXT,  "
			  	+ "FirstIntegerSearchable INTEGER,  "
			  	+ "SecondIntegerSearchable INTEGER,  "
			  	+ "FirstStringSearchable TEXT,  "
			  	+ "SecondStringSearchable TEXT"
			  	+ ");";
			
		database.execSQL(createTableStatement);

		// Must come before the AllocationManifestId index below, which fails if the table does not
		// yet exist.
		createAllocationManifest(database);
		
		// A session or break with FinishedAt NULL counts as open, and runMaintenance never removes
		// such rows.
		createTableStatement = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SESSION + " ( "
				  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,   "
					+ "StartedAt INTEGER NOT NULL,   "
					+ "FinishedAt INTEGER,   "
					+ "FinishedBy TEXT,   "
					+ "EmployeeId INTEGER,   "
					+ "EmployeeName TEXT"
					+ " )";
		
		database.execSQL(createTableStatement);
		
		createTableStatement = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SESSIONBREAK + " ( "
				  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,   "
				  	+ "SessionId INTEGER NOT NULL,   "
					+ "StartedAt INTEGER NOT NULL,   "
					+ "FinishedAt INTEGER,   "
					+ "FinishedBy TEXT"
					+ ")";

		database.execSQL(createTableStatement);
		

		// These three indexes lack IF NOT EXISTS. On an upgrade they succeed only because dropping
		// WymapAllocation, WymapAllocationTranscript and AllocationManifest also drops their
		// indexes.
		createTableStatement = "CREATE INDEX WymapAllocationId ON WymapAllocation (Id);";

		database.execSQL(createTableStatement);
		
		createTableStatement = "CREATE INDEX WymapAllocationTranscriptId ON WymapAllocationTranscript (Id);";
		

		database.execSQL(createTableStatement);
		
		createTableStatement = "CREATE INDEX AllocationManifestId ON AllocationManifest (Id);";

		database.execSQL(createTableStatement);
		
		
		// One index per searchable column of SynchronisedRow, so a lookup can filter on any one
		// slot.
		createTableStatement = "CREATE INDEX IF NOT EXISTS SynchronisedRowFirstIntegerSearchableIndex ON SynchronisedRow (FirstIntegerSearchable);";

		database.execSQL(createTableStatement);
		
		createTableStatement = "CREATE INDEX IF NOT EXISTS SynchronisedRowFirstStringSearchableIndex ON SynchronisedRow (FirstStringSearchable);";

		database.execSQL(createTableStatement);
		
		createTableStatement = "CREATE INDEX IF NOT EXISTS SynchronisedRowSecondIntegerSearchableIndex ON SynchronisedRow (SecondIntegerSearchable);";

		database.execSQL(createTableStatement);
		
		createTableStatement = "CREATE INDEX IF NOT EXISTS SynchronisedRowSecondStringSearchableIndex ON SynchronisedRow (SecondStringSearchable);";

		database.execSQL(createTableStatement);
		

	}

	/**
	 * Priority defaults to 0, so inserts that omit it still satisfy NOT NULL.
	 */
	private void createAllocationManifest(SQLiteDatabase database)
	{
		String createTableStatement;
		
		createTableStatement = 
				"  CREATE TABLE " + DATABASE_TABLE_ALLOCATIONMANIFEST + " ( "
			  	+ " Id INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ " AllocationServerId INTEGER,  "
				+ " Included INTEGER,  "
			    + " ActionableAt INTEGER NOT NULL,  "
				+ " State INTEGER NOT NULL,  "
				+ " RemoveRequested INTEGER NOT NULL,  "
				+ " ScannableIdentifier TEXT NULL,  "
			    + "Data BLOB NOT NULL,  "
				+ "Priority INTEGER NOT NULL DEFAULT 0)"; 
			
		database.execSQL(createTableStatement);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Only a move from below 2 to 2 or higher does anything. Six tables are dropped and the
		// full set rebuilt; message, chat, session, version and synchronisation tables stay in
		// place and keep their data. Waypoint is dropped, so its three placeholder rows are seeded
		// again.
		if(oldVersion < 2 && newVersion >= 2)
		{
			Log.d(_logTag, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data except for synchronisation tables.");

			String upgradeStatement;

			upgradeStatement = "DROP TABLE IF EXISTS " + DATABASE_TABLE_WAYPOINT;
			database.execSQL(upgradeStatement);
			upgradeStatement = "DROP TABLE IF EXISTS " + DATABASE_TABLE_ALLOCATIONMANIFEST;
			database.execSQL(upgradeStatement);
			upgradeStatement = "DROP TABLE IF EXISTS " + DATABASE_TABLE_CUSTOMER;
			database.execSQL(upgradeStatement);
			upgradeStatement = "DROP TABLE IF EXISTS " + DATABASE_TABLE_WYMAPALLOCATION;
			database.execSQL(upgradeStatement);
			upgradeStatement = "DROP TABLE IF EXISTS " + DATABASE_TABLE_WYMAPALLOCATIONTRANSCRIPT;
			database.execSQL(upgradeStatement);
			upgradeStatement = "DROP TABLE IF EXISTS " + DATABASE_TABLE_ALLOCATION_ADJUSTMENT;
			database.execSQL(upgradeStatement);
			
			createWymapAvanceTables(database);
			
		}
	}
	
	/**
	 * Static but not final, so the value is read when onCreate or onUpgrade runs; reassigning it
	 * beforehand changes the Id seeded into Sequence.
	 */
	public static int SEQUENCE_TABLE_CLIENT_ID = 1;

	
    /**
     * Fixed Ids of the seeded SynchronisedTable rows; SynchronisedRow.SynchronisedTableId points
     * at these Ids, as the subquery in clearSynchronisedData shows.
     */
    public static int CUSTOMER_TABLE_ID = 1;
    public static int DEPOT_TABLE_ID = 2;
    public static int DRIVER_TABLE_ID = 3;
    

	public final static String SESSION_ACTUALISATION_EVENT = "Actualisation";
}
