/*
 * Reads two location-exception switches, their distance thresholds in metres and a list of
 * exception reasons from an activation node. Null and empty texts are both treated as missing,
 * giving false for the switches, 200 for the started-at threshold and 500 for the delivery
 * threshold. The reason text is split on commas into a list that stays null when no text is given.
 * The getters then only return these values.
 */
package com.quamevel.activation;

import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExceptionCheckingActivationDetails {

    private boolean wadDeliveryExceptionEnabled = false;
    private boolean wadStartedAtExceptionEnabled = false;
    private int deliveryThresholdInMetres = 0;
    private int startedAtThresholdInMetres = 0;
    private String exceptionReasons = null;
    /**
     * This stays null when the reasons text is null or empty, so callers must check for null
     * before iterating.
     */
    private List<String> exceptionReasonsList;

    public ExceptionCheckingActivationDetails(ActivationNode exceptionCheckingTree)
    {
        //Read in Delivery Wad exception Tag
        String wadDeliveryExceptionEnabledText =
                exceptionCheckingTree.evaluateOptionalString("wad-delivery-exception-enabled");

        //Read in Delivery Wad Threshold
        String wadDeliveryExceptionThresholdInMetresText =
                exceptionCheckingTree.evaluateOptionalString("wad-delivery-exception-threshold-in-metres");


        //Read in Started AT Wad exception Tag
        String wadStartedAtExceptionEnabledText =
                exceptionCheckingTree.evaluateOptionalString("wad-started-at-exception-enabled");

        //Read in Started AT Wad Threshold
        String wadStartedAtExceptionThresholdInMetresText =
                exceptionCheckingTree.evaluateOptionalString("wad-started-at-exception-threshold-in-metres");

        //Get Exception Reasons From Config as Comma seperated String
        String exceptionReasonsText =
                exceptionCheckingTree.evaluateOptionalString("comma-seperated-exception-reasons");


        // Boolean.parseBoolean ignores case, so "TRUE" gives true, while "yes" or "1" give false.
        wadDeliveryExceptionEnabled = (DotNetToJavaStringHelper.isNullOrEmpty(wadDeliveryExceptionEnabledText) ? false : Boolean.parseBoolean(wadDeliveryExceptionEnabledText));
        wadStartedAtExceptionEnabled = (DotNetToJavaStringHelper.isNullOrEmpty(wadStartedAtExceptionEnabledText) ? false : Boolean.parseBoolean(wadStartedAtExceptionEnabledText));

        // The literal defaults 200 and 500 replace the zero initializers whenever the text is null
        // or empty; "350" gives 350, and non-numeric text throws NumberFormatException.
        startedAtThresholdInMetres = (DotNetToJavaStringHelper.isNullOrEmpty(wadStartedAtExceptionThresholdInMetresText) ? 200 : Integer.parseInt(wadStartedAtExceptionThresholdInMetresText));
        deliveryThresholdInMetres = (DotNetToJavaStringHelper.isNullOrEmpty(wadDeliveryExceptionThresholdInMetresText) ? 500 : Integer.parseInt(wadDeliveryExceptionThresholdInMetresText));

        if (!DotNetToJavaStringHelper.isNullOrEmpty(exceptionReasonsText))
        {
            exceptionReasonsList = new ArrayList<String>();
            // The parts are not trimmed: "Late, Damaged" gives "Late" and " Damaged". Trailing
            // empty parts are dropped by split: "a,b," gives two entries, while ",a" gives "" and
            // "a".
            Collections.addAll(exceptionReasonsList, exceptionReasonsText.split(","));
        }
    }

    public boolean isWadDeliveryExceptionEnabled()
    {
        return wadDeliveryExceptionEnabled;
    }

    public boolean isWadStartedAtExceptionEnabled()
    {
        return wadStartedAtExceptionEnabled;
    }

    public int getDeliveryThresholdInMetres() { return deliveryThresholdInMetres; }

    public int getStartedAtThresholdInMetres()
    {
        return startedAtThresholdInMetres;
    }

    /**
     * This returns the same list object the class holds, so changes made by a caller show up in
     * later calls.
     */
    public List<String> getExceptionReasonsList() { return exceptionReasonsList; }
}
