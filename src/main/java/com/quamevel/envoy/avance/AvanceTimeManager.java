/*
 * Tracks time spent on each customer in the AllocationTimeAdjustment table. For each customer, the
 * row with no AllocationServerId is the master clock, and rows that have an AllocationServerId
 * mark completed allocations. MakeCustomerActive creates or restarts the master clock.
 * RemoveCustomer with paused folds the elapsed minutes into AdjustmentTimeInMinutes and stops the
 * clock. RemoveCustomer with removed sends transcripts and then deletes the customer's rows. Every
 * database access sits between EnvoyDatabase.lock() and release(), with release in a finally block
 * so a failed query or write still frees the lock.
 */
package com.quamevel.envoy.avance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoywymap.SessionManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.utilities.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AvanceTimeManager {

    static private String _logTag = "AVANCE TIME MANAGER";

    /**
     * Starts or restarts the master clock for a customer. On a restart only the timestamp, flag
     * and description change, so minutes stored by an earlier pause are kept and counted again at
     * removal.
     */
    public static void MakeCustomerActive(DateTime currentTime, int customerId){

        //does a master job record already exist (ie does job have time)
        Map<DateTime, Integer> newJobTime = fetchMasterRecordTimeAndDuration(customerId);
        // if empty then create a master job time record and start the clock
        if (newJobTime.isEmpty()){
            long reckonedTime = 0;
            // use the session start time when there is one, otherwise now
            if(SessionManager.getInstance().get_startedAt() != null){
                // getDateDiff subtracts these ticks from Date.getTime() as milliseconds, so both
                // sources are treated as milliseconds.
                reckonedTime = SessionManager.getInstance().get_startedAt().getTicks();
            } else {
                reckonedTime = new Date().getTime();
            }
            SQLiteDatabase db = EnvoyDatabase.lock();
            try {

                ContentValues cv = new ContentValues();
                cv.put("CustomerId", customerId); // customer ID
                cv.put("Active", true);
                cv.put("AdjustmentTimeInMinutes", 0);
                cv.put("RecordedTimeStamp", reckonedTime);
                cv.put("Description", "StartTime");
                // Carried minutes start at zero, so the first removal counts only the elapsed
                // minutes.
                db.insert("AllocationTimeAdjustment", null, cv);

            } finally {
                EnvoyDatabase.release();
            }
        } else {
            // if it does then simply update the timeStamp
            // so we don't end up with duplicate start times....
            // so we aren't sending multiple "startTimes" if we "start" a job twice.
            UpdateTimeStamp(customerId, new Date());
        }
    }

    /**
     * Totals a customer's minutes and acts on the reason. A total of zero or less does nothing and
     * leaves every row in place. Example: a customer is paused after 45 minutes, resumed, and
     * removed 20 minutes later; the total is 20 + 45 = 65.
     */
    public static void RemoveCustomer(CustomerRemovedReason reason, int customerId){
        // this method will package the time records and send them
        long totalTimeInMinutes = 0;
        Map<DateTime, Integer> timeAndDuration = fetchMasterRecordTimeAndDuration(customerId);
        // The total is minutes elapsed since the master timestamp (while active) plus the carried
        // minutes. A start 90 minutes ago with 30 carried gives 120.
        boolean active = isMasterRecordActive(customerId);
        for(Map.Entry<DateTime, Integer> entry: timeAndDuration.entrySet()) {
            // When the master row is inactive (paused), no clock is running, so only the carried
            // minutes count. With no master row the map is empty and the total stays zero.
            totalTimeInMinutes = (active ? getDateDiff(entry.getKey(), new Date(), TimeUnit.MINUTES) : 0)
                    + entry.getValue();
        }

        if ((totalTimeInMinutes > 0) && (reason == CustomerRemovedReason.removed)) {
            ArrayList<Integer> allocationIds = fetchAllocationsCompleted(customerId);
            for (Integer allocationId : allocationIds) {
                // send out the jobs that need to be
                JsonAllocationTranscriptBuilder.SendTranscriptWithBookingFormNote(allocationId, totalTimeInMinutes);
            }
            // The master message takes milliseconds, so 65 minutes is sent as 3,900,000.
            JsonAllocationTranscriptBuilder.SendTranscriptMasterJobCreationMessage(allocationIds, customerId, TimeUnit.MINUTES.toMillis(totalTimeInMinutes)
                    , SessionManager.getInstance().get_startedAt());
            // With every row gone, the next MakeCustomerActive finds no master row and starts a
            // fresh clock at zero.
            RemoveAllCustomerRecords(customerId);
        } else if ((totalTimeInMinutes > 0) && (reason == CustomerRemovedReason.paused)) {
            //just store the time, nothing more.
            UpdateTimeStamp(customerId, totalTimeInMinutes);
        }
    }

    /**
     * Pause write. It overwrites the master row's carried minutes with the new total instead of
     * adding to it, because the caller's total already includes the old carried minutes. It also
     * marks the clock stopped.
     */
    private static void UpdateTimeStamp(int customerId, long timeRecorded){

        SQLiteDatabase db = EnvoyDatabase.lock();

        try {

            ContentValues cv = new ContentValues();
            cv.put("AdjustmentTimeInMinutes", timeRecorded); // accumulated minutes
            cv.put("Active", false);
            db.update("AllocationTimeAdjustment", cv,
                    String.format("CustomerId = %d and AllocationServerId IS NULL", customerId), null);

        } finally {
            EnvoyDatabase.release();
        }
    }
    
    /**
     * Resume write. It moves the master timestamp to the given time and marks the clock running,
     * leaving AdjustmentTimeInMinutes untouched so earlier paused minutes survive.
     */
    private static void UpdateTimeStamp(int customerId, Date timeRecorded){

        SQLiteDatabase db = EnvoyDatabase.lock();

        try {

            ContentValues cv = new ContentValues();
            cv.put("RecordedTimeStamp", timeRecorded.getTime()); // inserting time stamp.
            cv.put("Active", true);
            cv.put("Description", "ReActivated");
            db.update("AllocationTimeAdjustment", cv,
                    String.format("CustomerId = %d AND AllocationServerId IS NULL", customerId), null);

        } finally {
            EnvoyDatabase.release();
        }
    }

    /**
     * Returns the AllocationServerId of every row that InsertTimeStamp added for the customer, or
     * an empty list when there are none.
     */
    private static ArrayList<Integer> fetchAllocationsCompleted(int customerId) {

        ArrayList<Integer> allocationCompletedId = new ArrayList<>() ;

        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor cursor = db.query("AllocationTimeAdjustment", // table
                new String[]{"AllocationServerId"},
                String.format("CustomerId = %d and AllocationServerId IS NOT NULL", customerId),       // selections
                null,  // selectionArgs
                null,       //groupBy
                null,       //having,
                null  // orderBy
        );

        try {
            while (cursor.moveToNext()) {

                allocationCompletedId.add(cursor.getInt(0));
            }
        } finally {
            EnvoyDatabase.release();
            cursor.close();
        }

        return allocationCompletedId;
    }

    /**
     * Reads the master row's timestamp and carried minutes into a map keyed by timestamp. With no
     * master row the map is empty, which MakeCustomerActive uses to decide whether to insert.
     */
    private static Map<DateTime, Integer> fetchMasterRecordTimeAndDuration(int customerId) {

        Map<DateTime, Integer> timeAndDuration = new HashMap<>();
        // the master record for the customer is the one without an AllocationServerId
        // and holds the datetime and the time
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor cursor = db.query("AllocationTimeAdjustment", // table
                new String[]{"RecordedTimeStamp", "AdjustmentTimeInMinutes"},
                String.format("CustomerId = %d AND AllocationServerId IS NULL", customerId),       // selections
                null,  // selectionArgs
                null,       //groupBy
                null,       //having,
                null  // orderBy
        );

        try {
            while (cursor.moveToNext()) {

                timeAndDuration.put(new DateTime(cursor.getLong(0)), cursor.getInt(1));
            }
        } finally {
            EnvoyDatabase.release();
            cursor.close();
        }

        return timeAndDuration;
    }

    /**
     * Reports the Active flag of the first master row, stored as 0 or 1. With no master row it
     * returns true.
     */
    private static boolean isMasterRecordActive(int customerId) {
        boolean active = true;
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor cursor = db.query("AllocationTimeAdjustment", new String[]{"Active"},
                "CustomerId = ? AND AllocationServerId IS NULL",
                new String[]{String.valueOf(customerId)}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                active = cursor.getInt(0) != 0;
            }
        } finally {
            EnvoyDatabase.release();
            cursor.close();
        }
        return active;
    }

    private static void RemoveAllCustomerRecords(int customerId) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {

            db.delete("AllocationTimeAdjustment",
                    String.format("CustomerId = %d", customerId),
                    null // selections args
            );

        } finally {
            EnvoyDatabase.release();
        }
    }

    /**
     * Deletes the rows for one allocation id, whichever customer they belong to. The master row is
     * untouched because its AllocationServerId is null.
     */
    public static void RemoveRecordedTimeStamp(int allocationId) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {

            db.delete("AllocationTimeAdjustment",     // table
                    String.format("AllocationServerId = %d", allocationId),     // selections
                    null // selections args
            );

        } finally {
            EnvoyDatabase.release();
        }
    }

    public enum CustomerRemovedReason {
        removed,
        paused
    }

    /**
     * Returns date2 minus date1 in the given unit. TimeUnit.convert truncates, so 119,999 ms gives
     * 1 minute, and a date1 later than date2 gives a negative result.
     */
    private static long getDateDiff(DateTime date1, Date date2, TimeUnit timeUnit) {
        long diffInMillis = date2.getTime() - date1.getTicks();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Records a completed allocation for the customer; fetchAllocationsCompleted later reads it.
     * The master-row updates never touch these rows because they filter on a null
     * AllocationServerId.
     */
    public static void InsertTimeStamp(int allocationId, int customerId, Date timeStamp) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {

            ContentValues cv = new ContentValues();
            cv.put("CustomerId", customerId);
            cv.put("AllocationServerId", allocationId);
            cv.put("Active", true);
            cv.put("AdjustmentTimeInMinutes", 0);
            cv.put("RecordedTimeStamp", timeStamp.getTime());
            cv.put("Description", "CompletedJob");
            db.insert("AllocationTimeAdjustment", null, cv);

        } finally {
            EnvoyDatabase.release();
        }
    }
}
