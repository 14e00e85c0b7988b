package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.EnvoyChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Test
    public void chatMessagesFromTheBackOfficeAreStoredAndCountedInTheNotification() {
        BackOffice backOffice = Host.start();
        Screens.activatedHome(backOffice, 1001);
        NotificationManager notifications = (NotificationManager) Host.application().getSystemService(Context.NOTIFICATION_SERVICE);

        backOffice.send(1001, chat("Call the depot"));
        Host.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals("You have an unread message", text(notifications));

        backOffice.send(1001, chat("Gate 4 is closed"));
        Host.waitFor(() -> text(notifications).equals("You have 2 unread messages"));
        assertEquals(2, Screens.count("SELECT COUNT(*) FROM ChatMessage WHERE NOT Seen AND Source = 'remote'"));
    }

    private static EnvoyChatMessage chat(String text) {
        EnvoyChatMessage message = new EnvoyChatMessage();
        message.Message = text;
        message.SourceChatTargetName = "Dispatch";
        return message;
    }

    private static String text(NotificationManager notifications) {
        return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
