/*
 * Represents a customer row in the local SQLite Customer table and moves it in and out of that
 * table. save inserts or updates depending on isNew; an insert clears isNew, and so does every
 * fetch that builds a Customer, so saving a fetched customer updates its row by Id. The static
 * fetch methods take the database from EnvoyDatabase.lock and read columns in the order given by
 * getFieldsForFetch. Each row is mapped through getFetched, and the lock is released and the
 * cursor closed in finally. Active and Pause together separate the current customer (active, not
 * paused) from the driver-selected ones (active and paused), and customers sort by name.
 */
package com.quamevel.envoy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.utilities.DateTime;

import java.util.ArrayList;

public class Customer implements Comparable<Customer> {

    /**
     * Starts true so the first save inserts. The insert branch of save and getFetched set it
     * false, and setNew can force either path.
     */
    private boolean isNew = true;

    private int id;
    private int remoteServerId;             // matches the value on the remote server
    private String name;
    private String code;
    /**
     * Saved as their getTicks value and rebuilt with new DateTime from the stored long.
     */
    private DateTime startedAt;
    private DateTime finishedAt;
    /**
     * Not written by save or read by getFetched, so the address lives only on this object.
     */
    private String address;

    private boolean active;
    private boolean removeRequested;
    private boolean pause;                  // paused customers are not treated as the active customer

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRemoteServerId() {
        return remoteServerId;
    }

    public void setRemoteServerId(int remoteServerId) {
        this.remoteServerId = remoteServerId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRemoveRequested() {
        return removeRequested;
    }

    public void setRemoveRequested(boolean removeRequested) {
        this.removeRequested = removeRequested;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * Writes every persisted field and returns the row id: the new one after an insert, or the
     * unchanged id after an update.
     */
    public long save(SQLiteDatabase db) {

        // create accessor values to save
        ContentValues values = new ContentValues();
        values.put("RemoteServerId", remoteServerId);
        values.put("Name", name);
        values.put("Code", code);
        // startedAt must be set before saving, since its ticks are read unconditionally.
        values.put("StartedAt", startedAt.getTicks());
        // A null finishedAt is left out of the values rather than written as NULL.
        if (finishedAt != null)
            values.put("FinishedAt", finishedAt.getTicks());
        // SQLite keeps these booleans as 1 or 0, and getFetched turns them back with a != 0 test.
        values.put("Active", active);
        values.put("RemoveRequested", removeRequested);
        values.put("Pause", pause);

        if (isNew) {

            // insert as a new row
            id = (int) db.insert(
                    "Customer",
                    null,
                    values);
            isNew = false;

        }
        else
        {
            // update existing row
            db.update(
                    "Customer",
                    values,
                    String.format("Id = %d", id),
                    null);
        }

        return id;
    }

    /**
     * This column order fixes the cursor indices 0 to 8 that getFetched reads, so adding or
     * reordering a name means changing both methods.
     */
    private static String[] getFieldsForFetch()
    {
        return new String[] {
                "Id",
                "RemoteServerId",
                "Name",
                "Code",
                "StartedAt",
                "FinishedAt",
                "Active",
                "RemoveRequested",
                "Pause"
        };
    }

    /**
     * Reads the cursor's current row without moving it. A NULL RemoteServerId becomes 0 and a NULL
     * FinishedAt becomes null, while the other columns are read as stored.
     */
    private static Customer getFetched(Cursor csr)
    {
        Customer customer = new Customer ();

        customer.isNew = false;
        customer.id = csr.getInt(0);
        customer.remoteServerId = csr.isNull(1) ? 0 : csr.getInt(1);
        customer.name = csr.getString(2);
        customer.code = csr.getString(3);
        customer.startedAt = new DateTime(csr.getLong(4));
        customer.finishedAt = csr.isNull(5) ? null : new DateTime(csr.getLong(5));
        customer.active = csr.getInt(6) != 0 ? true : false;
        customer.removeRequested = csr.getInt(7) != 0 ? true : false;
        customer.pause = csr.getInt(8) != 0 ? true : false;

        return customer;
    }

    /**
     * Returns the first row with a matching RemoteServerId, or null if there is none. No order is
     * given, so with several matches the row SQLite yields first wins.
     */
    public static Customer fetchCustomerByRemoteServerId(int remoteServerId) {

        Customer retVal = null;

        String cmd = String.format("RemoteServerId = %d", remoteServerId);

        // The database comes from EnvoyDatabase.lock and is handed back through release in the
        // finally block, alongside closing the cursor.
        Cursor csr = EnvoyDatabase.lock().query(
                "Customer",
                getFieldsForFetch(),
                cmd,
                null,
                null,
                null,
                null);

        try {
            if (csr.moveToNext())
                retVal = getFetched(csr);

            if (retVal != null)
                retVal.isNew = false;
        }
        finally {
            EnvoyDatabase.release();
            csr.close();
        }

        return retVal;
    }

    /**
     * Returns one active, unpaused customer, or null when none exists. No ordering is given, so
     * with several such rows the first one SQLite returns is used.
     */
    public static Customer fetchActiveCustomer()
    {
        Customer retVal = null;

        // PAUSE matches the Pause column because SQLite column names ignore case. The 1-or-0
        // booleans work directly as conditions.
        String cmd = "Active AND NOT(PAUSE)";

        Cursor csr = EnvoyDatabase.lock().query(
                "Customer",
                getFieldsForFetch(),
                cmd,
                null,
                null,
                null,
                null);

        try {
            if (csr.moveToNext())
                retVal = getFetched(csr);

            if (retVal != null)
                retVal.isNew = false;
        }
        finally {
            EnvoyDatabase.release();
            csr.close();
        }

        return retVal;
    }

    /**
     * Returns every customer that is both active and paused, ordered by StartedAt ticks ascending,
     * so the earliest start comes first. The list is empty, not null, when nothing matches.
     */
    public static ArrayList<Customer> fetchDriverSelectedCustomers()
    {
        ArrayList<Customer> retVals = new ArrayList<>();

        String cmd = "Pause AND Active";

        Cursor csr = EnvoyDatabase.lock().query(
                "Customer",
                getFieldsForFetch(),
                cmd,
                null,
                null,
                null,
                "StartedAt");

        // next counts up from 0, so each add lands at the end and the list keeps the cursor order.
        int next = 0;

        try {
            while (csr.moveToNext())
                retVals.add(next++, getFetched(csr));
        }
        finally {
            EnvoyDatabase.release();
            csr.close();
        }

        return retVals;
    }

    /**
     * Reads only the RemoteServerId of the first active, unpaused row. It returns 0 rather than
     * null when no row matches, because the int result is boxed on return.
     */
    public static Integer fetchActiveCustomerServerId()
    {
        int retVal = 0;

        String[] fields = new String[] {
                "RemoteServerId"
        };

        String cmd = "Active AND NOT(PAUSE)";

        Cursor csr = EnvoyDatabase.lock().query(
                "Customer",
                fields,
                cmd,
                null,
                null,
                null,
                null);

        try {
            if (csr.moveToNext())
                retVal = csr.getInt(0);
        }
        finally {
            EnvoyDatabase.release();
            csr.close();
        }

        return retVal;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public DateTime getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(DateTime startedAt) {
        this.startedAt = startedAt;
    }

    public DateTime getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(DateTime finishedAt) {
        this.finishedAt = finishedAt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // *************
    // * Delete a customer from the local database
    // *************

    public static void removeCustomerRecord(int remoteServerId) {

        // Deletes every row carrying this RemoteServerId, not just one. release runs in finally
        // even if the delete throws.
        SQLiteDatabase db = EnvoyDatabase.lock();

        try {

            // remove the customer record itself
            db.delete(
                    "Customer",
                    String.format("RemoteServerId = %d", remoteServerId),
                    null);
        }
        finally {
            EnvoyDatabase.release();
        }

    }

    // *******************
    // * Comparison test using the name of the customer
    // *******************

    @Override
    public int compareTo(Customer otherCustomer) {

        // Orders by name using String.compareTo, which is case-sensitive: "Apex" sorts before
        // "apex" because 'A' (65) is below 'a' (97). Both names must be non-null.
        int retVal = this.name.compareTo(otherCustomer.name);

        return retVal;
    }
}
