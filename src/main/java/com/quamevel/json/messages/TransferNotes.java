/*
 * Holds four free-text notes for a transfer: a general note, a failure note, a damage report and a
 * success note. It is tagged with the TranferNotes message type.
 */
package com.quamevel.json.messages;

public class TransferNotes extends JsonMessage {
    public TransferNotes() {
        super(JsonMessageType.TranferNotes);
    }

    public String get_note() {
        return Note;
    }

    public void set_note(String _note) {
        Note = _note;
    }

    public String get_failureNote() {
        return FailureNote;
    }

    public void set_failureNote(String _failureNote) {
        FailureNote = _failureNote;
    }

    public String get_damageReport() {
        return DamageReport;
    }

    public void set_damageReport(String _damageReport) {
        DamageReport = _damageReport;
    }

    public String get_successNote() {
        return SuccessNote;
    }

    public void set_successNote(String _successNote) {
        SuccessNote = _successNote;
    }

    /**
     * The fields are declared after their accessors and are public. Each note stays null until it
     * is set by either route.
     */
    public String Note;

    public String FailureNote;
    public String DamageReport;
    public String SuccessNote;

}
