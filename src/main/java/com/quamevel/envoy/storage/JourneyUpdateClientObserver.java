/*
 * Listener for missing internet and for GPS location found or missing.
 */
package com.quamevel.envoy.storage;

public interface JourneyUpdateClientObserver
{
    public void onNoInternetConnection();

    public void onGPSLocationFound();

    public void onGPSLocationMissing();
}
