/*
 * Names the vehicle Rego, the driver and the run identifier for a run, with a target id, tagged
 * RunInformation.
 */
package com.quamevel.json.messages;

public class RunInformation extends JsonMessage {

    public String VehicleRego;
    public String DriverName;
    public String DriverCode;
    public int DriverId;
    public String RunIdentifier;
    public int TargetId;

    public RunInformation() {
        super(JsonMessageType.RunInformation);
    }
}
