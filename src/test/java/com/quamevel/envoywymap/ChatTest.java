/*
 * Checks chat from the back office to terminal 1001. The notification counts unread messages.
 * Opening it shows each message with its sender, marks every message seen and removes the
 * notification.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.EnvoyChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Test
    public void chatMessagesFromTheBackOfficeAreCountedInTheNotificationAndReadFromIt() {
        BackOffice backOffice = Host.start();
        Screens.activatedHome(backOffice, 1001);
        NotificationManager notifications = (NotificationManager) Host.application().getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with a named sender; the notification under id 1 appears asynchronously.
        backOffice.send(1001, chat("Call the depot", "Dispatch"));
        Host.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals("You have an unread message", text(notifications));

        // A message with no sender, shown below as "The allocator".
        backOffice.send(1001, chat("Gate 4 is closed", null));
        Host.waitFor(() -> text(notifications).equals("You have 2 unread messages"));
        // Both messages are stored as unseen and remote.
        assertEquals(2, Screens.count("SELECT COUNT(*) FROM ChatMessage WHERE NOT Seen AND Source = 'remote'"));

        // MainActivity is started with the intent the notification would fire, as tapping it does.
        Robolectric.buildActivity(MainActivity.class, shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent()).setup();
        Host.idle();
        // The messages are shown in the list of the latest alert dialog.
        ListView messages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> shown = new ArrayList<>();
        // Each row's name and body are joined as "name: body" to compare the whole list at once.
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            View row = messages.getAdapter().getView(i, null, messages);
            shown.add(((TextView) row.findViewById(R.id.message_name)).getText() + ": " + ((TextView) row.findViewById(R.id.message_body)).getText());
        }
        // A named sender reads "Dispatch said", while the message with no sender reads "The
        // allocator said".
        assertEquals(Arrays.asList("Dispatch said: Call the depot", "The allocator said: Gate 4 is closed"), shown);
        // Showing the messages marks every one seen, local or remote, and the notification is
        // gone.
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM ChatMessage WHERE NOT Seen"));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /**
     * Builds a chat message with only its text and sender name set.
     */
    private static EnvoyChatMessage chat(String text, String sender) {
        EnvoyChatMessage message = new EnvoyChatMessage();
        message.Message = text;
        message.SourceChatTargetName = sender;
        return message;
    }

    private static String text(NotificationManager notifications) {
        return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
