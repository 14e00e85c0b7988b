/*
 * Holds a text note and the time it was created, tagged with the NoteCreated message type.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class NoteCreated extends JsonMessage{

    public Date CreatedAt;
    public String TextNote;

    public NoteCreated(JsonMessageType noteCreated) {
        super(JsonMessageType.NoteCreated);
    }

    public Date get_createdAt() {
        return CreatedAt;
    }

    /**
     * Stores the given Date object itself, so later changes to that object also change this note's
     * time.
     */
    public void set_createdAt(Date createdAt) {
        CreatedAt = createdAt;
    }

    public String get_textNote() {
        return TextNote;
    }

    public void set_textNote(String textNote) {
        TextNote = textNote;
    }
}
