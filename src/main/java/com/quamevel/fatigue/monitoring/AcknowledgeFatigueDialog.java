/*
 * Shows a fatigue alert with one OK button and, when it is pressed, marks the linked audit row as
 * acknowledged. A caller builds an instance with the audit id, passes it to showDriverDialog as
 * the click listener and shows the returned dialog; onClick then updates the database under the
 * shared GoferDatabase lock.
 */
package com.quamevel.fatigue.monitoring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.gofer.storage.GoferDatabase;

public class AcknowledgeFatigueDialog implements DialogInterface.OnClickListener {

    private final String TAG = AcknowledgeFatigueDialog.class.getName();
    private Context _context;
    private int _auditId;

    /**
     * Only builds the dialog; the caller must call show() on it. Pressing OK runs the given
     * listener.
     */
    public static AlertDialog showDriverDialog(Context context, String title, String message,
                                               DialogInterface.OnClickListener ackFatigueDial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK", ackFatigueDial);
        return builder.create();
    }

    public AcknowledgeFatigueDialog(Context context, int auditId) {
        _context = context;
        _auditId = auditId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.i(TAG,"onClick: " + String.valueOf(_auditId));
        // The finally block releases the lock even if the update throws; a failure is only logged,
        // and the dialog is still dismissed.
        SQLiteDatabase sqLiteDatabase = GoferDatabase.lock();

        try {
            DriverFatigueManager.updateAuditToAcknowledgedById(_auditId, sqLiteDatabase);
        } catch (Exception ex) {
            Log.i(TAG, "onClick: Update Audit to Acknowledged" + ex.toString());
        } finally {
            GoferDatabase.release();
        }
        dialog.dismiss();
    }

    public int get_auditId() {
        return _auditId;
    }
}
