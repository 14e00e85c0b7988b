/*
 * Maps one row of the AllocationManifest SQLite table to an object and back. getFieldsForFetch
 * lists the columns in the exact order that getFetched reads them by position, so a query built
 * from that array can be turned into an instance. save writes every column back, inserting when
 * the object was made by the constructor and updating by Id once it has been saved or fetched. The
 * Data column holds a serialised JsonMessage string, set through setData and parsed back through
 * getData.
 */
package com.quamevel.envoy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.JsonMessage;

import java.util.Date;

public class AllocationManifest {

    private int _id;
    private int _allocationServerId;
    private boolean _included;
    private Date _actionableAt;
    private int _priority;
    private int _stateEnum;
    private boolean _removeRequested;
    private String _scannableIdentifier;
    private String _data;

    /**
     * Starts true for objects made with the constructor and is cleared after the first insert and
     * by getFetched; it decides between insert and update in save.
     */
    private boolean _isNew = true;
    private boolean _isDirty = true; //redundant

    public int getId() {
        return _id;
    }

    public int getAllocationServerId() {
        return _allocationServerId;
    }

    public void setAllocationServerId(int value) {
        _allocationServerId = value;
    }

    public CommonConstants.ManifestState getManifestState() {
        return CommonConstants.ManifestState.getMenifestStateEnum(_stateEnum);
    }

    public boolean getIncluded() {
        return _included;
    }

    public void setIncluded(boolean value) {
        _included = value;
    }

    public Date getActionableAt() {
        return _actionableAt;
    }

    public void setActionableAt(Date value) {
        _actionableAt = value;
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(int value) {
        _priority = value;
    }

    public void setRemoveRequested(boolean value) {
        _removeRequested = value;
    }

    public String getScannableIdentifier() {
        return _scannableIdentifier;
    }

    public void setScannableIdentifier(String value) {
        _scannableIdentifier = value;
    }

    public void setStateEnum(int value) {
        _stateEnum = value;
    }

    public void setData(JsonMessage msg) {
        _data = msg.serialise();
    }

    // stored data is read back as an AvanceMovementMessage
    public JsonMessage getData() {
        return _data == null || _data.isEmpty()
                ? null
                : AvanceMovementMessage.from(_data, AvanceMovementMessage.class);
    }

    // inserts on first save, updates afterwards; returns the row id
    public long save(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("AllocationServerId", this._allocationServerId);
        // ContentValues stores these booleans directly, and getFetched reads them back as
        // integers, treating any non-zero value as true.
        values.put("Included", this._included);
        // _actionableAt must be set before saving. The date is stored as epoch milliseconds, and
        // getFetched rebuilds it from the same long.
        values.put("ActionableAt", this._actionableAt.getTime());
        values.put("State", this._stateEnum);
        values.put("RemoveRequested", this._removeRequested);
        values.put("ScannableIdentifier", this._scannableIdentifier);
        values.put("Data", this._data);
        values.put("Priority", this._priority);

        if (_isNew) {
            // The long row id returned by insert is narrowed to int and kept as _id, which later
            // updates use in their Id clause.
            _id = (int) db.insert("AllocationManifest", null, values);
            _isNew = false;
        } else {
            // The numeric id is formatted straight into the where clause, so no selection
            // arguments are passed.
            db.update("AllocationManifest", values, String.format("Id = %d", _id), null);
        }

        _isDirty = false;
        return _id;
    }

    public static String[] getFieldsForFetch() {
        return new String[]{
                "Id",
                "AllocationServerId",
                "Included",
                "ActionableAt",
                "State",
                "RemoveRequested",
                "ScannableIdentifier",
                "Data",
                "Priority"};
    }

    /**
     * Reads columns by position starting at 0, so the cursor must come from a query using
     * getFieldsForFetch in that order; for example, column 3 is ActionableAt, read as a long of
     * milliseconds.
     */
    public static AllocationManifest getFetched(Cursor cursor) {
        int index = 0;
        AllocationManifest manifest = new AllocationManifest();

        manifest._isNew = false;
        manifest._isDirty = false;

        manifest._id = cursor.getInt(index++);
        // A NULL AllocationServerId becomes 0. The index is advanced on its own line because it is
        // used twice in this expression.
        manifest._allocationServerId = cursor.isNull(index) ? 0 : cursor.getInt(index);
        index++;
        manifest._included = cursor.getInt(index++) != 0;
        manifest._actionableAt = new Date(cursor.getLong(index++));
        manifest._stateEnum = cursor.getInt(index++);
        manifest._removeRequested = cursor.getInt(index++) != 0;
        // A NULL identifier stays null here, while Data is read with getString directly.
        manifest._scannableIdentifier = cursor.isNull(index) ? null : cursor.getString(index);
        index++;
        manifest._data = cursor.getString(index++);
        manifest._priority = cursor.getInt(index++);
        return manifest;
    }
}
