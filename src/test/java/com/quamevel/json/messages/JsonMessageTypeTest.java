/*
 * Checks that the integer MessageTypeEnum field in the JSON selects the JsonMessageType that
 * getMessageType returns, even when the text is read as the base JsonMessage.
 */
package com.quamevel.json.messages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonMessageTypeTest {
    @Test
    public void aMessageIsRoutedByTheTypeValueItCarries() {
        assertEquals(JsonMessageType.WaitTimeNotification, JsonMessage.from("{\"MessageTypeEnum\":135}", JsonMessage.class).getMessageType());
        assertEquals(JsonMessageType.MasterJobCreationMessage, JsonMessage.from("{\"MessageTypeEnum\":114}", JsonMessage.class).getMessageType());
        assertEquals(JsonMessageType.AvanceAllocationMessage, JsonMessage.from("{\"MessageTypeEnum\":7}", JsonMessage.class).getMessageType());
    }
}
