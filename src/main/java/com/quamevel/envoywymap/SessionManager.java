/*
 * Tracks the device's work session and break state in memory, stores each change in the Session
 * and SessionBreak tables, and queues an XML sessions-transcript message for every start and
 * finish. createInstance must run before getInstance returns anything but null, and initialize
 * then restores any unfinished session and break from the database. setCurrentSessionState sends
 * each change to startTo or finishTo, which insert or update rows, send the transcripts and move
 * the wake lock when the allow_wake_lock preference is on. The current state depends only on
 * whether _sessionId and _sessionBreakId are null.
 */
package com.quamevel.envoywymap;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.avance.XmlWriter;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoy.tracking.RealtimeTrackingManager;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DocumentUtilities;

public class SessionManager
{
	/**
	 * State codes produced by getCurrentSessionState and accepted by setCurrentSessionState; they
	 * are compared with ==, so only their identity matters.
	 */
	public static final int SESSION_SIGNED_OFF = 0;
	public static final int SESSION_SIGNED_ON = 1;
	public static final int SESSION_ON_BREAK = 2;


	/**
	 * Stays null until createInstance runs; calling createInstance again replaces the instance and
	 * drops any state it had loaded.
	 */
	private static SessionManager _instance = null;


	public static void createInstance()
	{
		_instance = new SessionManager();
	}


	public static SessionManager getInstance()
	{
		return _instance;
	}


	/**
	 * Both ids start null, so a new instance reports SESSION_SIGNED_OFF until initialize finds an
	 * open session.
	 */
	private SessionManager()
	{
		_startedAt = null;
		// Pattern handed to addElementUtc for every started-at and finished-at value in the
		// transcripts.
		_timeFormat = "yyyy-MM-dd'T'HH:mm:ss";
	}

	// Getter/Setter for startedAt
	private DateTime _startedAt;
	/**
	 * Null until a session is started in startTo or loaded by fetchCurrentSessionAndSessionBreak;
	 * IsEmployeeSignedInFromYesterday dereferences it.
	 */
	public DateTime get_startedAt() {
		return _startedAt;
	}
	private void set_startedAt(DateTime startedAt) {
		this._startedAt = startedAt;
	}




	/**
	 * Assigned only from the Session row in fetchCurrentSessionAndSessionBreak and used by
	 * initialize to look up _activeEmployee; it stays 0 on a new instance whose row had no
	 * EmployeeId.
	 */
	private int _employeeId;
	private String _employeeName;

	/**
	 * Row ids of the open Session and SessionBreak; null means none is open, which is all
	 * getCurrentSessionState tests.
	 */
	private Long _sessionId;
	private Long _sessionBreakId;

	private final String _timeFormat;



	/**
	 * A break id without a session id still counts as signed off, because _sessionId is checked
	 * first.
	 */
	public int getCurrentSessionState()
	{
		if (_sessionId == null)
		{
			return SESSION_SIGNED_OFF;
		}

		if (_sessionBreakId == null)
		{
			return SESSION_SIGNED_ON;
		}

		return SESSION_ON_BREAK;
	}



	/**
	 * Loads the newest Session row and the newest SessionBreak row whose FinishedAt is still null;
	 * when no row matches, the field keeps its old value rather than being cleared, and the break
	 * query does not filter by session id.
	 */
	private void fetchCurrentSessionAndSessionBreak(SQLiteDatabase db)
	{
		// Get the current session (if any)
		Cursor sessionCursor = db.query(
				"Session", // table
				new String[]{ "Id", "EmployeeId", "EmployeeName", "StartedAt" }, // columns
				"FinishedAt IS NULL", // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"StartedAt DESC", // orderBy
				"1"); // limit to 1 row
		try
		{
			if (sessionCursor.moveToNext())
			{
				this._sessionId = sessionCursor.getLong(0);

				if (!sessionCursor.isNull(1))
				{
					this._employeeId = sessionCursor.getInt(1);
				}

				if (!sessionCursor.isNull(2))
				{
					this._employeeName = sessionCursor.getString(2);
				}

				// StartedAt holds DateTime ticks written by startTo, so it is turned back into a
				// DateTime here.
				this._startedAt = new DateTime(sessionCursor.getLong(3));
			}
		}
		finally
		{
			sessionCursor.close();
		}


		// Get the current session break (if any)
		Cursor sessionBreakCursor = db.query(
				"SessionBreak", // table
				new String[]{ "Id" }, // columns
				"FinishedAt IS NULL", // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"StartedAt DESC", // orderBy
				"1"); // limit to 1 row
		try
		{
			if (sessionBreakCursor.moveToNext())
			{
				this._sessionBreakId = sessionBreakCursor.getLong(0);
			}
		}
		finally
		{
			sessionBreakCursor.close();
		}
	}



	// <editor-fold desc="Public interface">
	public void initialize(SQLiteDatabase db, Context context)
	{
		// Must run first, because the check below and getCurrentSessionState depend on the ids it
		// loads.
		this.fetchCurrentSessionAndSessionBreak(db);
		// Only for an open session: the employee is reloaded by id, the wake lock is taken again
		// if the setting allows it, and tracking settings are refreshed.
		if (this._sessionId != null) {
			this._activeEmployee = SynchronisedManager.fetchEmployeeById(_employeeId);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean allowWakeLockFromSettings = prefs.getBoolean("allow_wake_lock", false);
			if (allowWakeLockFromSettings) {
				WakeLockManager.getInstance().acquireLock("notification");
			}

			// update settings for tracking service
			RealtimeTrackingManager. getInstance().updateSettings();
		}
	}


	/**
	 * Routing examples: SIGNED_OFF to ON_BREAK goes to startTo, which opens a session and then a
	 * break; SIGNED_ON to ON_BREAK also goes to startTo; ON_BREAK to SIGNED_ON and either on state
	 * to SIGNED_OFF go to finishTo.
	 */
	public void setCurrentSessionState(SQLiteDatabase db, int state, Context context)
	{
		int currentState = getCurrentSessionState();

		// if state is same, ignore this update
		if (state == currentState)
		{
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once here and passed down, so the start and finish steps of one change use the same
		// setting.
		boolean allowWakeLockFromSettings = prefs.getBoolean("allow_wake_lock", false);

		// start dynamically starts a session/session break, to reach the requested state
		if ((state == SESSION_ON_BREAK) || (currentState == SESSION_SIGNED_OFF))
		{
			// Every change made through this method is attributed to "data-terminal" in the
			// transcripts and in the FinishedBy columns.
			startTo(db, state, "data-terminal", allowWakeLockFromSettings);
		}
		else
		{
			// finish dynamically finishes the requested state, to reach the requested state
			finishTo(db, state, "data-terminal", allowWakeLockFromSettings);
		}
	}


	/**
	 * New ids are kept in locals and copied to the fields only at the end, so
	 * getCurrentSessionState still reports the old state while rows are inserted and transcripts
	 * are sent.
	 */
	private void startTo(SQLiteDatabase db, int state, String startedBy, boolean allowWakeLockFromSettings)
	{
		int currentState = getCurrentSessionState();

		// if state is same, ignore this update
		if (state == currentState)
		{
			return;
		}


		boolean startSession = (currentState == SESSION_SIGNED_OFF);
		boolean startSessionBreak = (state == SESSION_ON_BREAK);


		// sanity checks
		if (!(startSession || startSessionBreak))
		{
			// Reached for moves that open nothing, such as ON_BREAK to SIGNED_ON or SIGNED_ON to
			// SIGNED_OFF, which belong to finishTo.
			throw new IllegalStateException();
		}


		// get the time that this is all happening
		DateTime now = DateTime.now();
		// Set only when a session starts, so get_startedAt holds the session start time.
		if (startSession)
		{
			this.getInstance().set_startedAt(now);
		}
		Long newSessionId = _sessionId;
		Long newSessionBreakId = _sessionBreakId;


		// handle the "creation" of any necessary state first
		if (startSession)
		{

			if (allowWakeLockFromSettings)
			{
				WakeLockManager.getInstance().acquireLock("notification");
			}

			// actually generate a new Session record (create new session)
			ContentValues newSession = new ContentValues();
			// Stored as ticks so that fetchCurrentSessionAndSessionBreak can rebuild the time with
			// new DateTime(long).
			newSession.put("StartedAt", now.getTicks());
			// With no active employee the row gets null EmployeeId and EmployeeName, and a later
			// fetch leaves _employeeId and _employeeName as they were.
			if (this._activeEmployee != null)
			{
				newSession.put("EmployeeId", this._activeEmployee.getId());
				newSession.put("EmployeeName", this._activeEmployee.getName());
			}
			// insert returns the new row id, or -1 on error, and that value becomes the session id
			// either way.
			newSessionId = db.insert("Session", null, newSession);

			// XML transmission 1/2
			sendSessionStarted(db, now, startedBy, newSessionId);
		}

		if (startSessionBreak)
		{
			if (allowWakeLockFromSettings)
			{
				// Starting a break releases the lock that starting the session acquired, so the
				// wake lock is held only while working.
				WakeLockManager.getInstance().releaseLock("notification");
			}
			ContentValues newSessionBreak = new ContentValues();
			newSessionBreak.put("StartedAt", now.getTicks());
			// For SIGNED_OFF straight to ON_BREAK this is the row inserted just above; otherwise
			// it is the already open session.
			newSessionBreak.put("SessionId", newSessionId);
			newSessionBreakId = db.insert("SessionBreak", null, newSessionBreak);

			// XML transmission 2/2
			sendSessionBreakStarted(db, now, startedBy, newSessionId, newSessionBreakId);
		}

		// Assigned last, so the state changes only after both rows and both transcripts are
		// handled.
		_sessionId = newSessionId;
		_sessionBreakId = newSessionBreakId;
	}


	/**
	 * For ON_BREAK to SIGNED_OFF the break is closed before the session, and both rows get the
	 * same FinishedAt because one now is used for both.
	 */
	private void finishTo(SQLiteDatabase db, int state, String finishedBy, boolean allowWakeLockFromSettings)
	{
		int currentState = getCurrentSessionState();

		// if state is same, ignore this update
		if (state == currentState)
		{
			return;
		}


		boolean finishSession = (state == SESSION_SIGNED_OFF);
		boolean finishSessionBreak = (currentState == SESSION_ON_BREAK);


		// sanity checks
		if (!(finishSession || finishSessionBreak))
		{
			// Reached for moves that open something, such as SIGNED_ON to ON_BREAK, which
			// setCurrentSessionState sends to startTo instead.
			throw new IllegalStateException();
		}


		// get the time that this is all happening
		DateTime now = DateTime.now();


		// handle the any necessary state changes first
		if (finishSessionBreak)
		{
			if (allowWakeLockFromSettings)
			{
				// Ending a break takes back the wake lock that was released when the break
				// started.
				WakeLockManager.getInstance().acquireLock("notification");
			}
			// finish the existing SessionBreak record
			ContentValues updatedSessionBreak = new ContentValues();
			updatedSessionBreak.put("FinishedAt", now.getTicks());
			updatedSessionBreak.put("FinishedBy", finishedBy);
			// _sessionBreakId is non-null here because the current state is ON_BREAK, and it is
			// joined directly into the where clause.
			db.update("SessionBreak", updatedSessionBreak, "Id = " + _sessionBreakId.toString(), null);

			// XML transmission 1/2
			sendSessionBreakFinished(db, now, finishedBy, _sessionId, _sessionBreakId);
			// Cleared before the session block, so finishing only the break leaves the state at
			// SIGNED_ON.
			_sessionBreakId = null;
		}

		if (finishSession)
		{
			if (allowWakeLockFromSettings)
			{
				WakeLockManager.getInstance().releaseLock("notification");
			}
			// finish the existing Session record
			ContentValues updatedSession = new ContentValues();
			updatedSession.put("FinishedAt", now.getTicks());
			updatedSession.put("FinishedBy", finishedBy);
			db.update("Session", updatedSession, "Id = " + _sessionId.toString(), null);

			// XML transmission 2/2
			sendSessionFinished(db, now, finishedBy, _sessionId);
			// _startedAt and _activeEmployee are left untouched, so only the null session id marks
			// the session as signed off.
			_sessionId = null;
		}
	}
	// </editor-fold>




	// <editor-fold desc="XML transmission of Session state changes to services">
	private void sendSessionStarted(SQLiteDatabase db, DateTime started, String startedBy, long newSessionId)
	{
		// Builds a sessions-transcript document with one session-started element whose client-id
		// is the local Session row id cast to int.
		XmlWriter xhr = new XmlWriter("sessions-transcript");
		XmlWriter sessionStarted = xhr.addElement("session-started");
		sessionStarted.addElement("client-id", (int) newSessionId);
		sessionStarted.addElementUtc("started-at", started, _timeFormat);
		sessionStarted.addElement("started-by", startedBy);

		XmlWriter additionalProperties = sessionStarted.addElement("additional-properties");
		additionalProperties.addAttribute("application-tag", "driver-identification");

		// Driver id, code and description are added only when an employee is active; terminal-type
		// and session-actualisation are sent on every start.
		if (this._activeEmployee != null)
		{
		XmlWriter prop1 = additionalProperties.addElement("additional-property");
		prop1.addElement("name", "driver-id");
		prop1.addElement("value", this._activeEmployee.getId());
		prop1.addElement("value-type", "int");

		XmlWriter prop2 = additionalProperties.addElement("additional-property");
		prop2.addElement("name", "driver-code");
		prop2.addElement("value", this._activeEmployee.getCode());
		prop2.addElement("value-type", "string");

		XmlWriter prop3 = additionalProperties.addElement("additional-property");
		prop3.addElement("name", "driver-description");
		prop3.addElement("value", this._activeEmployee.getName());
		prop3.addElement("value-type", "string");
		}

		XmlWriter prop4 = additionalProperties.addElement("additional-property");
		prop4.addElement("name", "terminal-type");
		prop4.addElement("value", "android");
		prop4.addElement("value-type", "string");

		XmlWriter prop5 = additionalProperties.addElement("additional-property");
		prop5.addElement("name", "session-actualisation");
		prop5.addElement("value", "true");
		prop5.addElement("value-type", "string");


		// The document is serialized to bytes as the envelope body and queued through
		// EnvoyMessageProcessor under the same sessions-transcript name.
		EnvoyEnvelope envelope = new EnvoyEnvelope();
		envelope.setBody(DocumentUtilities.getByteArrayFromDocument(xhr.getDocument()));

		EnvoyMessageProcessor.getInstance().sendEnvelope(db, envelope, "sessions-transcript", "");
	}


	/**
	 * Same envelope path as sendSessionStarted, but it carries only client-id, finished-at and
	 * finished-by; the id parameter is the session being finished.
	 */
	private void sendSessionFinished(SQLiteDatabase db, DateTime finished, String finishedBy, long newSessionId)
	{
		XmlWriter xhr = new XmlWriter("sessions-transcript");
		XmlWriter sessionStarted = xhr.addElement("session-finished");
		sessionStarted.addElement("client-id", (int) newSessionId);
		sessionStarted.addElementUtc("finished-at", finished, _timeFormat);
		sessionStarted.addElement("finished-by", finishedBy);


		EnvoyEnvelope envelope = new EnvoyEnvelope();
		envelope.setBody(DocumentUtilities.getByteArrayFromDocument(xhr.getDocument()));

		EnvoyMessageProcessor.getInstance().sendEnvelope(db, envelope, "sessions-transcript", "");
	}


	/**
	 * Break messages use the SessionBreak row id as client-id and the owning session id as
	 * session-client-id, so the receiver can pair them.
	 */
	private void sendSessionBreakStarted(SQLiteDatabase db, DateTime started, String startedBy, long newSessionId, long newSessionBreakId)
	{
		XmlWriter xhr = new XmlWriter("sessions-transcript");
		XmlWriter sessionBreakStarted = xhr.addElement("session-break-started");
		sessionBreakStarted.addElement("client-id", (int) newSessionBreakId);
		sessionBreakStarted.addElement("session-client-id", (int) newSessionId);
		sessionBreakStarted.addElementUtc("started-at", started, _timeFormat);
		sessionBreakStarted.addElement("started-by", startedBy);


		EnvoyEnvelope envelope = new EnvoyEnvelope();
		envelope.setBody(DocumentUtilities.getByteArrayFromDocument(xhr.getDocument()));

		EnvoyMessageProcessor.getInstance().sendEnvelope(db, envelope, "sessions-transcript", "");
	}


	/**
	 * Mirror of sendSessionBreakStarted for the end of a break; finishTo calls it before clearing
	 * _sessionBreakId.
	 */
	private void sendSessionBreakFinished(SQLiteDatabase db, DateTime finished, String finishedBy, long newSessionId, long newSessionBreakId)
	{
		XmlWriter xhr = new XmlWriter("sessions-transcript");
		XmlWriter sessionBreakStarted = xhr.addElement("session-break-finished");
		sessionBreakStarted.addElement("client-id", (int) newSessionBreakId);
		sessionBreakStarted.addElement("session-client-id", (int) newSessionId);
		sessionBreakStarted.addElementUtc("finished-at", finished, _timeFormat);
		sessionBreakStarted.addElement("finished-by", finishedBy);


		EnvoyEnvelope envelope = new EnvoyEnvelope();
		envelope.setBody(DocumentUtilities.getByteArrayFromDocument(xhr.getDocument()));

		EnvoyMessageProcessor.getInstance().sendEnvelope(db, envelope, "sessions-transcript", "");
	}
	// </editor-fold>



	// <editor-fold desc="Getter/Setter for _activeEmployee">
	private Employee _activeEmployee;

	public Employee getActiveEmployee() {
		return _activeEmployee;
	}

	/**
	 * startTo writes this employee into the new Session row and transcript, so it has to be set
	 * before signing on for the session to carry the employee.
	 */
	public void setActiveEmployee(Employee employee) {
		this._activeEmployee = employee;
	}
	// </editor-fold>

	public boolean IsEmployeeSignedInFromYesterday(){
		// Needs a started or loaded session, because get_startedAt is null otherwise and is
		// dereferenced here.
		DateTime todayMorning = DateTime.todayLocal();
		return getInstance().get_startedAt().lessThanEqualTo(todayMorning); // started at or before the start of today
	}
}
