/*
 * One synchronised row: an id, a version and a source id, plus slots for several kinds of property
 * group. Gson leaves null fields out when writing, so a row with only one group set writes only
 * that group's key.
 */
package com.quamevel.json.messages;

public class EnvoySynchronisedRow 
{
    public int Id;
    public int Version;
    public int SourceId;
    public GoferSynchronisedBarcodeProperties BarcodeRuleProperties;
    public GoferSynchronisedStatusProperties GoferStatusProperties;
    public SynchronisedProductProperties ProductProperties;
    public SynchronisedAncillaryProperties AncillaryProperties;
    public SynchronisedDriverLoginQuestions DriverLoginQuestions;
    public EnvoySynchronisedCustomerProperties CustomerProperties;
    public EnvoySynchronisedDriverProperties DriverProperties;
    public EnvoySynchronisedDepotProperties DepotProperties;
    public EnvoySynchronisedAllocationDepotProperties AllocationDepotProperties;
}
