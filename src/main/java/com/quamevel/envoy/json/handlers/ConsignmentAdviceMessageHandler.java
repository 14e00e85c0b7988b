/*
 * Logs that a consignment advice message arrived and does nothing else. The JSON, the envelope and
 * the database are not used.
 */
package com.quamevel.envoy.json.handlers;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.json.messages.JsonMessageType;

public class ConsignmentAdviceMessageHandler implements IEnvoyMessageHandler {

    private static final String _logTag = "JSON Consignment Advice Handler";

    @Override
    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {
        Log.d(_logTag, "Handle Consignment Advice message");
    }


    public JsonMessageType getMessageType() {
        return JsonMessageType.ConsignmentAdviceMessage;
    }

}
