/*
 * Maps one row of the SQLite table WymapAllocation to an object and back. save writes every column
 * and picks insert or update from the _isNew flag, keeping the new row id after an insert.
 * getFieldsForFetch lists the columns in the order getFetched reads them, and the two fetch
 * methods use both to load one row by Id or by NetworkId. The message payload is kept as a
 * serialised string and rebuilt as an AvanceAllocationMessage on read.
 */
package com.quamevel.envoy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.utilities.DateTime;

public class WymapAllocation {
    private static final String _logTag = "WYMAP ALLOCATION";
    private long _id;
    private Integer _networkId;  // Nullable; null when no network id is stored.
    /**
     * Starts true so the first save inserts; getFetched and save clear it so later saves update
     * the row identified by _id.
     */
    private boolean _isNew = true;
    /**
     * Set by setters when a value changes and cleared by save and getFetched; save writes all
     * columns whether or not it is set.
     */
    private boolean _isDirty = true;

    private boolean _active;
    private boolean _deactivating;
    private boolean _seen;
    private boolean _hasTranscript = false;

    /**
     * Both default to the time the object is created; getFetched overwrites them with the stored
     * ticks.
     */
    private DateTime _createdAt = DateTime.now();
    private DateTime _actionableAt = DateTime.now();
    private String _kind;
    private String _state;

    private String _scannableIdentifier;

    private String _data;

    public long getId() {
        return _id;
    }

    /**
     * Unlike the boolean and string setters, this marks the object dirty even when the id is
     * unchanged. Null is allowed and saves as a NULL column.
     */
    public void setNetworkId(Integer _remoteId) {
        this._networkId = _remoteId;
        _isDirty = true;
    }

    public Integer getNetworkId() {
        return _networkId;
    }

    /**
     * Marks the object dirty only when the value actually changes, so setting the same value again
     * leaves the flag as it was.
     */
    public void setActive(boolean _active) {
        if (this._active == _active) {
            return;
        }
        this._active = _active;
        _isDirty = true;
    }

    public boolean getActive() {
        return _active;
    }

    public void setDeactivating(boolean _deactivating) {
        if (this._deactivating == _deactivating) {
            return;
        }
        this._deactivating = _deactivating;
        _isDirty = true;
    }

    public boolean getDeactivating() {
        return _deactivating;
    }

    /**
     * Setting this to true on a fetched object makes the next save insert a new row and replace
     * _id with that row's id.
     */
    public void setIsNew(boolean isNew) {
        if (this._isNew == isNew) {
            return;
        }
        this._isNew = isNew;
        _isDirty = true;
    }

    public void setSeen(boolean seen) {
        if (this._seen == seen) {
            return;
        }
        this._seen = seen;
        _isDirty = true;
    }

    public boolean getSeen() {
        return _seen;
    }

    /**
     * Does not mark the object dirty; save still writes the value, and a null here is saved as the
     * current time.
     */
    public void setCreatedAt(DateTime _createdAt) {
        this._createdAt = _createdAt;
    }

    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public void setActionableAt(DateTime _actionableAt) {
        this._actionableAt = _actionableAt;
    }

    public DateTime getActionableAt() {
        return _actionableAt;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing an already null kind does not mark
     * the object dirty.
     */
    public void setKind(String _kind) {
        if (TextUtils.equals(_kind, this._kind)) {
            return;
        }
        this._kind = _kind;
        _isDirty = true;
    }

    public String getKind() {
        return _kind;
    }

    public void setState(String _state) {
        if (TextUtils.equals(_state, this._state)) {
            return;
        }
        this._state = _state;
        _isDirty = true;
    }

    public String getState() {
        return _state;
    }

    /**
     * data must be non-null, since serialise is called on it directly.
     */
    public void setData(JsonMessage data) {
        // The message is stored in its serialised form.
        this._data = data.serialise();
        _isDirty = true;
    }

    /**
     * The stored string is always rebuilt as an AvanceAllocationMessage, whatever JsonMessage
     * subtype was passed to setData. Null or an empty string yields null.
     */
    public JsonMessage getData() {
        if (_data != null && !_data.isEmpty()) {
            return AvanceAllocationMessage.from(_data, AvanceAllocationMessage.class);
        }
        return null;
    }

    /**
     * Booleans go into ContentValues and are stored by SQLite as 1 or 0, which getFetched reads
     * back with getInt != 0. Returns the row id, taken from insert on the first save and left
     * unchanged by later updates.
     */
    public long save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("NetworkId", this._networkId);
        values.put("Active", this._active);
        values.put("Deactivating", this._deactivating);
        values.put("Seen", this._seen);
        values.put("HasTranscript", this._hasTranscript);
        if (_createdAt != null) {
            values.put("CreatedAt", this._createdAt.getTicks());
        } else {
            values.put("CreatedAt", DateTime.now().getTicks());
        }
        if (_actionableAt != null) {
            values.put("ActionableAt", this._actionableAt.getTicks());
        } else {
            values.put("ActionableAt", DateTime.now().getTicks());
        }
        values.put("Kind", this._kind);
        values.put("State", this._state);
        values.put("ScannableIdentifier", this._scannableIdentifier);
        values.put("Data", this._data);

        if (_isNew) {
            // insert values
            this._id = db.insert("WymapAllocation", null, values);
            _isNew = false;
        } else {
            // Use update
            db.update("WymapAllocation", values, String.format("Id = %d", this._id), null);
        }
        _isDirty = false;
        return _id;
    }

    /**
     * The column order here must match the indices 0 to 11 read in getFetched, so adding or moving
     * a column means changing both.
     */
    public static String[] getFieldsForFetch() {
        return new String[]{
                "Id", "NetworkId", "Active", "Deactivating", "Seen", "HasTranscript", "CreatedAt",
                "ActionableAt", "Kind", "State", "ScannableIdentifier", "Data"
        };
    }

    /**
     * Expects a cursor positioned on a row and projected with getFieldsForFetch. NetworkId is read
     * through isNull so a NULL column stays null instead of becoming 0.
     */
    public static WymapAllocation getFetched(Cursor cursor) {
        WymapAllocation _this = new WymapAllocation();
        _this._isNew = false;
        _this._isDirty = false;
        _this._id = cursor.getLong(0);
        _this._networkId = cursor.isNull(1) ? null : cursor.getInt(1);
        _this._active = cursor.getInt(2) != 0;
        _this._deactivating = cursor.getInt(3) != 0;
        _this._seen = cursor.getInt(4) != 0;
        _this._hasTranscript = cursor.getInt(5) != 0;
        _this._createdAt = new DateTime(cursor.getLong(6));
        _this._actionableAt = new DateTime(cursor.getLong(7));
        _this._kind = cursor.getString(8);
        _this._state = cursor.getString(9);
        _this._scannableIdentifier = cursor.getString(10);
        _this._data = cursor.getString(11);
        return _this;
    }

    /**
     * Returns the first row whose Id matches, or null when no row matches or reading the cursor
     * throws; the cursor is closed in every case.
     */
    public static WymapAllocation fetchWymapAllocationById(int id, SQLiteDatabase db) {

        WymapAllocation allocation = null;
        Cursor cursor = db.query(
                "WymapAllocation",
                getFieldsForFetch(), // Query all fields
                String.format("Id = %d", id),
                null,
                null,
                null,
                null
        );
        try {
            if (cursor.moveToNext()) {
                allocation = WymapAllocation.getFetched(cursor);
            }
            if (allocation != null) {
                allocation._isNew = false;
            }
        } catch (Exception ex) {
            allocation = null;
        } finally {
            cursor.close();
        }
        return allocation;
    }

    /**
     * Same flow as fetchWymapAllocationById but keyed on NetworkId. The query has no ordering, so
     * if several rows share a network id the one returned is whichever the cursor yields first.
     */
    public static WymapAllocation fetchWymapAllocationByNetworkId(int networkId, SQLiteDatabase db) {

        WymapAllocation allocation = null;
        Cursor cursor = db.query(
                "WymapAllocation",
                getFieldsForFetch(), // Query all fields
                String.format("NetworkId = %d", networkId),
                null,
                null,
                null,
                null
        );
        try {
            if (cursor.moveToNext()) {
                allocation = WymapAllocation.getFetched(cursor);
            }
            if (allocation != null) {
                allocation._isNew = false;
            }
        } catch (Exception ex) {
            allocation = null;
        } finally {
            cursor.close();
        }
        return allocation;
    }

    public String getScannableIdentifier() {
        return _scannableIdentifier;
    }

    /**
     * Neither this setter nor set_hasTranscript marks the object dirty, though save writes both
     * columns.
     */
    public void setScannableIdentifier(String scannableIdentifier) {
        this._scannableIdentifier = scannableIdentifier;
    }

    public boolean get_hasTranscript() {
        return _hasTranscript;
    }

    public void set_hasTranscript(boolean _hasTranscript) {
        this._hasTranscript = _hasTranscript;
    }
}
