/*
 * Polls the active allocations every five minutes on the Reactor timer and, when the "wait_time"
 * preference is positive, checks export and import runs for a pickup or delivery wait that has
 * reached that many minutes. For each wait that has, it builds a WaitTimeNotification with the
 * customer, the waypoint, the driver and the AWB numbers and sends it to the transcript. It then
 * sets the matching "warning sent" flag on the message and saves the allocation under the
 * EnvoyDatabase lock, so each phase is reported at most once. start() runs the first check at
 * once, and each check schedules the next one. stop() drops the poll token so the next pending
 * callback returns without scheduling another.
 */
package com.quamevel.envoywymap.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.constants.CommonConstants.AllocationType;
import com.quamevel.constants.CommonConstants.ManifestState;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.SessionManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.WaitTimeNotification;
import com.quamevel.tigris.client.TigrisClientDetails;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.utilities.TimeSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobWaitTimeMonitoringClient
{
	private static final String _logTag = JobWaitTimeMonitoringClient.class.getSimpleName();
	private final Reactor _reactor;
	private final Context _context;

	private Boolean _running;
	/**
	 * The allowed wait in minutes, read again from preferences on every poll, so a change takes
	 * effect on the next check. It is -1 when the key is missing, and any value of zero or less
	 * turns the checks off.
	 */
	private int _allowedWaitTime;
	
	private TimerCallback _pollTimerCallback;
	private TimerHandle _pollTimer;
	/**
	 * An identity token: each start() makes a new object, and a callback carrying any other object
	 * (or firing after stop() set this to null) returns at once without scheduling again, which
	 * ends the old chain.
	 */
	private Object _pollToken;
	/**
	 * 5 * 60 = 300, the gap between polls, which the name gives in seconds.
	 */
	private static final int _timerInSeconds = 5 * 60;
		
	public JobWaitTimeMonitoringClient(Reactor reactor, Context context)
	{
		_reactor = reactor;
		_context = context;
		_running = false;
	}
	
	public void setDetails(final TigrisClientDetails clientDetails)
	{
		// Both branches end in start(). When running, stop() first clears the running flag, or
		// start() would return straight away, and the fresh token ends the earlier timer chain.
		if (_running)
		{
			stop();
			start();
		}
		// We if we're not running then we should be started.
		else 
		{
			start();
		}
	}
	
	public void start()
	{
		// A second start() while running does nothing, so only one poll chain is active.
		if (_running)
		{
			return;
		}
		
		// No need to create multiple save timer callbacks.
		if (_pollTimerCallback == null)
		{
			_pollTimerCallback = new TimerCallback() {
				@Override
				public void handleTimerCallback(long whenFired, Object context)
				{
					// Compares by reference, not equals, so only the token from the latest start()
					// passes.
					if (context != _pollToken)
					{
						return;
					}
					// This timer has fired, so no handle is pending until the reschedule below.
					_pollTimer = null;                    
					SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
                    _allowedWaitTime = mPreferences.getInt("wait_time", -1);

					// ONLY RUN THIS IF THE PREFERENCE IS ENABLED!
					if (_allowedWaitTime > 0)
					{
						List<WymapAllocation> activeAllocations = AllocationControlManager.fetchActiveAllocations();
						
						AvanceAllocationMessage avanceAllocationMessage;
						List<WymapAllocation> allocationsToSaveAsWaitSent = new ArrayList<WymapAllocation>();
						
						// Only EXPORTRUN and IMPORTRUN allocations are checked; those with null
						// data or any other type are left untouched and not saved.
						for (WymapAllocation alloc : activeAllocations)
						{														  	
							avanceAllocationMessage = (AvanceAllocationMessage) alloc.getData();
							
							if (avanceAllocationMessage == null)
							{
								continue;
							}
							 else if (avanceAllocationMessage.get_type() == AllocationType.EXPORTRUN)
							{
								long waitTime = 0;
								boolean isPickupNot = false;
								String waitDescription = "";
								
								// Export states before EXPORT_AIRWAYBILLS_LODGED, compared by enum
								// value, count as the pickup phase and the later states as
								// delivery. Each phase has its own sent flag.
								if (ManifestState.getManifestStateEnumValue(avanceAllocationMessage.ManifestState) < ManifestState.getManifestStateEnumValue(ManifestState.EXPORT_AIRWAYBILLS_LODGED))
								{
									// if we already did it for this allocation, then don't do it again.
									if (avanceAllocationMessage.PickupWaitTimeWarningSent)
									{
										continue;
									}
								
									// The created-at ticks are used as epoch milliseconds, and
									// StartLoadingAt is only the fallback when there is no
									// created-at value. A null FinishLoadingAt means the wait is
									// still running up to now.
									final Date whenFiredAt = alloc.getCreatedAt() != null ? new Date(alloc.getCreatedAt().getTicks()) : avanceAllocationMessage.StartLoadingAt;
									waitTime = fetchCurrentWaitTime(whenFiredAt, avanceAllocationMessage.FinishLoadingAt);																		
									isPickupNot = true;
									waitDescription = "between created at and and finish loading"; 
								}
								else
								{
									// if we already did it for this allocation, then don't do it again.
									if (avanceAllocationMessage.DeliveryWaitTimeWarningSent)
									{
										continue;
									}
									
									// If LodgedAt is null the wait is 0, which never reaches a
									// positive limit, so no warning is sent until a lodgement time
									// exists.
									waitTime = fetchCurrentWaitTime(avanceAllocationMessage.LodgedAt, avanceAllocationMessage.StartUnloading);
									waitDescription = "between awb lodgement and start unloading";
								}
								
								// was the wait time exceeded?
								if (waitTime >= _allowedWaitTime)
								{
									// For example, with an allowed 30 minutes, a start at 10:00,
									// no end time and a poll at 10:31, the wait is 31 minutes, 31
									// >= 30, and one warning is sent. The flag set below then
									// skips this phase on later polls.
									sendWaitTimeExceededMessage(avanceAllocationMessage, waitDescription);
									
									// we only want to look at the pickup or delivery wait time once...
									if (isPickupNot)
									{
										avanceAllocationMessage.PickupWaitTimeWarningSent = true;
									}
									else
									{
										avanceAllocationMessage.DeliveryWaitTimeWarningSent = true;
									}
									
									// alloc changed here that's why we are saving it later
									alloc.setData(avanceAllocationMessage);
									
									//add this to the list of allocations to save ...
									allocationsToSaveAsWaitSent.add(alloc);
								}
							}
							else if (avanceAllocationMessage.get_type() == AllocationType.IMPORTRUN)
							{
								long waitTime = 0;
								// Import starts in the pickup phase, and the delivery branch sets
								// this to false.
								boolean isPickupNot = true;
								String waitDescription = "";
								
								// Import states before IMPORT_ARRIVED_AT_CUSTOMER are the pickup
								// phase, timed from lodgement to start of loading. Later states
								// time from arrival at the customer to finish of unloading.
								if (ManifestState.getManifestStateEnumValue(avanceAllocationMessage.ManifestState) < ManifestState.getManifestStateEnumValue(ManifestState.IMPORT_ARRIVED_AT_CUSTOMER))
								{
									// if we already did it for this allocation, then don't do it again.
									if (avanceAllocationMessage.PickupWaitTimeWarningSent)
									{
										continue;
									}
								
									waitTime = fetchCurrentWaitTime(avanceAllocationMessage.LodgedAt, avanceAllocationMessage.StartLoadingAt);
									waitDescription = "between awb lodgement and start loading";								
								}
								else
								{
									// if we already did it for this allocation, then don't do it again.
									if (avanceAllocationMessage.DeliveryWaitTimeWarningSent)
									{
										continue;
									}
									
									isPickupNot = false;									
									waitTime = fetchCurrentWaitTime(avanceAllocationMessage.ArrivedAtCustomer, avanceAllocationMessage.FinishUnloading);
									waitDescription = "between arriving at customer and and finish unloading";
								}
								
								// was the wait time exceeded?
								if (waitTime >= _allowedWaitTime)
								{
									sendWaitTimeExceededMessage(avanceAllocationMessage, waitDescription);
									
									// we only want to look at the pickup or delivery wait time once...
									if (isPickupNot)
									{
										avanceAllocationMessage.PickupWaitTimeWarningSent = true;
									}
									else
									{
										avanceAllocationMessage.DeliveryWaitTimeWarningSent = true;
									}
																		
									alloc.setData(avanceAllocationMessage);
									
									//add this to the list of allocations to save ...
									allocationsToSaveAsWaitSent.add(alloc);
								}
							}
						}
						
						// if there are allocations which need saving, then save em ...
						if (allocationsToSaveAsWaitSent.size() > 0)
						{
							// The lock is taken only when something needs saving and is released
							// in finally, even if a save throws.
							SQLiteDatabase database = EnvoyDatabase.lock();
							try
							{
								for (WymapAllocation alloc : allocationsToSaveAsWaitSent)
								{
									alloc.save(database);
									
									Log.i(_logTag, "handleTimerCallback: SAVE ALLOCATION AS WAIT TIME WARNING SENT");
								}
							}
							finally 
							{
								EnvoyDatabase.release();
							}							
						}
						activeAllocations.clear();
					}
					
					// The next poll is scheduled even when the preference turned the checks off,
					// and it reuses the token it was given, so a stop() before it fires ends the
					// chain.
					_pollTimer = _reactor.addTimer(new TimeSpan(0, 0, _timerInSeconds), _pollTimerCallback, context);
				}
			};
		}
	
		// Call the first one now to check immediately if there are any pending running jobs that need sending ... 
		_pollToken = new Object();
		// The first check runs at once on the caller's thread, before _running is set. The token
		// is assigned just before, so the reference check passes.
		_pollTimerCallback.handleTimerCallback(0, _pollToken);
		_running = true;
	}
	
	private void sendWaitTimeExceededMessage(AvanceAllocationMessage alloc, String from)
	{	
		WaitTimeNotification notif = new WaitTimeNotification();
		notif.WaitTimeExceededAt = new Date();
		notif.CustomerName = alloc.CachedCustomerDescription;
		notif.CustomerId = alloc.CustomerId;
		
		// Only the first work message is read, so get(0) needs at least one. Import takes its
		// start waypoint and export its finish waypoint as the CTO.
		if (alloc.Type == AllocationType.IMPORTRUN)
		{
			notif.CTO = alloc.AvanceWorkMessages.get(0).get_startAtWaypoint().Description;
			notif.CTOWaypointServerId = alloc.AvanceWorkMessages.get(0).get_startAtWaypoint().ServerId;
		}
		else if (alloc.Type == AllocationType.EXPORTRUN)
		{
			notif.CTO = alloc.AvanceWorkMessages.get(0).FinishAtWaypoint.Description;
			notif.CTOWaypointServerId = alloc.AvanceWorkMessages.get(0).FinishAtWaypoint.ServerId;
		}
		
		// For example, with CTO "Shed 4", an import delivery wait and a limit of 30, the text
		// reads "CTO Shed 4 Exception: wait time exceeded between arriving at customer and and
		// finish unloading, the allowed limit of 30 minutes."
		notif.Description = "CTO " + notif.CTO + " Exception: wait time exceeded " + from + ", the allowed limit of " + _allowedWaitTime + " minutes.";
		Log.i(_logTag,"Notification description " + notif.Description);
				
		// The driver name and code are filled only while a session has an active employee, and are
		// left unset otherwise.
		if (SessionManager.getInstance().getActiveEmployee() != null)
		{
			notif.DriverName = SessionManager.getInstance().getActiveEmployee().getName();
			notif.DriverCode = SessionManager.getInstance().getActiveEmployee().getCode();
		}

		notif.AllowedWaitTimeInMinutes = _allowedWaitTime;
		// The movements come from the allocation or its manifest, depending on the state, and are
		// then joined into one comma-separated string.
		notif.CommaSeperatedAWBs = fetchAWBsFromAllocation(fetchAWBSFromAllocationOrManifest(alloc));
		Log.i(_logTag,"Notification awbs " + notif.CommaSeperatedAWBs);
		
		JsonAllocationTranscriptBuilder.SendWaitTimeNotificationToTranscript(alloc.RemoteId, alloc.get_creatorId(), notif);
	}
	
	private List<AvanceMovementMessage> fetchAWBSFromAllocationOrManifest(AvanceAllocationMessage allocMessag)
	{
		if (allocMessag.get_type() == AllocationType.EXPORTRUN)
		{
			//the export holds the AWB stuff in the allocation itself.
			if (ManifestState.getManifestStateEnumValue(allocMessag.ManifestState) >= ManifestState.getManifestStateEnumValue(ManifestState.EXPORT_AIRWAYBILLS_LODGED))
			{
				return allocMessag.AvanceWorkMessages.get(0).AvanceMovementMessages;
			}

			return AllocationManifestManager.fetchIncludedManifestItems(allocMessag.RemoteId, allocMessag.get_type());
		}		
		else if (allocMessag.get_type() == AllocationType.IMPORTRUN)
		{
			//the import holds the AWB stuff in the allocation itself.
			if (ManifestState.getManifestStateEnumValue(allocMessag.ManifestState) >= ManifestState.getManifestStateEnumValue(ManifestState.IMPORT_FINISHED_LOADING))
			{
				return allocMessag.AvanceWorkMessages.get(0).AvanceMovementMessages;
			}

			return AllocationManifestManager.fetchIncludedManifestItems(allocMessag.RemoteId, allocMessag.get_type());
		}
		else
		{
			//any other, get the manifest itself ...
			return AllocationManifestManager.fetchIncludedManifestItems(allocMessag.RemoteId, allocMessag.get_type());
		}
	}
	
	private String fetchAWBsFromAllocation(List<AvanceMovementMessage> awbsIncludedOnRun)
	{
		// A null or empty list gives fixed text instead of an empty string.
		if (awbsIncludedOnRun == null || awbsIncludedOnRun.size() == 0)
		{
			return "none included on run yet.";
		}
		
		StringBuilder awbs = new StringBuilder();
		
		for (AvanceMovementMessage movement : awbsIncludedOnRun)
		{
							
			if (!DotNetToJavaStringHelper.isNullOrEmpty(movement.TrackingIdentifier))
			{
				// A movement's own tracking identifier comes first, and only the first consignment
				// item's AWB id is used when there isn't one. Movements with neither add nothing,
				// and commas go only between entries, so "A1" then "B2" gives "A1,B2".
				awbs.append(awbs.length() > 0 ? "," : "").append(movement.get_trackingIdentifier());
			}
			else if (movement.ConsignmentItems != null && movement.ConsignmentItems.size() > 0)
			{
				if (!DotNetToJavaStringHelper.isNullOrEmpty(movement.ConsignmentItems.get(0).get_AWBTrackingIdentifier()))
				{
					awbs.append(awbs.length() > 0 ? "," : "").append(movement.ConsignmentItems.get(0).get_AWBTrackingIdentifier());
				}
			}
		}
		
		return awbs.toString();
	}
	
	/**
	 * The result is whole minutes from start to end, with now standing in for a null end and 0
	 * returned for a null start. Integer division truncates, so 119,999 ms gives 1, and an end
	 * before the start gives a negative number.
	 */
	private long fetchCurrentWaitTime(final Date startdate, final Date enddate)
	{
		if (startdate == null)
			return 0;
		
		final Date currentDate = new Date();
		Date endDateForCalculation; 
		
		if (enddate == null)
		{
			endDateForCalculation = currentDate;
		}
		else
		{
			endDateForCalculation = enddate;
		}
		
		long diff = endDateForCalculation.getTime() - startdate.getTime();
		long diffMinutes = diff / (60 * 1000);		
		
		Log.i(_logTag,"fetchCurrentWaitTime: diffMinutes " + diffMinutes);
		
		return diffMinutes;
	}
	
	private boolean PoolJobIsForToday(final DateTime actionableAtDate)
	{
		final DateTime today = DateTime.todayLocal();
		
		Log.i("PoolSynchronisation", "PoolJobIsForToday: today " + today.dayLocal());
		Log.i("PoolSynchronisation", "PoolJobIsForToday: actionable at " + actionableAtDate.dayLocal());
		
		return actionableAtDate.dayLocal().greaterThanEqualTo(today.dayLocal());
	}
	
	/**
	 * Clears the running flag and the poll token so start() can run again and older timers end. _pollTimer is left untouched.
	 */
	public void stop()
	{
		if (!_running)
		{
			return;
		}
		_running = false;
		_pollToken = null;
	} 	
}
