/*
 * Removes every stored allocation and every allocation transcript when the server asks for it. The
 * current selection is reset first, and then an event is posted so that open views can refresh.
 */
package com.quamevel.envoy.json.handlers;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.ClearAllAllocations;
import com.quamevel.json.messages.JsonMessageType;

public class ClearAllAllocationsHandler implements IEnvoyMessageHandler {

    private static final String _logTag = "Clear All Allocations Handler";

    @Override
    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {
        ClearAllAllocations clearAllAllocationsMessage;
        clearAllAllocationsMessage = ClearAllAllocations.from(jsonMessage, ClearAllAllocations.class);
        // The target id is only logged. Every row is deleted whatever its value.
        Log.i(_logTag, "Remove all allocations received for " + clearAllAllocationsMessage.getTargetId() );

        // Clearing the selection first means the id and type held there no longer refer to an
        // allocation that is about to be deleted.
        WymapConstants.CurrentlySelectedAllocationId = 0;
        WymapConstants.CurrentlySelectedAllocationType = CommonConstants.AllocationType.UNKNOWN;
        db.execSQL("DELETE FROM WymapAllocation");
        // Transcripts are cleared too, so none are left behind for deleted allocations.
        db.execSQL("DELETE FROM WymapAllocationTranscript");

        EnvoyApplication.postDatabaseEvent(
                "WymapAllocation",
                "deallocated-job",
                "unseen-subset-changed",
                "deactivating-subset-changed",
                "current-allocation-possibly-onscreen");
    }


    @Override
    public JsonMessageType getMessageType() {
        return JsonMessageType.ClearAllAllocations;
    }
}
