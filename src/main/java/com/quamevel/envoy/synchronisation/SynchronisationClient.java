/*
 * Sends synchronisation requests that report, for each row of SynchronisedTable, the tag,
 * generation and version the device holds. The requests are driven by a reactor timer that
 * reschedules itself every _timerInMinutes minutes. start runs the timer callback at once, and
 * stop only drops the callback reference, so a timer still pending after stop finds itself stale
 * and neither sends nor reschedules. Each send runs while the EnvoyDatabase lock is held, and the
 * lock is released in finally. The _activeRequest flag limits the timer to one send until
 * setTimerDuration clears it; retryNow sends regardless of that flag.
 */
package com.quamevel.envoy.synchronisation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.envoy.avance.XmlWriter;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.utilities.DocumentUtilities;
import com.quamevel.utilities.TimeSpan;

public class SynchronisationClient
{
    private static final String _logTag = "SynchronisationClient";

    private final Reactor _reactor;

    private TimerHandle _pollTimer;

    private Boolean _running;
    private TimerCallback _pollTimerCallback;
    private Boolean _airWaybillsSupported = false;
	private int _timerInMinutes = 1;
    /**
     * Set after the first timer-driven send; while it is true, later ticks only reschedule and
     * send nothing.
     */
    private boolean _activeRequest = false;

    public SynchronisationClient(Reactor reactor)
    {
        _reactor = reactor;
        _running = false;
    }

    public void setDetails(boolean airWaybillsSupported)
    {
        _airWaybillsSupported = airWaybillsSupported;

        // Restarting builds a new callback and runs it immediately, though that run sends only if
        // _activeRequest is still false.
        if (_running)
        {
            stop();
            start();
        }
    }

    public void start()
    {
        if (_running)
            return;

		_pollTimerCallback = new TimerCallback()
		{
			@Override
			public void handleTimerCallback(long timerFireTime, Object userData)
			{
				// A callback replaced by a later start, or dropped by stop, no longer matches the
				// field, so its pending timer ends the loop here.
				if (this != _pollTimerCallback)
					return;

				_pollTimer = null;

				SQLiteDatabase database = EnvoyDatabase.lock();

				try
				{
					if (!_activeRequest)
						sendSynchronisationRequest(database);
					_activeRequest = true;
				}
				finally
				{
					EnvoyDatabase.release();
				}

				// Rescheduling passes the field rather than this, and the identity check above
				// stops a replaced callback from carrying on.
				_pollTimer = _reactor.addTimer(new TimeSpan(0, _timerInMinutes, 0),
						_pollTimerCallback,
						null);
			}
		};

		// The first tick runs synchronously, before _running is set, so a failure here leaves the
		// client not running.
		_pollTimerCallback.handleTimerCallback(0, null);

        _running = true;
    }

    public void stop()
    {
        if (!_running)
            return;

        _pollTimerCallback = null;
        _running = false;
    }

    private void sendSynchronisationRequest(SQLiteDatabase database)
    {
		Log.d(_logTag, "Sending Synchronisation");

        XmlWriter request = new XmlWriter("synchronisation-request");

        // fetchCurrentDatabaseSynchronisation reads columns by position, so the order here must
        // stay Tag, Generation, Version. An empty table still sends a request with no table
        // elements.
        Cursor cursor = database.query("SynchronisedTable", new String[] { "Tag", "Generation", "Version" }, null, null, null, null, null);

        try
        {
            if (cursor.moveToNext())
                do
                {
                    // Work out what the client has at the moment.

                    fetchCurrentDatabaseSynchronisation(database, request, cursor);
                }
                while (cursor.moveToNext());
        }
        finally
        {
            cursor.close();
        }

        EnvoyEnvelope envelope = new EnvoyEnvelope();

        envelope.setBody(DocumentUtilities.getByteArrayFromDocument(request.getDocument()));

        EnvoyMessageProcessor.getInstance().sendSynchronisationEnvelope(
                database,
                envelope,
                "synchronisation-request",
                "");
    }

    private void fetchCurrentDatabaseSynchronisation(SQLiteDatabase database, XmlWriter request, Cursor cursor)
    {
        XmlWriter tableElement;

        tableElement = request.addElement("table");
        tableElement.addAttribute("tag", cursor.getString(0));
        tableElement.addAttribute("generation", cursor.getString(1));
        tableElement.addAttribute("version", cursor.getString(2));
        tableElement.addAttribute("device", "android");
    }

    public Boolean retryNow()
    {
        if (_running)
        {
            SQLiteDatabase database = EnvoyDatabase.lock();

            // Unlike the timer path, a null database here returns false without sending anything.
            if (database == null)
                return false;

            // A send failure is only logged and the method still returns true, meaning an attempt
            // was made under the lock.
            try
            {
                sendSynchronisationRequest(database);
            }
            catch (Exception e)
            {
                Log.i(_logTag, e.toString());
            }
            finally
            {
                EnvoyDatabase.release();
            }

            return true;
        }

        return false;
    }

	public void setTimerDuration(int inMinutes){

		// Clearing the flag lets the next tick send again; the new interval applies from the next
		// reschedule, not to a timer that is already pending.
		_activeRequest = false;
		_timerInMinutes = inMinutes;

	}

}
