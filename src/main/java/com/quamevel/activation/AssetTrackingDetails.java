/*
 * Reads the asset-tracking section: three optional status labels, a number of options to display
 * and a drop-off-at-start flag.
 */
package com.quamevel.activation;

public class AssetTrackingDetails {

    private int _numberOfOptions = 0;
    private String _status1;
    private String _status2;
    private String _status3;
    private boolean _displayDropOffOptionAtStart = false;

    public AssetTrackingDetails(ActivationNode node)
    {

        _status1 = node.evaluateOptionalString("status-1");
        _status2 = node.evaluateOptionalString("status-2");
        _status3 = node.evaluateOptionalString("status-3");
        String numberOfOptions = node.evaluateOptionalString("number-of-options");
        String displayDropOffOptionAtStart = node.evaluateOptionalString("display-drop-off-option-at-start");

        // A missing element leaves the count 0 and the flag false; non-numeric count text throws
        // NumberFormatException, and parseBoolean yields true only for "true" ignoring case, so
        // "yes" gives false.
        _numberOfOptions = numberOfOptions != null ? Integer.parseInt(numberOfOptions) : 0;
        _displayDropOffOptionAtStart = displayDropOffOptionAtStart != null ? Boolean.parseBoolean(displayDropOffOptionAtStart) : false;
    }

    public int NumberOfOptionsToDisplay(){
        return _numberOfOptions;
    }

    public String Status1(){
        return _status1;
    }
    public String Status2(){
        return _status2;
    }
    public String Status3(){
        return _status3;
    }
    public boolean DisplayDropOffOptionAtStart() { return _displayDropOffOptionAtStart;}
}
