/*
 * Holds advice for one consignment as a JsonMessage: tracking identifier and its source,
 * references, notes, start time, priority, a server cookie and a list of item advice messages.
 * getPrintableTrackingIdentifier formats the tracking identifier for display; every other accessor
 * is a plain field read or write.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class ConsignmentAdviceMessage extends JsonMessage {

    public String TrackingIdentifier;
    public String CustomerReference;
    public Date EarliestStartTime;
    public String TrackingIdentifierSource;
    public String InternalReference;
    public String CustomerNotes;
    public String InternalNotes;
    /**
     * Null until assigned.
     */
    public List<ConsignmentItemAdviceMessage> ConsignmentItemAdviceMessages;
    public int ServerCookie;

    /**
     * Priority and ServerCookie are ints that default to 0.
     */
    public int Priority;

    public ConsignmentAdviceMessage() {
        super(JsonMessageType.ConsignmentAdviceMessage);
    }

    public String get_trackingIdentifier() {
        return TrackingIdentifier;
    }
    /**
     * TrackingIdentifier must be non-null. A space goes before character index 3 and before index
     * 7, and every other character is copied as is. So "ABC1234567" becomes "ABC 1234 567" and
     * "ABCD" becomes "ABC D". Three or fewer characters come back unchanged, and "" gives "".
     */
    public String getPrintableTrackingIdentifier(){
        int index=0;
        char[] split = TrackingIdentifier.toCharArray();
        String trackingNumber ="";
        for (char c : split){
            // Indices 0 to 2 and 4 to 6 are copied straight, and the final else branch copies
            // everything from index 8 on.
            if (index <= 2){
                trackingNumber+= c;
            }
            else if ( index == 3){
                trackingNumber+= " " + c;
            }
            else if ( index > 3 && index <= 6){
                trackingNumber+= c;
            }
            else if ( index == 7){
                trackingNumber+= " " + c;
            } else {
                trackingNumber+= c;
            }
            index++;
        }

        return trackingNumber;
    }
    public void set_trackingIdentifier(String value) {
        TrackingIdentifier = value;
    }

    public String get_customerReference() {
        return CustomerReference;
    }

    public void set_customerReference(String value) {
        CustomerReference = value;
    }

    public String get_trackingIdentifierSource() {
        return TrackingIdentifierSource;
    }

    public void set_trackingIdentifierSource(String value) {
        TrackingIdentifierSource = value;
    }

    public String get_internalReference() {
        return InternalReference;
    }

    public void set_internalReference(String value) {
        InternalReference = value;
    }

    public String get_customerNotes() {
        return CustomerNotes;
    }

    public void set_customerNotes(String value) {
        CustomerNotes = value;
    }

    public String get_internalNotes() {
        return InternalNotes;
    }

    public void set_internalNotes(String value) {
        InternalNotes = value;
    }

    public List<ConsignmentItemAdviceMessage> get_consignmentItemAdviceMessages() {
        return ConsignmentItemAdviceMessages;
    }

    public void set_consignmentItemAdviceMessages(List<ConsignmentItemAdviceMessage> value) {
        ConsignmentItemAdviceMessages = value;
    }

    public int get_serverCookie() {
        return ServerCookie;
    }

    public void set_serverCookie(int value) {
        ServerCookie = value;
    }

    public int getPriority(){
        return this.Priority;
    }

    public void setPriority(int priority){
        this.Priority=priority;
    }
}
