/*
 * Records a transfer for one client. It carries arrival and departure times, a duration
 * adjustment, the witness name and signature bytes, and client notes. It also holds annotations,
 * start and finish movement messages, product container audits and an attachment tag. The
 * constructor tags it with the TransferCreated message type through the superclass. The public
 * fields can be read and written directly as well as through the underscore-named accessors.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class TransferCreated extends JsonMessage {
    public int ClientId;
    public Date ArrivalTime;
    public Date DepartureTime;
    public int DurationAdjustment;
    public String WitnessName;
    public byte[] WitnessSignature;
    public String ClientNotes;
    /**
     * AvanceAnnotations and ProductContainerAuditMessages have no accessors, so code reaches them
     * only through these public fields.
     */
    public List<AvanceAnnotation> AvanceAnnotations;
    public List<AvanceMovementMessage> FinishAvanceMovementMessages;
    public List<AvanceMovementMessage> StartAvanceMovementMessages;
    public List<ProductContainerAuditMessage> ProductContainerAuditMessages;
    public String AttachmentTag;
    /**
     * This is a Boolean object rather than a primitive, so it is null until set, and unboxing it
     * then throws a NullPointerException.
     */
    private Boolean RequiresTurnAroundJob;

    public TransferCreated() {
        super(JsonMessageType.TransferCreated);
    }

    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int _clientId) {
        ClientId = _clientId;
    }

    public Date get_arrivalTime() {
        return ArrivalTime;
    }

    public void set_arrivalTime(Date _arrivalTime) {
        ArrivalTime = _arrivalTime;
    }

    public Date get_departureTime() {
        return DepartureTime;
    }

    public void set_departureTime(Date _departureTime) {
        DepartureTime = _departureTime;
    }

    public int get_durationAdjustment() {
        return DurationAdjustment;
    }

    public void set_durationAdjustment(int _durationAdjustment) {
        DurationAdjustment = _durationAdjustment;
    }

    public String get_witnessName() {
        return WitnessName;
    }

    public void set_witnessName(String _witnessName) {
        WitnessName = _witnessName;
    }

    public byte[] get_witnessSignature() {
        return WitnessSignature;
    }

    /**
     * Stores the caller's array itself, and the getter returns that same array. Changing its bytes
     * afterwards changes the signature held here.
     */
    public void set_witnessSignature(byte[] _witnessSignature) {
        WitnessSignature = _witnessSignature;
    }

    public String get_clientNotes() {
        return ClientNotes;
    }

    public void set_clientNotes(String _clientNotes) {
        ClientNotes = _clientNotes;
    }

    public List<AvanceMovementMessage> get_finishAvanceMovementMessages() {
        return FinishAvanceMovementMessages;
    }

    public void set_finishAvanceMovementMessages(List<AvanceMovementMessage> _finishAvanceMovementMessages) {
        FinishAvanceMovementMessages = _finishAvanceMovementMessages;
    }

    public List<AvanceMovementMessage> get_startAvanceMovementMessages() {
        return StartAvanceMovementMessages;
    }

    public void set_startAvanceMovementMessages(List<AvanceMovementMessage> _startAvanceMovementMessages) {
        StartAvanceMovementMessages = _startAvanceMovementMessages;
    }

    public String get_attachmentTag() {
        return AttachmentTag;
    }

    public void set_attachmentTag(String _attachmentTag) {
        AttachmentTag = _attachmentTag;
    }

    /**
     * Can return null, so a caller using it in a condition must check for null first.
     */
    public Boolean getRequiresTurnAroundJob() {
        return RequiresTurnAroundJob;
    }

    public void setRequiresTurnAroundJob(Boolean requiresTurnAroundJob) {
        RequiresTurnAroundJob = requiresTurnAroundJob;
    }
}
