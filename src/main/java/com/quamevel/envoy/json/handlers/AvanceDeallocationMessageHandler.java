/*
 * Deletes the local allocation whose NetworkId equals the message's ServerId, then posts a
 * deallocation event so that views listing allocations, or showing the current one, can refresh.
 */
package com.quamevel.envoy.json.handlers;

import android.database.sqlite.SQLiteDatabase;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.AvanceDeallocationMessage;
import com.quamevel.json.messages.JsonMessageType;

public class AvanceDeallocationMessageHandler implements IEnvoyMessageHandler {

    static private String _logTag = "JSON Deallocation Handler";

    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {

            AvanceDeallocationMessage deallocationMessage;
            deallocationMessage = AvanceDeallocationMessage.from(jsonMessage, AvanceDeallocationMessage.class);
            // The ServerId is concatenated into the SQL. If no row matches, nothing is deleted,
            // but the event below is still posted.
            db.execSQL("DELETE FROM WymapAllocation where NetworkId = " + deallocationMessage.ServerId);

            EnvoyApplication.postDatabaseEvent(
                    "WymapAllocation",
                    "deallocated-job",
                    "unseen-subset-changed",
                    "deactivating-subset-changed",
                    "current-allocation-possibly-onscreen");

        }

        public JsonMessageType getMessageType() {
            return JsonMessageType.AvanceDeallocationMessage;
        }


}
