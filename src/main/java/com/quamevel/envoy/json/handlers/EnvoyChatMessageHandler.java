/*
 * Saves an incoming chat message as a ChatMessage row marked as coming from the remote side, then
 * posts an insert event so that chat views and unseen counts can refresh.
 */
package com.quamevel.envoy.json.handlers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoywymap.ChatMessageNotificationManager;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.EnvoyChatMessage;
import com.quamevel.json.messages.JsonMessageType;

public class EnvoyChatMessageHandler implements IEnvoyMessageHandler {

    private static final String _logTag = "Envoy JSON Chat Handler";

    @Override
    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {
        Log.d(_logTag, "Handle Chat message");

        EnvoyChatMessage message = null;
        message = EnvoyChatMessage.from(jsonMessage, EnvoyChatMessage.class);

        String messageBody = message.get_message();
        String sender = message.get_sourceChatTargetName();

        ContentValues values = new ContentValues();
        // Seen takes whether chat messages are visible when the message arrives, so a message
        // received while chat is shown is saved as already seen.
        values.put("Seen", ChatMessageNotificationManager.getInstance().getMessagesVisible());
        values.put("Source", "remote");
        // When there is no sender name, the column is left out of the insert.
        if (sender != null) values.put("Sender", sender);
        values.put("Body", messageBody);

        // The event below is posted whatever this insert returns.
        db.insert("ChatMessage", null, values);

        EnvoyApplication.postDatabaseEvent(
                "ChatMessage",
                "insert",
                "unseen-subset-changed");

    }

    @Override
    public JsonMessageType getMessageType() {
        return JsonMessageType.EnvoyChatMessage;
    }

}
