/*
 * Holds a booking form note as a JsonMessage: the note text, a client id, a time adjustment in
 * minutes and four boolean flags. Each value is read and written through its own accessor with no
 * checks.
 */
package com.quamevel.json.messages;

public class BookingFormNoteMessage extends JsonMessage {

    /**
     * ClientId is public, while the other fields are private and reachable only through accessors.
     */
    public int ClientId;
    private String BookingFormNote;
    /**
     * Stored as whole minutes with no range check, so zero and negative values are accepted; it
     * defaults to 0.
     */
    private int AdjustmentTimeInMinutes;
    /**
     * The four flags default to false and are set independently of one another.
     */
    private boolean WriteAsJobNote;
    private boolean StartJobRelated;
    private boolean ManuallyScannedOff;
    private boolean RemovedAWBRelated;

    public BookingFormNoteMessage() {
        super(JsonMessageType.BookingFormNoteMessage);
    }
    public int get_clientId() {
        return ClientId;
    }
    public void set_clientId(int value) {
        ClientId = value;
    }
    public String get_bookingFormNote() {
        return BookingFormNote;
    }
    public void set_bookingFormNote(String value) {
        BookingFormNote = value;
    }
    public int get_adjustmentTimeInMinutes() {
        return AdjustmentTimeInMinutes;
    }
    public void set_adjustmentTimeInMinutes(int value) {
        AdjustmentTimeInMinutes = value;
    }

    public boolean isWriteAsJobNote() {
        return WriteAsJobNote;
    }
    public void setWriteAsJobNote(boolean value) {
        WriteAsJobNote = value;
    }
    public boolean isStartJobRelated() {
        return StartJobRelated;
    }
    public void setStartJobRelated(boolean value) {
        StartJobRelated = value;
    }
    public boolean isManuallyScannedOff() {
        return ManuallyScannedOff;
    }
    public void setManuallyScannedOff(boolean value) {
        ManuallyScannedOff = value;
    }
    public boolean isRemovedAWBRelated() {
        return RemovedAWBRelated;
    }
    public void setRemovedAWBRelated(boolean value) {
        RemovedAWBRelated = value;
    }
}
