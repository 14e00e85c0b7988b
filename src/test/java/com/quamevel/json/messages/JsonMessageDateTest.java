/*
 * Checks how JsonMessage dates are written and read, using NoteCreated's CreatedAt field. Writing
 * gives UTC text with milliseconds and no zone suffix, and reading that text gives back the same
 * instant. Three other forms must also parse: one without milliseconds, one with a Z suffix, and
 * one with an offset of +10:00.
 */
package com.quamevel.json.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class JsonMessageDateTest {
    @Test
    public void datesAreWrittenInUtcWithMillisecondsAndReadBack() {
        NoteCreated note = new NoteCreated(JsonMessageType.NoteCreated);
        note.set_createdAt(new Date(1700000000123L));

        String json = note.serialise();
        // The JSON is passed as the failure message, so a mismatch shows what was written.
        assertTrue(json, json.contains("\"CreatedAt\":\"2023-11-14T22:13:20.123\""));
        assertEquals(1700000000123L, JsonMessage.from(json, NoteCreated.class).get_createdAt().getTime());
    }

    @Test
    public void theBackOfficesOtherDateFormsAreRead() {
        assertEquals(1700000000000L, createdAt("2023-11-14T22:13:20"));
        assertEquals(1700000000123L, createdAt("2023-11-14T22:13:20.123Z"));
        // The +10:00 form is ten hours ahead on the clock but names the same instant,
        // 1700000000000 ms.
        assertEquals(1700000000000L, createdAt("2023-11-15T08:13:20+10:00"));
    }

    private static long createdAt(String text) {
        return JsonMessage.from("{\"CreatedAt\":\"" + text + "\"}", NoteCreated.class).get_createdAt().getTime();
    }
}
