/*
 * Keeps driver fatigue audits in the FatigueManagementAudit table and builds the alerts shown to
 * the driver. Each audit row is inserted unacknowledged and active, and it stores the full audit
 * as JSON in Data. When the driver presses OK, that JSON is read back, flagged as acknowledged and
 * not yet sent, and written back to the row. The fetch methods then pick rows by their Active,
 * DriverAcknowledged and AuditMessageSent flags so they can be sent, and updateCompletedAudits
 * sets AuditMessageSent once that is done. Every fetch maps rows through getFieldsForFetch and
 * getFetched, so those two must stay in the same column order.
 */
package com.quamevel.fatigue.monitoring;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.quamevel.json.messages.DriverAuditMessage;
import com.quamevel.json.messages.DriverBreakWarning;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DriverFatigueManager {

    /**
     * The dialog's listener carries the event's AuditId, so pressing OK acknowledges that audit
     * row.
     */
    public static AlertDialog handleIgnoredEvent(Context context, FatigueEventJsonMessage fatigueEvent) {

        String title = "Fatigue Management";

        String message = "A required break of 15 continuous minutes rest time has not been commenced in time. This has been recorded.";


        AcknowledgeFatigueDialog acknowledgeFatigueDialog = new AcknowledgeFatigueDialog(context, fatigueEvent.AuditId);
        AlertDialog dialog = AcknowledgeFatigueDialog.showDriverDialog(context,title,message,acknowledgeFatigueDialog);

        return dialog;
    }

    /**
     * Same flow as handleIgnoredEvent, but the text is built from the event's break length and
     * deadline strings. For example, "15" and "10:30" give "...a break of 15 continuous minutes
     * rest time before 10:30."
     */
    public static AlertDialog handleWarningEvent(Context context, FatigueEventJsonMessage fatigueEvent) {
        String title = "Fatigue Management";

        String message = String.format("You are required to commence a break of %s continuous minutes rest time before %s.",
                fatigueEvent.BreakTimeInMinutesString,
                fatigueEvent.EventHorizonTimeString);

        AcknowledgeFatigueDialog acknowledgeFatigueDialog = new AcknowledgeFatigueDialog(context, fatigueEvent.AuditId);
        AlertDialog dialog = AcknowledgeFatigueDialog.showDriverDialog(context,title,message,acknowledgeFatigueDialog);
        return dialog;
    }

    public static List<DriverAuditMessage> fetchActiveAcknowledgedNotSentWarnings(SQLiteDatabase sqLiteDatabase) {

        List<DriverAuditMessage> warnings = new ArrayList<>();
        // Boolean columns are stored as 1/0, so bare column names in the filter test for nonzero
        // values. This picks audits the driver has acknowledged but that have not yet been sent.
        Cursor cursor = sqLiteDatabase.query("FatigueManagementAudit",
                getFieldsForFetch(),
                "Active AND DriverAcknowledged AND NOT AuditMessageSent",
                null,
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                DriverAuditMessage warning = getFetched(cursor);
                warnings.add(warning);
            }
            return warnings;
        } catch (Exception ex) {
            // A failure while reading rows gives null, not a partial list, so callers must check
            // for null. An exception from the query itself is not caught.
            return null;
        } finally {
            cursor.close();
        }
    }

    public static List<DriverAuditMessage> fetchActiveWarnings(SQLiteDatabase sqLiteDatabase, int driverId) {

        List<DriverAuditMessage> warnings = new ArrayList<>();
        // The driver id is bound as a parameter and compared with DriverId. Only active rows for
        // that driver come back.
        Cursor cursor = sqLiteDatabase.query("FatigueManagementAudit",
                getFieldsForFetch(),
                "Active AND DriverId = ?",
                new String[]{String.valueOf(driverId)},
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                DriverAuditMessage warning = getFetched(cursor);
                warnings.add(warning);
            }
            return warnings;
        } catch (Exception ex) {
            return null;
        } finally {
            cursor.close();
        }
    }
    /**
     * Fetch all active warnings.
     * @param sqLiteDatabase Database connection to fetch warnings from.
     * @return List of warnings.
     */
    public static List<DriverAuditMessage> fetchWarnings(SQLiteDatabase sqLiteDatabase) {

        List<DriverAuditMessage> warnings = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.query("FatigueManagementAudit",
                getFieldsForFetch(),
                "Active",
                null,
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                DriverAuditMessage warning = getFetched(cursor);
                warnings.add(warning);
            }
            return warnings;
        } catch (Exception ex) {
            // As in the other fetches, a read failure returns null.
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Fetch active warnings that haven't been acknowledged and whose NotificationGivenAt is more than one day ago.
     * @param sqLiteDatabase Database connection to fetch warnings from.
     * @return List of warnings, or null on error.
     */
    public static List<DriverAuditMessage> fetchActiveWarningsFromOneDayAgo(SQLiteDatabase sqLiteDatabase) {

        List<DriverAuditMessage> warnings = new ArrayList<>();
        TimeSpan timeSpan = new TimeSpan(24,0,0);
        // This uses the same tick units as NotificationGivenAt, because
        // saveNewDriverFatigueAuditMessage stores getTicks() there.
        DateTime oneDayAgo = DateTime.now().subtract(timeSpan);

        Cursor cursor = sqLiteDatabase.query("FatigueManagementAudit",
                getFieldsForFetch(),
                "(Active AND NOT DriverAcknowledged AND NotificationGivenAt < " + oneDayAgo.getTicks() + ")",
                null,
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                DriverAuditMessage audit = getFetched(cursor);
                        warnings.add(audit);
            }
            return warnings;
        } catch (Exception ex) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts a new audit with DriverAcknowledged and AuditMessageSent false and Active true. It
     * returns the new row id, or -1 if SQLite reports an insert failure.
     */
    public static long saveNewDriverFatigueAuditMessage(SQLiteDatabase sqLiteDatabase, DriverAuditMessage audit) {
        ContentValues values = new ContentValues();
        values.put("DriverId", audit.DriverId);
        values.put("DriverName", audit.DriverName);
        values.put("DriverCode", audit.DriverCode);
        // The whole audit is stored as JSON. updateAuditToAcknowledgedById later rebuilds the
        // audit from this column, not from the separate columns.
        values.put("Data", audit.serialise());
        // NotificationGivenAt takes the audit's occurrence time, not the time of insertion.
        values.put("NotificationGivenAt", audit.OccurredAtDateTime.getTicks());
        values.put("DriverAcknowledged", false);
        values.put("Description", "Fatigue warning");
        values.put("DriverIgnoredWarnings", audit.DriverIgnoredWarnings);
        values.put("SessionId", audit.SessionId);
        values.put("AuditMessageSent", false);
        values.put("Active", true);

        long id = sqLiteDatabase.insert("FatigueManagementAudit", null, values);

        return id;
    }

    /**
     * Parses a DriverBreakWarning from JSON. It returns null when data is null or empty, so no
     * parse is tried.
     */
    private static JsonMessage getBreakWarningFromData(String data) {
        JsonMessage breakWarning = null;
        if (data != null && !data.isEmpty()) {
            breakWarning = DriverBreakWarning.from(data, DriverBreakWarning.class);
        }
        return breakWarning;
    }

    /**
     * Reads columns by index in the order given by getFieldsForFetch. Indices 8, 9 and 12
     * (Description, DriverIgnoredWarnings, SessionId) are not copied into the message.
     */
    public static DriverAuditMessage getFetched(Cursor cursor) {

        DriverAuditMessage audit = new DriverAuditMessage();
        audit.Id = cursor.getInt(0);
        audit.DriverId = cursor.getInt(1);
        audit.DriverName = cursor.getString(2);
        audit.DriverCode = cursor.getString(3);
        audit.Data = cursor.getString(4);
        audit.NotificationGivenAt = new DateTime(cursor.getLong(5));
        // Booleans are read as integers: any nonzero value counts as true.
        audit.DriverAcknowledged = cursor.getInt(6) != 0;
        audit.DriverAcknowledgedAt = new DateTime(cursor.getLong(7));
        audit.AuditMessageSent = cursor.getInt(10) != 0;
        audit.Active = cursor.getInt(11) != 0;

        return audit;
    }

    /**
     * This order fixes the column indices that getFetched reads. Adding or moving a name here
     * shifts those indices.
     */
    private static String[] getFieldsForFetch() {
        return new String[]{
                "Id",
                "DriverId",
                "DriverName",
                "DriverCode",
                "Data",
                "NotificationGivenAt",
                "DriverAcknowledged",
                "DriverAcknowledgedAt",
                "Description",
                "DriverIgnoredWarnings",
                "AuditMessageSent",
                "Active",
                "SessionId"
        };
    }

    /**
     * Marks the given audits as sent.
     * @param completedAudits Ids of the audits to mark.
     * @param sqLiteDatabase Database connection holding the audits.
     */
    public static void updateCompletedAudits(List<Integer> completedAudits, SQLiteDatabase sqLiteDatabase) {

        // Each id is looked up first, and ids with no row are skipped. An update failure is
        // logged, and the loop goes on with the next id.
        for (Integer auditId : completedAudits) {
            DriverAuditMessage audit = fetchFatigueAuditById(auditId, sqLiteDatabase);
            if (audit != null) {
                //Mark the audit as sent so it is not resent after completion.
                try {
                    ContentValues values = new ContentValues();
                    values.put("AuditMessageSent", true);
                    sqLiteDatabase.update("FatigueManagementAudit",
                            values,
                            "Id = ?",
                            new String[]{String.valueOf(audit.Id)});
                } catch (Exception ex) {
                    Log.i("Saving Fatigue Audit", "updateCompletedAudits: " + ex.toString());
                }
            }
        }
    }

    private static DriverAuditMessage fetchFatigueAuditById(Integer auditId, SQLiteDatabase sqLiteDatabase) {

        // The id is formatted straight into the filter. The method returns the first matching row,
        // or null when there is none.
        Cursor cursor = sqLiteDatabase.query("FatigueManagementAudit",
                getFieldsForFetch(),
                String.format("Id = %d", auditId),
                null,
                null,
                null,
                null);

        DriverAuditMessage audit = null;
        if (cursor.moveToNext()) {
            audit = getFetched(cursor);
        }
        cursor.close();

        return audit;
    }

    /**
     * Overwrites every stored column of the row whose Id matches auditMessage.Id, with
     * DriverIgnoredWarnings taken from the argument and not from the message.
     */
    private static void saveUpdateAuditMessage(DriverAuditMessage auditMessage, SQLiteDatabase sqLiteDatabase, boolean driverIgnoredWarnings) {

            ContentValues values = new ContentValues();
            values.put("DriverId", auditMessage.DriverId);
            values.put("DriverName", auditMessage.DriverName);
            values.put("DriverCode", auditMessage.DriverCode);
            values.put("Data", auditMessage.serialise());
            values.put("DriverAcknowledged", auditMessage.DriverAcknowledged);
            // If no acknowledgement time is set, the current time is stored in its place.
            if (auditMessage.DriverAcknowledgedAt != null) {
                values.put("DriverAcknowledgedAt", auditMessage.DriverAcknowledgedAt.getTicks());
            } else {
                long now = DateTime.now().getTicks();
                values.put("DriverAcknowledgedAt", now);
            }
            values.put("Description", "Fatigue warning");
            values.put("DriverIgnoredWarnings", driverIgnoredWarnings);
            values.put("AuditMessageSent", auditMessage.AuditMessageSent);
            values.put("Active", auditMessage.Active);
            values.put("SessionId", auditMessage.SessionId);


            sqLiteDatabase.update("FatigueManagementAudit",
                    values,
                    String.format("Id = %d", auditMessage.Id),
                    null);

            }

    /**
     * Rebuilds the audit from its stored JSON, marks it acknowledged now, and writes it back.
     * Setting AuditMessageSent false lets fetchActiveAcknowledgedNotSentWarnings pick it up for
     * sending. If no row has the id, nothing changes.
     */
    public static void updateAuditToAcknowledgedById(int auditId, SQLiteDatabase sqLiteDatabase) {
        DriverAuditMessage audit = fetchFatigueAuditById(auditId, sqLiteDatabase);
        if (audit != null) {
            //deserialise data into DriverAuditMessage
            DriverAuditMessage updatedAudit = DriverAuditMessage.from(audit.Data, DriverAuditMessage.class);

            updatedAudit.DriverAcknowledged = true;
            updatedAudit.DriverAcknowledgedAt = DateTime.now();
            updatedAudit.AuditMessageSent = false;
            updatedAudit.Active = true;
            // When a nested break warning exists, it gets the acknowledgement time as well. Its
            // notification time is set from the audit's event time, and its occurrence time is
            // cleared.
            if (updatedAudit.BreakWarning != null) {
                    updatedAudit.BreakWarning.DriverAcknowledgedAt = new Date();
                updatedAudit.BreakWarning.NotificationGivenAt = updatedAudit.AuditEventTime;
                updatedAudit.BreakWarning.OccurredAtDateTime = null;
            }

            // The row's Id is copied onto the rebuilt object so that the update targets the row
            // that was just fetched.
            updatedAudit.Id = audit.Id;


            // The ignored-warnings flag comes from the break warning when there is one, and from
            // the audit otherwise.
            saveUpdateAuditMessage(updatedAudit, sqLiteDatabase,
                    updatedAudit.BreakWarning != null
                            ? updatedAudit.BreakWarning.DriverIgnoredWarnings
                            : updatedAudit.DriverIgnoredWarnings);

            }
        }

    /**
     * Returns the last event, in the set's iteration order, whose JSON does not contain
     * "countdown". It returns null if the set is empty or every entry contains that word. For
     * example, {"...countdown...", "{AuditId:5...}"} gives the parsed event with AuditId 5.
     */
    public static FatigueEventJsonMessage fetchCountdownEventJsonMessage(Set<String> events) {

        FatigueEventJsonMessage fatigueEvent = null;
        for(String jsonEvent : events)
        {
            if(!jsonEvent.contains("countdown"))
            {
                // Each match overwrites the previous one, so only the last match parsed is kept.
                JsonMessage message = FatigueEventJsonMessage.from(jsonEvent, FatigueEventJsonMessage.class);
                fatigueEvent = (FatigueEventJsonMessage)message;
            }
        }

        return fatigueEvent;
    }
}
