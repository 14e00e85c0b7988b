/*
 * Contract for a handler of one JSON message type: getMessageType names the type, and
 * handleMessage processes that type's JSON with its envelope and the database.
 */
package com.quamevel.envoy.json.handlers;

import android.database.sqlite.SQLiteDatabase;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.json.messages.JsonMessageType;

public interface IEnvoyMessageHandler {

    void handleMessage(String json, EnvoyEnvelope envelope, SQLiteDatabase db);
    JsonMessageType getMessageType();
}
