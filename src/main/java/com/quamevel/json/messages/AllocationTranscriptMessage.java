/*
 * JSON message tagged AllocationTranscriptMessage that gathers all updates for one allocation
 * under a server id and a client id. These include created transfers and consignments,
 * dispositions, modified consignments and works, asset tracking, and job, run, journey and driver
 * events. Each list is a public field that starts null, so an absent list stays distinct from an
 * empty one. Some lists have accessor pairs; the rest are read and written only through their
 * fields.
 */
package com.quamevel.json.messages;

import java.util.List;

public class AllocationTranscriptMessage extends JsonMessage {
    public AllocationTranscriptMessage() {
        super(JsonMessageType.AllocationTranscriptMessage);
    }

    //get set values

    public int ServerAllocationId;
    public int ClientAllocationId;
    public List<TransferCreated> TransfersCreated;
    public List<ConsignmentCreated> ConsignmentsCreated;
    /**
     * Each entry is itself a JsonMessage subclass that sets its own message type on construction.
     */
    public List<AllocationDispositionMessage> AllocationDispositions;
    public List<ConsignmentModified> ConsignmentsModified;
    public List<WorkModified> WorksModified;
    public List<AssetTrackingUpdate> AssetTrackingUpdates;
    public  List<ManifestPreviewMessage> ManifestPreviewMessages;
    public List<ConsignmentAbandonedMessage> ConsignmentAbandonedMessages;
    public List<BookingFormNoteMessage> BookingFormNoteMessages;
    public List<JobEventMessage> JobEventMessages;
    public List<JobCancellationMessage> JobCancellationMessages;
    /**
     * The lists from here through MasterJobCreationMessages have no getter or setter, so code must
     * use the fields directly. ConsignmentNotificationEvents below does have an accessor pair.
     */
    public List<PoolConsignmentRequestMessage> PoolConsignmentRequestMessages;
    public List<JourneyUpdateMessage> JourneyUpdateMessages;
    public List<ConsignmentScannedOn> ConsignmentsScannedOn;
    public List<RunEventMessage> RunEvents;
    public List<DriverAuditMessage> DriverAuditMessages;
    public List<WaitTimeNotification> WaitTimeNotificationMessages;
    public List<MasterJobCreationMessage> MasterJobCreationMessages;
    public List<ConsignmentNotificationEvent> ConsignmentNotificationEvents;

    /**
     * The accessors use a get_/set_ prefix with a lowercase field name. Both ids are plain ints
     * that default to 0.
     */
    public int get_clientAllocationId() {
        return ClientAllocationId;
    }

    public void set_clientAllocationId(int value) {
        ClientAllocationId = value;
    }

    public int get_serverAllocationId() {
        return ServerAllocationId;
    }

    public void set_serverAllocationId(int value) {
        ServerAllocationId = value;
    }

    public List<TransferCreated> get_transfersCreated() {
        return TransfersCreated;
    }

    public void set_transfersCreated(List<TransferCreated> value) {
        TransfersCreated = value;
    }

    public List<ConsignmentCreated> get_consignmentsCreated() {
        return ConsignmentsCreated;
    }

    public void set_consignmentsCreated(List<ConsignmentCreated> value) {
        ConsignmentsCreated = value;
    }

    public List<AllocationDispositionMessage> get_allocationDispositions() {
        return AllocationDispositions;
    }

    public void set_allocationDispositions(List<AllocationDispositionMessage> value) {
        AllocationDispositions = value;
    }

    public List<ConsignmentModified> get_consignmentsModified() {
        return ConsignmentsModified;
    }

    public void set_consignmentsModified(List<ConsignmentModified> value) {
        ConsignmentsModified = value;
    }

    public List<WorkModified> get_worksModified() {
        return WorksModified;
    }

    public void set_worksModified(List<WorkModified> value) {
        WorksModified = value;
    }

    public List<AssetTrackingUpdate> get_assetTrackingUpdates() {
        return AssetTrackingUpdates;
    }

    public void set_assetTrackingUpdates(List<AssetTrackingUpdate> value) {
        AssetTrackingUpdates = value;
    }

    // mpm accessor
    public List<ManifestPreviewMessage> getManifestPreviewMessages() {
        return ManifestPreviewMessages;
    }

    public void setManifestPreviewMessages(List<ManifestPreviewMessage> manifestPreviewMessages) {
        ManifestPreviewMessages = manifestPreviewMessages;
    }

    public List<ConsignmentAbandonedMessage> get_consignmentAbandonedMessages() {
        return ConsignmentAbandonedMessages;
    }

    public void set_consignmentAbandonedMessages(List<ConsignmentAbandonedMessage> value) {
        ConsignmentAbandonedMessages = value;
    }

    public List<BookingFormNoteMessage> get_bookingFormNoteMessages() {
        return BookingFormNoteMessages;
    }

    public void set_bookingFormNoteMessages(List<BookingFormNoteMessage> value) {
        BookingFormNoteMessages = value;
    }

    public List<JobEventMessage> get_jobEventMessages() {
        return JobEventMessages;
    }

    public void set_jobEventMessages(List<JobEventMessage> value) {
        JobEventMessages = value;
    }

    public List<JobCancellationMessage> get_jobCancellationMessages() {
        return JobCancellationMessages;
    }

    public void set_jobCancellationMessages(List<JobCancellationMessage> value) {
        JobCancellationMessages = value;
    }

    /**
     * Named without the underscore, like the ManifestPreviewMessages pair; the other accessors in
     * this class use get_/set_.
     */
    public List<ConsignmentNotificationEvent> getConsignmentNotificationEvents() {
        return ConsignmentNotificationEvents;
    }

    public void setConsignmentNotificationEvents(List<ConsignmentNotificationEvent> consignmentNotificationEvents) {
        ConsignmentNotificationEvents = consignmentNotificationEvents;
    }
}
