/*
 * Reads two booking flags from an activation node and logs the node first. A flag is false when
 * its value is null or empty. Otherwise Boolean.parseBoolean decides, which accepts "true" in any
 * letter case and treats all other text as false.
 */
package com.quamevel.activation;

import android.util.Log;

import com.quamevel.utilities.DotNetToJavaStringHelper;

public class WorkAsDirectedActivationDetails{
    private boolean useEarliestStartTimeAsJobStartEnabled = false;
    private boolean useLastDeliveryAsFinishTime = false;

    public WorkAsDirectedActivationDetails(ActivationNode bookingContextActivationNode)
    {
                // Logs the node's toString at info level under the tag "Note" each time an object
                // is built.
                Log.i("Note","Node "+bookingContextActivationNode.toString());
                String optionalEarliest =  bookingContextActivationNode.evaluateOptionalString("use-earliest-start-time-as-job-start-enabled");
                String optionalLast = bookingContextActivationNode.evaluateOptionalString("use-last-delivery-as-finish-time-enabled");

                // Example: "TRUE" gives true here, unlike the exact-match checks in the other
                // detail classes, while "yes" gives false.
                useEarliestStartTimeAsJobStartEnabled  =DotNetToJavaStringHelper.isNullOrEmpty(optionalEarliest)? false : Boolean.parseBoolean(optionalEarliest);
                useLastDeliveryAsFinishTime = DotNetToJavaStringHelper.isNullOrEmpty(optionalLast) ? false:  Boolean.parseBoolean(optionalLast);
    }

    public boolean isUseEarliestStartTimeAsJobStartEnabled(){return useEarliestStartTimeAsJobStartEnabled;}
    public boolean isUseLastDeliveryAsFinishTime(){return useLastDeliveryAsFinishTime; }
}
