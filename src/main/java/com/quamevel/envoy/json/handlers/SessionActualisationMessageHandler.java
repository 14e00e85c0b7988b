/*
 * Saves the server's session settings, which are the allocated target's name and code and the
 * allowed wait time in minutes, to the default shared preferences, then posts an event. Unlike the
 * other handlers, this one needs a Context, passed to its constructor, to reach those preferences.
 */
package com.quamevel.envoy.json.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.JsonMessageType;
import com.quamevel.json.messages.SessionActualisationMessage;

public class SessionActualisationMessageHandler implements IEnvoyMessageHandler {

    static private String _logTag = "Envoy Wymap Session Actualisation";

    /**
     * The context is kept so that handleMessage can open the default shared preferences when each
     * message arrives.
     */
    private final Context _context;
    public SessionActualisationMessageHandler(Context context) {
        this._context = context;
    }

    @Override
    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {
        /*
        * The server informs the client of its wait time
        * and the info of its allocated target.
        * */

        SessionActualisationMessage message = null;
        message = SessionActualisationMessage.from(jsonMessage, SessionActualisationMessage.class);
        String targetCode = message.AllocatedToTargetCode;
        String targetName = message.AllocatedToTargetName;
        // A wait time missing from the JSON would arrive here as 0 only if the parser leaves the
        // int field at its default.
        int waitTime = message.AllowedWaitTimeInMinutes;

        // Persist the data
        SharedPreferences.Editor defaultSharedPreferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(_context).edit();
        // A null name or code is stored as null under its key.
        defaultSharedPreferencesEditor.putString("target_name", targetName);
        defaultSharedPreferencesEditor.putString("target_code", targetCode);
        defaultSharedPreferencesEditor.putInt("wait_time", waitTime);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads right after this see the new values.
        defaultSharedPreferencesEditor.apply();

        // Nothing is written to the database here. The "Actualisation" event only tells listeners
        // that the stored session values changed.
        EnvoyApplication.postDatabaseEvent(
                "Actualisation",
                "insert",
                "unseen-subset-changed");

    }

    @Override
    public JsonMessageType getMessageType() {
        return JsonMessageType.SessionActualisationMessage;
    }

}
