/*
 * Reads the chemical-transport section: a fill-or-delivery differential threshold, a default
 * geofence radius and an optional API key.
 */
package com.quamevel.activation;

public class ChemicalTransportDetails {
    private int _fillOrDeliveryDifferentialThreshold;
    private int _defaultGeoFenceRadius;
    String _googleApiKey;

    public ChemicalTransportDetails(ActivationNode node){
        String threshold = node.evaluateOptionalString("fill-or-delivery-differential-threshold");
        // A missing element gives 100; non-numeric text throws NumberFormatException.
        _fillOrDeliveryDifferentialThreshold = threshold != null ? Integer.parseInt(threshold) : 100;

        String radius = node.evaluateOptionalString("default-geofence-radius");
        // A missing radius element gives 0.
        _defaultGeoFenceRadius = radius != null ? Integer.parseInt(radius) : 0;

        // The key is null when the element is absent or empty.
        _googleApiKey = node.evaluateOptionalString("google-android-api-key", null);
    }

    public String getGoogleApiKey()
    {
        return _googleApiKey;
    }

    public int get_fillOrDeliveryDifferentialThreshold() { return _fillOrDeliveryDifferentialThreshold; }

    public int get_defaultGeoFenceRadius() { return _defaultGeoFenceRadius; }


}
