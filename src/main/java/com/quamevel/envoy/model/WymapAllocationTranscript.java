/*
 * Holds one allocation transcript row and writes it to the WymapAllocationTranscript SQLite table.
 * The setters mark the object dirty, and save inserts the row the first time and updates it by Id
 * after that, clearing the flag. getFetched rebuilds an instance from a cursor whose columns must
 * follow the order returned by getFieldsForFetch. Data is kept as a serialised JSON string and is
 * parsed back only when read.
 */
package com.quamevel.envoy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quamevel.json.messages.AllocationTranscriptMessage;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.utilities.DateTime;

public class WymapAllocationTranscript {
    private static final String _logTag = "GOFER ALLOCATION TRANSCRIPT";

    private long _id;

    /**
     * Decides between insert and update in save; it starts true for constructed objects and false
     * for fetched ones.
     */
    private boolean _isNew = true;
    /**
     * Set by the setters and cleared by save and getFetched.
     */
    private boolean _isDirty = true;

    private Integer _allocationServerId;
    private boolean _active;
    /**
     * Defaults to the time of construction and is stored as ticks.
     */
    private DateTime _createdAt = DateTime.now();
    private String _state;
    private String _data;

    public long getId() {
        return _id;
    }

    public void setAllocationServerId (Integer allocationServerId) {
        _allocationServerId = allocationServerId;
        _isDirty = true;
    }

    public Integer getAllocationServerId() {
        return _allocationServerId;
    }

    public void setActive(boolean active) {
        if (_active != active) {
            _active = active;
            _isDirty = true;
        }
    }

    public boolean getActive() {
        return _active;
    }

    /**
     * Unlike the other setters, this one does not set the dirty flag.
     */
    public void setCreatedAt(DateTime createdAt) {
        _createdAt = createdAt;
    }

    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public void setState(String state) {
        // TextUtils.equals treats two nulls as equal, so setting null over null leaves the dirty
        // flag alone.
        if (!TextUtils.equals(_state, state)) {
            _state = state;
            _isDirty = true;
        }
    }

    public String getState() {
        return _state;
    }

    public void setData(JsonMessage data) {
        // Serialised at once, so later changes to the message object are not stored; a null
        // argument throws.
        _data = data.serialise();
        _isDirty = true;
    }

    public JsonMessage getData() {
        // A null or empty string gives null instead of a parse attempt.
        if (_data == null || _data.isEmpty()) {
            return null;
        }
        return AllocationTranscriptMessage.from(_data, AllocationTranscriptMessage.class);
    }

    public void save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("AllocationServerId", _allocationServerId);
        values.put("Active", _active);
        values.put("CreatedAt", _createdAt.getTicks());
        values.put("State", _state);
        values.put("Data", _data);

        if (_isNew) {
            // Android's insert returns the new row id, or -1 on failure, and that value becomes
            // _id.
            _id = db.insert("WymapAllocationTranscript", null, values);
            _isNew = false;
        } else {
            // Matches the row by its Id, formatted directly into the where clause.
            db.update("WymapAllocationTranscript", values, String.format("Id = %d",
                    _id), null);
        }

        _isDirty = false;
    }

    /* Static Methods */
    public static String[] getFieldsForFetch() {
        // Order matters, because getFetched reads the columns by index 0 to 5.
        return new String[] {
                "Id",
                "AllocationServerId",
                "Active",
                "CreatedAt",
                "State",
                "Data"
        };
    }

    public static WymapAllocationTranscript getFetched(Cursor cursor) {
        WymapAllocationTranscript transcript = new WymapAllocationTranscript();
        transcript._isNew = false;
        transcript._isDirty = false;

        transcript._id = cursor.getLong(0);
        // The isNull check keeps a NULL column as null instead of the number getInt would return.
        transcript._allocationServerId = cursor.isNull(1) ? null : cursor.getInt(1);
        // Active is stored as an integer, and any nonzero value reads as true.
        transcript._active = cursor.getInt(2) != 0;
        transcript._createdAt = new DateTime(cursor.getLong(3));
        transcript._state = cursor.getString(4);
        transcript._data = cursor.getString(5);

        return transcript;
    }
}
