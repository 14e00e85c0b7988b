/*
 * Creates, upgrades and reads a local SQLite database of waypoints, transfers, manifests,
 * consignments, sessions, allocations, work and synchronised rows through Android's
 * SQLiteOpenHelper. The schema and seed rows live in one SQL script string. The nested helper runs
 * that script statement by statement when the database file is first created, and runs it again on
 * upgrade after dropping every application table. Callers construct the adapter, call open to
 * store the writable database in a shared field, use the waypoint query and update methods, then
 * call close. Only the Waypoint table has access methods here; the other tables appear only as
 * column-name constants and in the script.
 */
package com.quamevel.envoy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each instance builds its own helper and keeps the database that helper last opened in db, which
 * stays null until open runs.
 */
public class OldDatabaseAdapter {

	/**
	 * Log tag used for the upgrade message in onUpgrade.
	 */
	private static final String TAG = "DBAdapter";

	/**
	 * Waypoint column names; each value must match the column spelt in DATABASE_CREATE, because
	 * queries and updates pass them straight to SQLite. Several tables reuse names such as "Id",
	 * so these constants differ only in which table they are used against.
	 */
	private static final String KEY_WAYPOINT_ROWID = "Id";
	private static final String KEY_WAYPOINT_CREATEDBYASSOCIATIONID = "CreatedByAssociationId";
	private static final String KEY_WAYPOINT_REMOTEID = "RemoteId";
	private static final String KEY_WAYPOINT_DISCRIMINATOR = "Discriminator";
	private static final String KEY_WAYPOINT_ALLOCATIONID = "AllocationId";
	private static final String KEY_WAYPOINT_DESCRIPTION = "Description";
	private static final String KEY_WAYPOINT_ADDRESSLINES = "AddressLines";
	private static final String KEY_WAYPOINT_LOCALITYREMOTEID = "LocalityRemoteId";
	private static final String KEY_WAYPOINT_LOCALITYLATITUDE = "LocalityLatitude";
	private static final String KEY_WAYPOINT_LOCALITYLONGITUDE = "LocalityLongitude";
	private static final String KEY_WAYPOINT_LOCALITYNAME = "LocalityName";
	private static final String KEY_WAYPOINT_LOCALITYPOSTALCODE = "LocalityPostalCode";
	private static final String KEY_WAYPOINT_LOCALITYSTATEORPROVINCE = "LocalityStateOrProvince";
	private static final String KEY_WAYPOINT_LOCALITYSTATEORPROVINCEABBREVIATION = "LocalityStateOrProvinceAbbreviation";
	private static final String KEY_WAYPOINT_LOCALITYCOUNTRYCODE = "LocalityCountryCode";
	private static final String KEY_WAYPOINT_STANDINGINSTRUCTIONS = "StandingInstructions";

	/**
	 * Version table columns; the script creates this table but inserts no row into it.
	 */
	static final String KEY_VERSION_PRODUCT = "Product";
	static final String KEY_VERSION_VERSION = "Version";
	static final String KEY_VERSION_FAILEDUPGRADEFROMVERSION = "FailedUpgradeFromVersion";
	static final String KEY_VERSION_FAILEDUPGRADETOVERSION = "FailedUpgradeToVersion";
	static final String KEY_VERSION_FAILEDUPGRADEUPGRADEERROR = "FailedUpgradeError";

	/**
	 * TrackingPosition columns; Time is declared INTEGER PRIMARY KEY, which makes it the table's
	 * rowid, so only one position can be stored per Time value and a second insert with the same
	 * Time fails the uniqueness check.
	 */
	static final String KEY_TRACKINGPOSITION_TIME = "Time";
	static final String KEY_TRACKINGPOSITION_LATITUDE = "Latitude";
	static final String KEY_TRACKINGPOSITION_LONGITUDE = "Longitude";

	/**
	 * Transfer columns; AssociationId, AllocationId, KindEnum, StateEnum, HasBeenSeen and
	 * WaypointId are NOT NULL in the script, so an insert must supply all six, while the time,
	 * witness and note columns may be left null.
	 */
	static final String KEY_TRANSFER_ROWID = "Id";
	static final String KEY_TRANSFER_ASSOCIATIONID = "AssociationId";
	static final String KEY_TRANSFER_ALLOCATIONID = "AllocationId";
	static final String KEY_TRANSFER_KINDENUM = "KindEnum";
	static final String KEY_TRANSFER_STATEENUM = "StateEnum";
	static final String KEY_TRANSFER_HASBEENSEEN = "HasBeenSeen";
	static final String KEY_TRANSFER_WAYPOINTID = "WaypointId";
	static final String KEY_TRANSFER_EARLIESTTIME = "EarliestTime";
	static final String KEY_TRANSFER_LATESTTIME = "LatestTime";
	static final String KEY_TRANSFER_ARRIVALTIME = "ArrivalTime";
	static final String KEY_TRANSFER_DEPARTURETIME = "DepartureTime";
	static final String KEY_TRANSFER_WITNESSNAME = "WitnessName";
	static final String KEY_TRANSFER_WITNESSSIGNATURE = "WitnessSignature";
	static final String KEY_TRANSFER_LOCALNOTES = "LocalNotes";
	static final String KEY_TRANSFER_DURATIONADJUSTMENT = "DurationAdjustment";
	static final String KEY_TRANSFER_ENTEREDARRIVALTIME = "EnteredArrivalTime";
	static final String KEY_TRANSFER_DISPLAYREFERENCE = "DisplayReference";

	/**
	 * SynchronisedTable columns; every column except Id is NOT NULL in the script.
	 */
	static final String KEY_SYNCHRONISEDTABLE_ROWID = "Id";
	static final String KEY_SYNCHRONISEDTABLE_ASSOCIATIONID = "AssociationId";
	static final String KEY_SYNCHRONISEDTABLE_TAG = "Tag";
	static final String KEY_SYNCHRONISEDTABLE_GENERATION = "Generation";
	static final String KEY_SYNCHRONISEDTABLE_VERSION = "Version";

	/**
	 * SynchronisedRow columns; each of the four searchable columns has its own index in the
	 * script, so a lookup filtered on any one of them can use an index, while Data is an unindexed
	 * BLOB.
	 */
	static final String KEY_SYNCHRONISEDROW_ROWID = "Id";
	static final String KEY_SYNCHRONISEDROW_ASSOCIATIONID = "AssociationId";
	static final String KEY_SYNCHRONISEDROW_SYNCHRONISEDTABLEID = "SynchronisedTableId";
	static final String KEY_SYNCHRONISEDROW_REMOTEID = "RemoteId";
	static final String KEY_SYNCHRONISEDROW_VERSION = "Version";
	static final String KEY_SYNCHRONISEDROW_DATA = "Data";
	static final String KEY_SYNCHRONISEDROW_FIRSTINTEGERSEARCHABLE = "FirstIntegerSearchable";
	static final String KEY_SYNCHRONISEDROW_SECONDINTEGERSEARCHABLE = "SecondIntegerSearchable";
	static final String KEY_SYNCHRONISEDROW_FIRSTSTRINGSEARCHABLE = "FirstStringSearchable";
	static final String KEY_SYNCHRONISEDROW_SECONDSTRINGSEARCHABLE = "SecondStringSearchable";

	/**
	 * SessionProperty columns; all seven are NOT NULL, so a property row needs a key, a value, an
	 * application tag and both enum values.
	 */
	static final String KEY_SESSIONPROPERTY_ROWID = "Id";
	static final String KEY_SESSIONPROPERTY_SESSIONID = "SessionId";
	static final String KEY_SESSIONPROPERTY_PROPERTYKINDENUM = "PropertyKindEnum";
	static final String KEY_SESSIONPROPERTY_PROPERTYTYPEENUM = "PropertyTypeEnum";
	static final String KEY_SESSIONPROPERTY_APPLICATIONTAG = "ApplicationTag";
	static final String KEY_SESSIONPROPERTY_PROPERTYKEY = "PropertyKey";
	static final String KEY_SESSIONPROPERTY_PROPERTYVALUE = "PropertyValue";

	/**
	 * SessionBreak columns; the start pair is NOT NULL while FinishedAt, FinishedByEnum and
	 * RemoteId are nullable.
	 */
	static final String KEY_SESSIONBREAK_ROWID = "Id";
	static final String KEY_SESSIONBREAK_ASSOCIATIONID = "AssociationId";
	static final String KEY_SESSIONBREAK_REMOTEID = "RemoteId";
	static final String KEY_SESSIONBREAK_SESSIONID = "SessionId";
	static final String KEY_SESSIONBREAK_STARTEDAT = "StartedAt";
	static final String KEY_SESSIONBREAK_STARTEDBYENUM = "StartedByEnum";
	static final String KEY_SESSIONBREAK_FINISHEDAT = "FinishedAt";
	static final String KEY_SESSIONBREAK_FINISHEDBYENUM = "FinishedByEnum";

	/**
	 * Session columns; as with SessionBreak, only the start pair of the time fields is NOT NULL,
	 * and RemoteId, CurrentSessionBreakId and the cached waypoint pair may be null.
	 */
	static final String KEY_SESSION_ROWID = "Id";
	static final String KEY_SESSION_ASSOCIATIONID = "AssociationId";
	static final String KEY_SESSION_REMOTEID = "RemoteId";
	static final String KEY_SESSION_STARTEDAT = "StartedAt";
	static final String KEY_SESSION_STARTEDBYENUM = "StartedByEnum";
	static final String KEY_SESSION_FINISHEDAT = "FinishedAt";
	static final String KEY_SESSION_FINISHEDBYENUM = "FinishedByEnum";
	static final String KEY_SESSION_CURRENTSESSIONBREAKID = "CurrentSessionBreakId";
	static final String KEY_SESSION_CACHEDLASTWAYPOINTID = "CachedLastWaypointId";
	static final String KEY_SESSION_CACHEDLASTWAYPOINTAT = "CachedLastWaypointAt";

	/**
	 * ManifestItem columns; apart from Id, only AssociationId, ManifestId, StateEnum and AddedAt
	 * are NOT NULL, and ManifestId has the index ManifestItemManifestId.
	 */
	static final String KEY_MANIFESTITEM_ROWID = "Id";
	static final String KEY_MANIFESTITEM_ASSOCIATIONID = "AssociationId";
	static final String KEY_MANIFESTITEM_MANIFESTID = "ManifestId";
	static final String KEY_MANIFESTITEM_STATEENUM = "StateEnum";
	static final String KEY_MANIFESTITEM_ORDERING = "Ordering";
	static final String KEY_MANIFESTITEM_TRACKINGIDENTIFIER = "TrackingIdentifier";
	static final String KEY_MANIFESTITEM_TRACKINGIDENTIFIERSOURCE = "TrackingIdentifierSource";
	static final String KEY_MANIFESTITEM_NUMBEROFITEMSINCONSIGNMENT = "NumberOfItemsInConsignment";
	static final String KEY_MANIFESTITEM_NUMBEROFITEMSAVAILABLE = "NumberOfItemsAvailable";
	static final String KEY_MANIFESTITEM_NUMBEROFITEMSLOADED = "NumberOfItemsLoaded";
	static final String KEY_MANIFESTITEM_PACKAGINGTYPEID = "PackagingTypeId";
	static final String KEY_MANIFESTITEM_PACKAGINGTYPEDESCRIPTION = "PackagingTypeDescription";
	static final String KEY_MANIFESTITEM_PACKAGINGDESCRIPTION = "PackagingDescription";
	static final String KEY_MANIFESTITEM_WEIGHT = "Weight";
	static final String KEY_MANIFESTITEM_VOLUME = "Volume";
	static final String KEY_MANIFESTITEM_WIDTH = "Width";
	static final String KEY_MANIFESTITEM_HEIGHT = "Height";
	static final String KEY_MANIFESTITEM_LENGTH = "Length";
	static final String KEY_MANIFESTITEM_SOURCEABBREVIATION = "SourceAbbreviation";
	static final String KEY_MANIFESTITEM_COMPLETEDSUCCESSFULLY = "CompletedSuccessfully";
	static final String KEY_MANIFESTITEM_FAILUREREASONTAG = "FailureReasonTag";
	static final String KEY_MANIFESTITEM_FAILUREREASONDETAILTAG = "FailureReasonDetailTag";
	static final String KEY_MANIFESTITEM_FAILURENOTES = "FailureNotes";
	static final String KEY_MANIFESTITEM_SUCCESSNOTES = "SuccessNotes";
	static final String KEY_MANIFESTITEM_ISDAMAGED = "IsDamaged";
	static final String KEY_MANIFESTITEM_ADDEDAT = "AddedAt";
	static final String KEY_MANIFESTITEM_LODGEDDAT = "LodgedAt";
	static final String KEY_MANIFESTITEM_READYTOLOADAT = "ReadyToLoadAt";
	static final String KEY_MANIFESTITEM_COMPLETEDAT = "CompletedAt";
	static final String KEY_MANIFESTITEM_CUSTOMERNOTES = "CustomerNotes";
	static final String KEY_MANIFESTITEM_INTERNALNOTES = "InternalNotes";
	static final String KEY_MANIFESTITEM_REMOTECOOKIE = "RemoteCookie";

	/**
	 * Manifest columns; StateEnum has the index ManifestStateEnum, and AssociationId,
	 * AllocationId, KindEnum, StateEnum and HasBeenSeen are NOT NULL.
	 */
	static final String KEY_MANIFEST_ROWID = "Id";
	static final String KEY_MANIFEST_ASSOCIATIONID = "AssociationId";
	static final String KEY_MANIFEST_ALLOCATIONID = "AllocationId";
	static final String KEY_MANIFEST_REMOTEID = "RemoteId";
	static final String KEY_MANIFEST_KINDENUM = "KindEnum";
	static final String KEY_MANIFEST_STATEENUM = "StateEnum";
	static final String KEY_MANIFEST_HASBEENSEEN = "HasBeenSeen";
	static final String KEY_MANIFEST_CUSTOMERREFERENCE = "CustomerReference";
	static final String KEY_MANIFEST_INTERNALREFERENCE = "InternalReference";
	static final String KEY_MANIFEST_ATWAYPOINTID = "AtWaypointId";
	static final String KEY_MANIFEST_ISABANDONED = "IsAbandoned";
	static final String KEY_MANIFEST_ABONDONMENTREASONENUM = "AbandonmentReasonEnum";
	static final String KEY_MANIFEST_CREATEDAT = "CreatedAt";
	static final String KEY_MANIFEST_FINISHEDAT = "FinishedAt";
	static final String KEY_MANIFEST_DISPLAYREFERENCE = "DisplayReference";

	/**
	 * ConsignmentMovement columns; the source, destination, start and finish waypoint ids and both
	 * transfer ids are NOT NULL, and StartTransferId, FinishTransferId and TrackingIdentifier each
	 * have their own index.
	 */
	static final String KEY_CONSIGNMENTMOVEMENT_ROWID = "Id";
	static final String KEY_CONSIGNMENTMOVEMENT_ASSOCIATIONID = "AssociationId";
	static final String KEY_CONSIGNMENTMOVEMENT_ALLOCATIONID = "AllocationId";
	static final String KEY_CONSIGNMENTMOVEMENT_REMOTEID = "RemoteId";
	static final String KEY_CONSIGNMENTMOVEMENT_ORDERING = "Ordering";
	static final String KEY_CONSIGNMENTMOVEMENT_SERVICEDESCRIPTION = "ServiceDescription";
	static final String KEY_CONSIGNMENTMOVEMENT_CUSTOMERREFERENCE = "CustomerReference";
	static final String KEY_CONSIGNMENTMOVEMENT_INTERNALREFERENCE = "InternalReference";
	static final String KEY_CONSIGNMENTMOVEMENT_TRACKINGIDENTIFIER = "TrackingIdentifier";
	static final String KEY_CONSIGNMENTMOVEMENT_TRACKINGIDENTIFIERSOURCE = "TrackingIdentifierSource";
	static final String KEY_CONSIGNMENTMOVEMENT_SOURCEWAYPOINTID = "SourceWaypointId";
	static final String KEY_CONSIGNMENTMOVEMENT_SOURCEINSTRUCTIONS = "SourceInstructions";
	static final String KEY_CONSIGNMENTMOVEMENT_DESTINATIONWAYPOINTID = "DestinationWaypointId";
	static final String KEY_CONSIGNMENTMOVEMENT_DESTINATIONINSTRUCTIONS = "DestinationInstructions";
	static final String KEY_CONSIGNMENTMOVEMENT_ISABANDONED = "IsAbandoned";
	static final String KEY_CONSIGNMENTMOVEMENT_ABONDONMENTREASONENUM = "AbandonmentReasonEnum";
	static final String KEY_CONSIGNMENTMOVEMENT_ABONDONMENTREASONDETAILTAG = "AbandonmentReasonDetailTag";
	static final String KEY_CONSIGNMENTMOVEMENT_STARTWAYPOINTID = "StartWaypointId";
	static final String KEY_CONSIGNMENTMOVEMENT_STARTTRANSFERID = "StartTransferId";
	static final String KEY_CONSIGNMENTMOVEMENT_FINISHWAYPOINTID = "FinishWaypointId";
	static final String KEY_CONSIGNMENTMOVEMENT_FINISHTRANSFERID = "FinishTransferId";
	static final String KEY_CONSIGNMENTMOVEMENT_SOURCEMANIFESTITEMID = "SourceManifestItemId";
	static final String KEY_CONSIGNMENTMOVEMENT_EARLIESTSTARTTIME = "EarliestStartTime";
	static final String KEY_CONSIGNMENTMOVEMENT_LATESTSTARTTIME = "LatestStartTime";
	static final String KEY_CONSIGNMENTMOVEMENT_EARLIESTFINISHTIME = "EarliestFinishTime";
	static final String KEY_CONSIGNMENTMOVEMENT_LATESTFINISHTIME = "LatestFinishTime";
	static final String KEY_CONSIGNMENTMOVEMENT_REMOTECONSIGNMENTITEMID = "RemoteConsignmentItemId";

	/**
	 * ConsignmentItem columns; ConsignmentMovementId is NOT NULL and TrackingIdentifier has its
	 * own index.
	 */
	static final String KEY_CONSIGNMENTITEM_ROWID = "Id";
	static final String KEY_CONSIGNMENTITEM_ASSOCIATIONID = "AssociationId";
	static final String KEY_CONSIGNMENTITEM_CONSIGNMENTMOVEMENTID = "ConsignmentMovementId";
	static final String KEY_CONSIGNMENTITEM_REMOTECONSIGNMENTITEMID = "RemoteConsignmentItemId";
	static final String KEY_CONSIGNMENTITEM_ORDERING = "Ordering";
	static final String KEY_CONSIGNMENTITEM_TRACKINGIDENTIFIER = "TrackingIdentifier";
	static final String KEY_CONSIGNMENTITEM_TRACKINGIDENTIFIERSOURCE = "TrackingIdentifierSource";
	static final String KEY_CONSIGNMENTITEM_NUMBEROFITEMS = "NumberOfItems";
	static final String KEY_CONSIGNMENTITEM_PACKAGINGTYPEID = "PackagingTypeId";
	static final String KEY_CONSIGNMENTITEM_PACKAGINGTYPEDESCRIPTION = "PackagingTypeDescription";
	static final String KEY_CONSIGNMENTITEM_PACKAGINGDESCRIPTION = "PackagingDescription";
	static final String KEY_CONSIGNMENTITEM_WEIGHT = "Weight";
	static final String KEY_CONSIGNMENTITEM_VOLUME = "Volume";
	static final String KEY_CONSIGNMENTITEM_WIDTH = "Width";
	static final String KEY_CONSIGNMENTITEM_HEIGHT = "Height";
	static final String KEY_CONSIGNMENTITEM_LENGTH = "Length";
	static final String KEY_CONSIGNMENTITEM_WASINSTARTTRANSFER = "WasInStartTransfer";
	static final String KEY_CONSIGNMENTITEM_INSTARTTRANSFERBYENUM = "InStartTransferByEnum";
	static final String KEY_CONSIGNMENTITEM_INSTARTTRANSFERAT = "InStartTransferAt";
	static final String KEY_CONSIGNMENTITEM_WASINFINISHTRANSFER = "WasInFinishTransfer";
	static final String KEY_CONSIGNMENTITEM_INFINISHTRANSFERBYENUM = "InFinishTransferByEnum";
	static final String KEY_CONSIGNMENTITEM_INFINISHTRANSFERAT = "InFinishTransferAt";
	static final String KEY_CONSIGNMENTITEM_REMOVEREASONDETAILTAG = "RemovalReasonDetailTag";

	/**
	 * Association holds only Id and a nullable CurrentSessionId.
	 */
	static final String KEY_ASSOCIATION_ROWID = "Id";
	static final String KEY_ASSOCIATION_CURRENTSESSIONID = "CurrentSessionId";

	/**
	 * Allocation columns; CachedReferenceTypeEnum is NOT NULL along with AssociationId and
	 * StateEnum, so an allocation row needs a reference type even when CachedReference is null.
	 */
	private static final String KEY_ALLOCATION_ROWID = "Id";
	private static final String KEY_ALLOCATION_ASSOCIATIONID = "AssociationId";
	private static final String KEY_ALLOCATION_REMOTEID = "RemoteId";
	private static final String KEY_ALLOCATION_REMOTEJOBID = "RemoteJobId";
	private static final String KEY_ALLOCATION_REMOTEJOBNUMBER = "RemoteJobNumber";
	static final String KEY_ALLOCATION_STATEENUM = "StateEnum";
	static final String KEY_ALLOCATION_ENDEDAT = "EndedAt";
	static final String KEY_ALLOCATION_ENDEDATREASONENUM = "EndedAtReasonEnum";
	static final String KEY_ALLOCATION_CACHEDREFERENCETYPEENUM = "CachedReferenceTypeEnum";
	static final String KEY_ALLOCATION_CACHEDREFERENCE = "CachedReference";
	static final String KEY_ALLOCATION_CACHEDCUSTOMERDESCRIPTION = "CachedCustomerDescription";
	static final String KEY_ALLOCATION_CACHEDSERVICEDESCRIPTION = "CachedServiceDescription";

	/**
	 * WaypointVisit columns; that table has no primary key or constraint, so identical
	 * (WaypointId, Time, Priority) rows can coexist.
	 */
	static final String KEY_WAYPOINTVISIT_WAYPOINTID = "WaypointId";
	static final String KEY_WAYPOINTVISIT_TIME = "Time";
	static final String KEY_WAYPOINTVISIT_PRIORITY = "Priority";

	/**
	 * Work columns; StateEnum has the index WorkStateEnum, and Work is not seeded in
	 * sqlite_sequence.
	 */
	private static final String KEY_WORK_ROWID = "Id";
	private static final String KEY_WORK_ASSOCIATIONID = "AssociationId";
	private static final String KEY_WORK_ALLOCATIONID = "AllocationId";
	private static final String KEY_WORK_REMOTEWORKID = "RemoteWorkId";
	private static final String KEY_WORK_KINDENUM = "KindEnum";
	private static final String KEY_WORK_STATEENUM = "StateEnum";
	private static final String KEY_WORK_HASBEENSEEN = "HasBeenSeen";
	private static final String KEY_WORK_CUSTOMERREFERENCE = "CustomerReference";
	private static final String KEY_WORK_INTERNALREFERENCE = "InternalReference";
	private static final String KEY_WORK_ATWAYPOINTID = "AtWaypointId";
	private static final String KEY_WORK_INSTRUCTIONS = "Instructions";
	private static final String KEY_WORK_EARLIESTSTARTTIME = "EarliestStartTime";
	private static final String KEY_WORK_LATESTSTARTTIME = "LatestStartTime";
	private static final String KEY_WORK_EARLIESTFINISHTIME = "EarliestFinishTime";
	private static final String KEY_WORK_LATESTFINISHTIME = "LatestFinishTime";
	private static final String KEY_WORK_ACTUALSTARTTIME = "ActualStartTime";
	private static final String KEY_WORK_ACTUALFINISHTIME = "ActualFinishTime";
	private static final String KEY_WORK_ISABANDONED = "IsAbandoned";
	private static final String KEY_WORK_ABONDONMENTREASONENUM = "AbandonmentReasonEnum";
	private static final String KEY_WORK_SERVICEPACKAGEDESCRIPTION = "ServicePackageDescription";
	private static final String KEY_WORK_ENTEREDARRIVALTIME = "EnteredArrivalTime";

	/**
	 * These hold the lowercase column names "name" and "seq" of sqlite_sequence.
	 */
	static final String KEY_SQLITE_SEQUENCE_PRODUCT = "name";
	static final String KEY_SQLITE_SEQUENCE_VERSION = "seq";

	/**
	 * Table names; onUpgrade drops each of these before rerunning the script, so a table added to
	 * the script needs a constant here and a matching drop line.
	 */
	private static final String DATABASE_TABLE_WAYPOINT = "Waypoint";
	private static final String DATABASE_TABLE_VERSION = "Version";
	private static final String DATABASE_TABLE_TRACKINGPOSITION = "TrackingPosition";
	private static final String DATABASE_TABLE_TRANSFER = "Transfer";
	private static final String DATABASE_TABLE_SYNCHRONISEDTABLE = "SynchronisedTable";
	private static final String DATABASE_TABLE_SYNCHRONISEDROW = "SynchronisedRow";
	private static final String DATABASE_TABLE_SESSIONPROPERTY = "SessionProperty";
	private static final String DATABASE_TABLE_SESSIONBREAK = "SessionBreak";
	private static final String DATABASE_TABLE_SESSION = "Session";
	private static final String DATABASE_TABLE_MANIFESTITEM = "ManifestItem";
	private static final String DATABASE_TABLE_MANIFEST = "Manifest";
	private static final String DATABASE_TABLE_CONSIGNMENTMOVEMENT = "ConsignmentMovement";
	private static final String DATABASE_TABLE_CONSIGNMENTITEM = "ConsignmentItem";
	private static final String DATABASE_TABLE_ASSOCIATION = "Association";
	private static final String DATABASE_TABLE_ALLOCATION = "Allocation";
	private static final String DATABASE_TABLE_WAYPOINTVISIT = "WaypointVisit";
	private static final String DATABASE_TABLE_WORK = "Work";
	/**
	 * Dropping the application tables in onUpgrade also removes their rows from this table.
	 */
	private static final String DATABASE_TABLE_SQLITE_SEQUENCE = "sqlite_sequence";

	/**
	 * The whole schema as one string of semicolon-separated statements. Because onCreate splits on
	 * every semicolon, no statement or quoted literal here may contain a semicolon of its own. The
	 * Waypoint seed rows use explicit Ids and positional VALUES, so their value order must follow
	 * the declared column order, where LocalityLongitude comes before LocalityLatitude. Seeding
	 * sqlite_sequence with 1 for an AUTOINCREMENT table makes its first automatic Id 2. For
	 * example, the first Association insert gets Id 2. Work and SessionBreak are not seeded, so
	 * their first Id is 1.
	 */
	private static final String DATABASE_CREATE = "BEGIN TRANSACTION;"
			+ "CREATE TABLE Waypoint ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "CreatedByAssociationId INTEGER,"
			+ "  RemoteId INTEGER,"
			+ "  Discriminator INTEGER NOT NULL,"
			+ "  AllocationId INTEGER,"
			+ "  Description TEXT,"
			+ "  AddressLines TEXT,"
			+ "  LocalityRemoteId INTEGER,"
			+ "  LocalityName TEXT,"
			+ "  LocalityPostalCode TEXT,"
			+ "  LocalityStateOrProvince TEXT,"
			+ "  LocalityStateOrProvinceAbbreviation TEXT,"
			+ "  LocalityCountryCode TEXT,"
			+ "  LocalityLongitude REAL,"
			+ "  LocalityLatitude REAL,"
			+ "  StandingInstructions TEXT);"
			+ "INSERT INTO Waypoint VALUES(1,NULL,NULL,0,NULL,'Pending Address',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);"
			+ "INSERT INTO Waypoint VALUES(2,NULL,NULL,0,NULL,'Undetermined Address',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);"
			+ "INSERT INTO Waypoint VALUES(3,NULL,NULL,0,NULL,'Undetermined Depot',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL);"
			+ "CREATE TABLE Version ("
			+ "  Product TEXT NOT NULL, "
			+ "  Version TEXT NOT NULL, "
			+ "  FailedUpgradeFromVersion TEXT, "
			+ "  FailedUpgradeToVersion TEXT, "
			+ "  FailedUpgradeError TEXT);"
			+ "CREATE TABLE TrackingPosition ("
			+ "  Time INTEGER PRIMARY KEY,"
			+ "  Latitude REAL,"
			+ "  Longitude REAL);"
			+ "CREATE TABLE Transfer ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  AllocationId INTEGER NOT NULL,"
			+ "  KindEnum INTEGER NOT NULL,"
			+ "  StateEnum INTEGER NOT NULL,"
			+ "  HasBeenSeen INTEGER NOT NULL,"
			+ "  WaypointId INTEGER NOT NULL,"
			+ "  EarliestTime INTEGER,"
			+ "  LatestTime INTEGER,"
			+ "  ArrivalTime INTEGER,"
			+ "  DepartureTime INTEGER,"
			+ "  WitnessName TEXT,"
			+ "  WitnessSignature BLOB,"
			+ "  LocalNotes TEXT, DurationAdjustment INTEGER, EnteredArrivalTime INTEGER, DisplayReference TEXT);"
			+ "CREATE TABLE SynchronisedTable ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  Tag TEXT NOT NULL,"
			+ "  Generation INTEGER NOT NULL,"
			+ "  Version INTEGER NOT NULL);"
			+ "CREATE TABLE SynchronisedRow ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  SynchronisedTableId INTEGER NOT NULL,"
			+ "  RemoteId INTEGER NOT NULL,"
			+ "  Version INTEGER NOT NULL,"
			+ "  Data BLOB,"
			+ "  FirstIntegerSearchable INTEGER,"
			+ "  SecondIntegerSearchable INTEGER,"
			+ "  FirstStringSearchable TEXT,"
			+ "  SecondStringSearchable TEXT);"
			+ "CREATE TABLE SessionProperty ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  SessionId INTEGER NOT NULL," + "  PropertyKindEnum INTEGER NOT NULL,"
			+ "  PropertyTypeEnum INTEGER NOT NULL," + "  ApplicationTag TEXT NOT NULL,"
			+ "  PropertyKey TEXT NOT NULL," + "  PropertyValue TEXT NOT NULL);"
			+ "CREATE TABLE SessionBreak ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  RemoteId INTEGER,"
			+ "  SessionId INTEGER NOT NULL,"
			+ "  StartedAt INTEGER NOT NULL,"
			+ "  StartedByEnum INTEGER NOT NULL,"
			+ "  FinishedAt INTEGER,"
			+ "  FinishedByEnum INTEGER);"
			+ "CREATE TABLE Session ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  RemoteId INTEGER,"
			+ "  StartedAt INTEGER NOT NULL,"
			+ "  StartedByEnum INTEGER NOT NULL,"
			+ "  FinishedAt INTEGER,"
			+ "  FinishedByEnum INTEGER,"
			+ "  CurrentSessionBreakId INTEGER," + "  CachedLastWaypointId INTEGER,"
			+ "  CachedLastWaypointAt INTEGER);"
			+ "CREATE TABLE ManifestItem ("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "AssociationId INTEGER NOT NULL,"
			+ "ManifestId INTEGER NOT NULL,"
			+ "StateEnum INTEGER NOT NULL,"
			+ "Ordering INTEGER,"
			+ "TrackingIdentifier TEXT,"
			+ "TrackingIdentifierSource TEXT,"
			+ "NumberOfItemsInConsignment INTEGER,"
			+ "NumberOfItemsAvailable INTEGER,"
			+ "NumberOfItemsLoaded INTEGER," + "PackagingTypeId INTEGER,"
			+ "PackagingTypeDescription TEXT," + "PackagingDescription TEXT,"
			+ "Weight REAL," + "Volume REAL," + "Width REAL," + "Height REAL,"
			+ "Length REAL," + "SourceAbbreviation TEXT,"
			+ "CompletedSuccessfully INTEGER," + "FailureReasonTag TEXT,"
			+ "FailureReasonDetailTag TEXT," + "FailureNotes TEXT,"
			+ "SuccessNotes TEXT," + "IsDamaged INTEGER,"
			+ "AddedAt INTEGER NOT NULL," + "LodgedAt INTEGER,"
			+ "ReadyToLoadAt INTEGER," + "CompletedAt INTEGER, CustomerNotes TEXT, InternalNotes TEXT, RemoteCookie INTEGER);"
			+ "CREATE TABLE Manifest ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  AllocationId INTEGER NOT NULL,"
			+ "  RemoteId INTEGER,"
			+ "  KindEnum INTEGER NOT NULL,"
			+ "  StateEnum INTEGER NOT NULL,"
			+ "  HasBeenSeen INTEGER NOT NULL,"
			+ "  CustomerReference TEXT,"
			+ "  InternalReference TEXT,"
			+ "  AtWaypointId INTEGER,"
			+ "  IsAbandoned INTEGER,"
			+ "  AbandonmentReasonEnum INTEGER," + "  CreatedAt INTEGER,"
			+ "  FinishedAt INTEGER, DisplayReference TEXT);"
			+ "CREATE TABLE ConsignmentMovement ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  AllocationId INTEGER NOT NULL,"
			+ "  RemoteId INTEGER,"
			+ "  Ordering INTEGER,"
			+ "  ServiceDescription TEXT,"
			+ "  CustomerReference TEXT,"
			+ "  InternalReference TEXT,"
			+ "  TrackingIdentifier TEXT,"
			+ "  TrackingIdentifierSource TEXT,"
			+ "  SourceWaypointId INTEGER NOT NULL,"
			+ "  SourceInstructions TEXT,"
			+ "  DestinationWaypointId INTEGER NOT NULL,"
			+ "  DestinationInstructions TEXT,"
			+ "  IsAbandoned INTEGER,"
			+ "  AbandonmentReasonEnum INTEGER,"
			+ "  AbandonmentReasonDetailTag TEXT,"
			+ "  StartWaypointId INTEGER NOT NULL,"
			+ "  StartTransferId INTEGER NOT NULL,"
			+ "  FinishWaypointId INTEGER NOT NULL,"
			+ "  FinishTransferId INTEGER NOT NULL, EarliestStartTime INTEGER, LatestStartTime INTEGER, EarliestFinishTime INTEGER, LatestFinishTime INTEGER, SourceManifestItemId INTEGER);"
			+ "CREATE TABLE ConsignmentItem ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  ConsignmentMovementId INTEGER NOT NULL,"
			+ "  RemoteConsignmentItemId INTEGER,"
			+ "  Ordering INTEGER,"
			+ "  TrackingIdentifier TEXT,"
			+ "  TrackingIdentifierSource TEXT,"
			+ "  NumberOfItems INTEGER,"
			+ "  PackagingTypeId INTEGER,"
			+ "  PackagingTypeDescription TEXT,"
			+ "  PackagingDescription TEXT,"
			+ "  Weight REAL,"
			+ "  Volume REAL,"
			+ "  Width REAL,"
			+ "  Height REAL,"
			+ "  Length REAL,"
			+ "  WasInStartTransfer INTEGER,"
			+ "  InStartTransferByEnum INTEGER,"
			+ "  InStartTransferAt INTEGER,"
			+ "  WasInFinishTransfer INTEGER,"
			+ "  InFinishTransferByEnum INTEGER,"
			+ "  InFinishTransferAt INTEGER,"
			+ "  RemovalReasonDetailTag TEXT);"
			+ "CREATE TABLE Association ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  CurrentSessionId INTEGER);"
			+ "CREATE TABLE Allocation ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  RemoteId INTEGER,"
			+ "  RemoteJobId INTEGER,"
			+ "  RemoteJobNumber TEXT,"
			+ "  StateEnum INTEGER NOT NULL,"
			+ "  EndedAt INTEGER,"
			+ "  EndedAtReasonEnum INTEGER,"
			+ "  CachedReferenceTypeEnum INTEGER NOT NULL,"
			+ "  CachedReference TEXT,"
			+ "  CachedCustomerDescription TEXT, CachedServiceDescription TEXT);"
			+ "CREATE TABLE WaypointVisit ("
			+ "  WaypointId INTEGER,"
			+ "  Time INTEGER, Priority INTEGER);"
			+ "CREATE TABLE Work ("
			+ "  Id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "  AssociationId INTEGER NOT NULL,"
			+ "  AllocationId INTEGER NOT NULL,"
			+ "  RemoteWorkId INTEGER,"
			+ "  KindEnum INTEGER NOT NULL,"
			+ "  StateEnum INTEGER NOT NULL,"
			+ "  HasBeenSeen INTEGER NOT NULL,"
			+ "  CustomerReference TEXT,"
			+ "  InternalReference TEXT,"
			+ "  AtWaypointId INTEGER,"
			+ "  Instructions TEXT,"
			+ "  EarliestStartTime INTEGER,"
			+ "  LatestStartTime INTEGER,"
			+ "  EarliestFinishTime INTEGER,"
			+ "  LatestFinishTime INTEGER,"
			+ "  ActualStartTime INTEGER,"
			+ "  ActualFinishTime INTEGER,"
			+ "  IsAbandoned INTEGER,"
			+ "  AbandonmentReasonEnum INTEGER, ServicePackageDescription TEXT, EnteredArrivalTime INTEGER);"
			+ "INSERT INTO sqlite_sequence VALUES('Waypoint',1);"
			+ "INSERT INTO sqlite_sequence VALUES('Association',1);"
			+ "INSERT INTO sqlite_sequence VALUES('SynchronisedTable',1);"
			+ "INSERT INTO sqlite_sequence VALUES('SynchronisedRow',1);"
			+ "INSERT INTO sqlite_sequence VALUES('Session',1);"
			+ "INSERT INTO sqlite_sequence VALUES('SessionProperty',1);"
			+ "INSERT INTO sqlite_sequence VALUES('Allocation',1);"
			+ "INSERT INTO sqlite_sequence VALUES('Manifest',1);"
			+ "INSERT INTO sqlite_sequence VALUES('ManifestItem',1);"
			+ "INSERT INTO sqlite_sequence VALUES('Transfer',1);"
			+ "INSERT INTO sqlite_sequence VALUES('ConsignmentMovement',1);"
			+ "INSERT INTO sqlite_sequence VALUES('ConsignmentItem',1);"
			+ "CREATE INDEX ConsignmentItemTrackingIdentifierIndex ON ConsignmentItem (TrackingIdentifier);"
			+ "CREATE INDEX ConsignmentMovementFinishTransferId ON ConsignmentMovement (FinishTransferId);"
			+ "CREATE INDEX ConsignmentMovementStartTransferId ON ConsignmentMovement (StartTransferId);"
			+ "CREATE INDEX ConsignmentMovementTrackingIdentifierIndex ON ConsignmentMovement (TrackingIdentifier);"
			+ "CREATE INDEX ManifestItemManifestId ON ManifestItem (ManifestId);"
			+ "CREATE INDEX ManifestStateEnum ON Manifest (StateEnum);"
			+ "CREATE INDEX SynchronisedRowFirstIntegerSearchableIndex ON SynchronisedRow (FirstIntegerSearchable);"
			+ "CREATE INDEX SynchronisedRowFirstStringSearchableIndex ON SynchronisedRow (FirstStringSearchable);"
			+ "CREATE INDEX SynchronisedRowSecondIntegerSearchableIndex ON SynchronisedRow (SecondIntegerSearchable);"
			+ "CREATE INDEX SynchronisedRowSecondStringSearchableIndex ON SynchronisedRow (SecondStringSearchable);"
			+ "CREATE INDEX TransferStateEnum ON Transfer (StateEnum);"
			+ "CREATE INDEX WorkStateEnum ON Work (StateEnum);" + "COMMIT;";
			
	
	/**
	 * File name handed to SQLiteOpenHelper, which keeps the file in the application's database
	 * directory.
	 */
	private static final String DATABASE_NAME = "wymap.envoy";
	/**
	 * Schema version stored in the file; SQLiteOpenHelper calls onCreate when no version is stored
	 * and onUpgrade when the stored one is lower, so raising this to 2 would drop and recreate
	 * every table and lose all rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Context passed to the helper; it is read only in the constructor.
	 */
	private final Context context;

	/**
	 * Helper that owns the connection; close goes through it rather than through db.
	 */
	private final WymapEnvoyDatabaseHelper DBHelper;
	/**
	 * Database from the last open call; null before it, and still pointing at the closed database
	 * after close.
	 */
	private SQLiteDatabase db;

	/**
	 * Building the adapter does not touch the file; the database is created or upgraded only when
	 * open runs.
	 */
	public OldDatabaseAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new WymapEnvoyDatabaseHelper(context);
	}

	/**
	 * Static, so it holds no reference to an adapter; SQLiteOpenHelper calls back into it when the
	 * stored version differs from DATABASE_VERSION.
	 */
	private static class WymapEnvoyDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Constructor used by the adapter; it fixes the name and version to the class constants
		 * and uses the default cursor factory.
		 */
		private WymapEnvoyDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// The name, factory and version arguments are ignored; the fixed database settings are always used.
		public WymapEnvoyDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper runs this inside its own transaction, so if any statement throws, the
		 * tables already created in this call are rolled back with it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failure here is printed and rethrown, so opening the database fails and no
			// version is recorded.
			try {
				// execSQL runs one statement per call, so the script is split and each piece run
				// separately; splitting also removes the semicolons themselves.
				for (String statement : DATABASE_CREATE.split(";")) {
					// Trimming strips the spaces the concatenation leaves around each piece, so
					// the control-word comparisons below match exactly.
					String sql = statement.trim();
					// The script's own BEGIN TRANSACTION and COMMIT are skipped because the helper
					// already holds a transaction and SQLite rejects a BEGIN inside one; empty
					// pieces, such as one between two adjacent semicolons, are skipped too.
					if (sql.length() == 0 || sql.equalsIgnoreCase("BEGIN TRANSACTION")
							|| sql.equalsIgnoreCase("COMMIT")) {
						continue;
					}
					// Pieces run in script order, so each CREATE TABLE comes before the INSERT and
					// CREATE INDEX statements that name its table.
					db.execSQL(sql);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// Rethrowing makes getWritableDatabase fail inside open, so the caller gets the
				// SQLException instead of a half-built schema.
				throw e;
			}

		}

		/**
		 * Every pair of old and new versions is handled the same way, by discarding all data and
		 * rebuilding the schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// For a stored version 1 and a constant of 2 this logs "Upgrading database from
			// version 1 to 2, which will destroy all old data".
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// This list must name every application DATABASE_TABLE_* constant. A table left off would still
			// exist when onCreate runs, and its CREATE TABLE statement would then fail. Dropping a
			// table also drops its indexes, so the CREATE INDEX statements can run again.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WAYPOINT);
			// The drops and the rebuild share the helper's transaction, so if onCreate throws, the
			// drops roll back too and the old tables and rows remain. IF EXISTS lets each drop
			// succeed when the file lacks that table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_VERSION);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TRACKINGPOSITION);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TRANSFER);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNCHRONISEDTABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNCHRONISEDROW);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SESSIONPROPERTY);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SESSIONBREAK);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SESSION);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MANIFESTITEM);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MANIFEST);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CONSIGNMENTMOVEMENT);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CONSIGNMENTITEM);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ASSOCIATION);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALLOCATION);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WAYPOINTVISIT);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WORK);
			// Rebuilding through onCreate gives the upgraded file the same schema, the three
			// seeded waypoints and the same sequence seeds as a new file; the helper stores
			// newVersion only after this returns.
			onCreate(db);
		}

	}

	/**
	 * Returns this, so construction and opening can be chained as new
	 * OldDatabaseAdapter(ctx).open(). Every query and update method reads db, so open must be
	 * called before any of them.
	 */
	public OldDatabaseAdapter open() throws SQLException {
		// On the first call this runs onCreate or onUpgrade on the calling thread before
		// returning; later calls return the helper's already-open database.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database through the helper; db is not cleared, so a later query needs another
	 * open call, which makes the helper reopen the file.
	 */
	public void close() {
		DBHelper.close();
	}

	/**
	 * Returns every Waypoint row, including the three seeded ones, with no ORDER BY, so row order
	 * is whatever SQLite yields. Cursor column indexes follow this projection rather than the
	 * table: index 8 is LocalityLatitude and 9 is LocalityLongitude, although the table declares
	 * them the other way round. The caller owns the cursor and must close it.
	 */
	public Cursor getAllWaypoints() {
		return db.query(DATABASE_TABLE_WAYPOINT, new String[] {
				KEY_WAYPOINT_ROWID, KEY_WAYPOINT_CREATEDBYASSOCIATIONID,
				KEY_WAYPOINT_REMOTEID, KEY_WAYPOINT_DISCRIMINATOR,
				KEY_WAYPOINT_ALLOCATIONID, KEY_WAYPOINT_DESCRIPTION,
				KEY_WAYPOINT_ADDRESSLINES, KEY_WAYPOINT_LOCALITYREMOTEID, 
				KEY_WAYPOINT_LOCALITYLATITUDE, KEY_WAYPOINT_LOCALITYLONGITUDE, 
				KEY_WAYPOINT_LOCALITYNAME, KEY_WAYPOINT_LOCALITYPOSTALCODE,
				KEY_WAYPOINT_LOCALITYSTATEORPROVINCE,
				KEY_WAYPOINT_LOCALITYSTATEORPROVINCEABBREVIATION,
				KEY_WAYPOINT_LOCALITYCOUNTRYCODE,
				KEY_WAYPOINT_STANDINGINSTRUCTIONS }, null, null, null, null, null);
	}

	/**
	 * Looks up one Waypoint by Id with the same projection, and so the same column indexes, as
	 * getAllWaypoints.
	 */
	public Cursor getWaypoint(long rowId) throws SQLException {
		// The distinct flag changes nothing for a primary-key match, which yields one row or none.
		// The selection is built by appending the long, so it holds only digits and possibly a
		// minus sign. For rowId 2 it reads Id=2 and matches the seeded 'Undetermined Address' row.
		Cursor mCursor = db.query(true, DATABASE_TABLE_WAYPOINT, new String[] {
				KEY_WAYPOINT_ROWID, KEY_WAYPOINT_CREATEDBYASSOCIATIONID,
				KEY_WAYPOINT_REMOTEID, KEY_WAYPOINT_DISCRIMINATOR,
				KEY_WAYPOINT_ALLOCATIONID, KEY_WAYPOINT_DESCRIPTION,
				KEY_WAYPOINT_ADDRESSLINES, KEY_WAYPOINT_LOCALITYREMOTEID, 
				KEY_WAYPOINT_LOCALITYLATITUDE, KEY_WAYPOINT_LOCALITYLONGITUDE, 
				KEY_WAYPOINT_LOCALITYNAME, KEY_WAYPOINT_LOCALITYPOSTALCODE,
				KEY_WAYPOINT_LOCALITYSTATEORPROVINCE,
				KEY_WAYPOINT_LOCALITYSTATEORPROVINCEABBREVIATION,
				KEY_WAYPOINT_LOCALITYCOUNTRYCODE,
				KEY_WAYPOINT_STANDINGINSTRUCTIONS }, KEY_WAYPOINT_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null) {
			// moveToFirst places the cursor on the matched row; when no row has that Id it returns
			// false and the cursor stays empty, so callers must check getCount before reading
			// columns.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Overwrites the description, address lines, creating association and remote id of one
	 * Waypoint, and leaves the locality, allocation, discriminator and instruction columns
	 * untouched.
	 */
	public boolean updateWaypoint(long rowId, String description,
			String addressLines, int createdByAssociationId, int remoteId) {
		ContentValues args = new ContentValues();
		// A null description or addressLines is stored as SQL NULL, which clears that column.
		args.put(KEY_WAYPOINT_DESCRIPTION, description);
		args.put(KEY_WAYPOINT_ADDRESSLINES, addressLines);
		// The two int ids are always written, so this method cannot set CreatedByAssociationId or
		// RemoteId to NULL; passing 0 stores 0.
		args.put(KEY_WAYPOINT_CREATEDBYASSOCIATIONID, createdByAssociationId);
		args.put(KEY_WAYPOINT_REMOTEID, remoteId);
		// Id is the primary key, so the count is 0 or 1, and the result is false only when no
		// waypoint has that Id; for rowId 1 the seeded 'Pending Address' row is overwritten like
		// any other.
		return db.update(DATABASE_TABLE_WAYPOINT, args, KEY_WAYPOINT_ROWID + "="
				+ rowId, null) > 0;
	}

}
