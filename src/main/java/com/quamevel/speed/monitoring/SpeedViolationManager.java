/*
 * Stores speeding violations carried by driver audit messages in the SpeedExceptions table and
 * reads an active one back. saveNewSpeedingViolation deserializes the message's Data into a
 * SpeedingViolation and inserts a row only when that succeeds. fetchActiveViolation queries the
 * fixed column list from getFieldsForFetch and maps the first matching row with getFetched, which
 * reads columns by position. That list and those positions must change together.
 */
package com.quamevel.speed.monitoring;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevel.json.messages.DriverAuditMessage;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.SpeedingViolation;
import com.quamevel.utilities.DateTime;

import java.util.Date;

public class SpeedViolationManager {

    public static void saveNewSpeedingViolation(SQLiteDatabase db, DriverAuditMessage auditMessage) {

        //De-serialize the new violation
        JsonMessage data = getSpeedingViolationFromData(auditMessage.Data);
        // Casting null succeeds, so empty or missing data reaches the null check below and nothing
        // is inserted.
        SpeedingViolation violation = (SpeedingViolation) data;
        if(violation == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("DriverId", auditMessage.DriverId);
        values.put("DriverName", auditMessage.DriverName);
        values.put("DriverCode", auditMessage.DriverCode);
        values.put("SpeedThreshold", violation.SpeedLimitThreshold);
        // The exceeded amount is always stored as 0 here.
        values.put("ExceededSpeedLimitBy", 0);
        values.put("ViolationSent", auditMessage.AuditMessageSent);
        values.put("Active", auditMessage.Active);
        // The row time is stored as DateTime ticks, not epoch milliseconds.
        values.put("ViolationAt", DateTime.now().getTicks());
        // The raw serialized violation is stored too, and getFetched returns it as Data.
        values.put("Data", auditMessage.Data);
        
        db.insert("SpeedExceptions", null, values);
    }

    private static JsonMessage getSpeedingViolationFromData(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        //Data holds a serialized speeding violation
        JsonMessage message = SpeedingViolation.from(data, SpeedingViolation.class);
        return message;
    }

    public static DriverAuditMessage fetchActiveViolation(SQLiteDatabase db) {

        // Passing the column name "Active" as the selection keeps the rows where SQLite treats
        // that value as true, meaning non-zero. No ordering is given, so which active row comes
        // first is not fixed.
        Cursor cursor = db.query(
                "SpeedExceptions",
                getFieldsForFetch(),
                "Active",
                null, null, null, null
        );

        // Any error while mapping yields null, and the finally block closes the cursor on every
        // path.
        try {
            if (cursor.moveToNext()) {
                DriverAuditMessage auditMessage = getFetched(cursor);
                return auditMessage;
            }
        } catch (Exception ex) {
            return null;
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * The positions follow getFieldsForFetch: 1 is DriverId, 2 is DriverName, 3 is DriverCode, 6
     * is ViolationAt and 12 is Data. Both time fields are built from the same ViolationAt value.
     */
    public static DriverAuditMessage getFetched(Cursor dataSet) {
        DriverAuditMessage auditMessage = new DriverAuditMessage();
        auditMessage.DriverId = dataSet.getInt(1);
        auditMessage.DriverName = dataSet.getString(2);
        auditMessage.DriverCode = dataSet.getString(3);
        auditMessage.AuditEventTime = new Date(dataSet.getLong(6));
        auditMessage.OccurredAtDateTime = new DateTime(dataSet.getLong(6));
        auditMessage.Data = dataSet.getString(12);

        return auditMessage;
    }

    private static String[] getFieldsForFetch() {
        return new String[]{
                "Id",
                "DriverId",
                "DriverName",
                "DriverCode",
                "SpeedThreshold",
                "ExceededSpeedLimitBy",
                "ViolationAt",
                "Heading",
                "State",
                "Suburb",
                "StreetAddress",
                "ViolationSent",
                "Data",
        };
    }
}
