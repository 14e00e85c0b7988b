/*
 * Holds four string fields for a web service request and fixes the message type. It has no
 * accessors.
 */
package com.quamevel.json.messages;

public class DFEWebServiceRequest extends JsonMessage {

	public DFEWebServiceRequest() {
		super(JsonMessageType.DFEWebServiceRequest);
	}
	
	public String JobRunID;
	public String EmployeeCode;
	public String Connote;
	public String NetworkId;
}
