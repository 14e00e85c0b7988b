/*
 * Gives each message kind a fixed number. JsonMessage stores a constant's number in
 * MessageTypeEnum, writes that number to JSON, and maps a parsed number back to a constant by
 * scanning values. The numbers must stay unique for that lookup to give one answer, and changing a
 * number changes what is written for every message of that kind.
 */
package com.quamevel.json.messages;

public enum JsonMessageType 
{
    /**
     * Zero is also MessageTypeEnum's initial value in JsonMessage, so a stored 0 maps back to
     * Unknown.
     */
    Unknown(0),
    EnvoyChatMessage(1),
    EnvoySynchronisedRowsMessage(2),
    EnvoySynchronisedRow(3),
    EnvoySynchonrisedDriverProperties(4),
    EnvoySynchronisedDepotProperties(5),
    EnvoySynchronisedCustomerProperties(6),
    AvanceAllocationMessage(7),
    AvanceDeallocationMessage(8),
    AvanceMovementMessage(9),
    AvanceConsignmentItemMessage(10),
    AvanceWaypointTransferMessage(11),
    AllocationTranscriptMessage(12),
    TransferCreated(13),
    TranferNotes(14),
    ConsignmentCreated(15),
    ConsignmentAbandoned(16),
    ConsignmentModified(17), 
    AllocationModified(18), 
    WorkModified(19), 
    NoteCreated(20),
    ManifestPreviewMessage(21),
    AllocationDispositionSet(22),
    AvanceWorkMessage(23),
    AllocationActualisationMessage(24),
    AllocationDispositionMessage(25), 
    ClearAllMessage(26),
    ConsignmentScannedOn(27),
    AvanceAnnotation(28),
    AssetTrackingUpdate(29),
    AllocationCreation(30),
    WorkCreated(31),
    AdviceRequest(32),
    ConsignmentAdviceRequest(33),
    ConsignmentAdviceMessage(34),
    ConsignmentItemAdviceMessage(35),
    Manifest(36),
    ManifestItem(37),
    Ancillary(38),
    ManifestPreviewItem(39),
    ConsignmentAbandonedMessage(40),
    BookingFormNoteMessage(41),
    JobEventMessage(42),
    JobCancellationMessage(43),
    ConsignmentItemCreated(44),
    AncillaryItemMessage(45),
    ProductContainerMessage(46),
    SynchronisedProductProperties(47),
    ProductContainerAuditMessage(48),
    ConsignmentNotification(49),
    ConsignmentNotificationEvent(50),
    AllocationRunMessage(51),
    AllocationTransferMessage(52),
    AllocationDepot(53),
    BatchAvanceAllocationMessage(54),
    ClearAllAllocations(55),
    GoferSynchronisedBarcodeProperties(56),
    GoferSynchronisedStatusProperties(57),
    SynchronisedAncillaryProperties(58),
    SessionActualisationMessage(59),
    RunEventMessage(60),
    Status(61),
    StartJobQRCode(62),
    GeoInformationMessage(63),
    SessionTranscript(64),
    /**
     * The first group runs from 0 to 65 without gaps; 66 to 99 are unused.
     */
    JourneyUpdateMessage(65),
    
    /**
     * This group runs from 100 to 135 without gaps.
     */
    DirectAllocationTranscriptMessage(100),
    DepotScanNotification(101),
    InsuranceReport(102),
    LoadNotificationItem(103),
    LoadNotification(104),
    OrderingNotificationItem(105),
    OrderingNotification(106),
    PickupActivityItem(107),
    PickupNotification(108),
    DeliveryActivityItem(109),
    DeliveryNotification(110),
    RunInformation(111),
    RemovedNotification(112),    
    DFEWebServiceRequest(113),
    MasterJobCreationMessage(114),
    DriverAuditMessage(115),
    DriverLoginAuditMessage(116),
    DeclarationQuestion(117),
    DriverQuestion(118),
    SpeedingViolation(119),
    FatigueMessage(120),
    DriverTranscriptMessage(121),
    SpeedLimitViolation(122),
    BreakRule(123),
    DriverBreakRules(124),
    DriverBreakWarning(125),
    SnappedPoint(126),
    Coordinate(127),
    Resource(128),
    ResourceSet(129),
    MicrosoftSnappedPointsResponse(130),
    MicrosoftSnappedPointRequest(131),
    MicrosoftRequestPoint(132),
    FatigueEventJsonMessage(133),
    PoolConsignmentsRequestMessage(134),
    WaitTimeNotification(135),
    
    /**
     * This one stands alone at 601, well above the 135 that ends the previous group.
     */
    EnvoySynchronisedAllocationDepotProperties(601);

    /**
     * Enum constructors run once for each constant when the class loads, so each number is set
     * here once; after that it changes only if setValue is called.
     */
    private JsonMessageType(int value)
    {
        setValue(value);
    }

    private int value;

    public int getValue() 
    {
        return value;
    }

    /**
     * Public and on a shared constant: a call changes getValue for every holder of the constant,
     * and can make JsonMessage.getMessageType match a different constant or none.
     */
    public void setValue(int value) 
    {
        this.value = value;
    }
}
