/*
 * Looks a place up through the web geocoding service's JSON endpoint and copies each match's
 * formatted address, latitude and longitude into an Address. The whole response is read into
 * memory and parsed before any Address is built. An empty "results" array gives an empty list, not
 * null.
 */
package com.quamevel.envoywymap.util;

import android.location.Address;

import com.google.common.io.ByteStreams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks a place name up with the web geocoder and gives the addresses it finds, or null when the lookup fails. Runs
 * the request on the calling thread.
 */
public class GeocodeHelper {

    private static final String GEOCODE_API_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";

    public static List<Address> getLocationInfo(String address) {
        try {
            // The place name is URL-encoded as UTF-8 so spaces and punctuation survive as one
            // query parameter; "Mascot NSW" is sent as "Mascot+NSW".
            InputStream in = new URL(GEOCODE_API_URL + URLEncoder.encode(address, "UTF-8")).openStream();
            JSONArray results;
            try {
                // The body must be a JSON object with a top-level "results" array; without it
                // getJSONArray throws and the lookup returns null.
                results = new JSONObject(new String(ByteStreams.toByteArray(in), "UTF-8")).getJSONArray("results");
            } finally {
                // Closing in finally releases the connection even when the body is not valid JSON.
                in.close();
            }
            List<Address> addresses = new ArrayList<Address>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // Every result must carry geometry.location with lat and lng, so a single
                // malformed entry fails the whole lookup rather than being skipped.
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Address found = new Address(Locale.getDefault());
                found.setAddressLine(0, result.getString("formatted_address"));
                found.setLatitude(location.getDouble("lat"));
                found.setLongitude(location.getDouble("lng"));
                addresses.add(found);
            }
            return addresses;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
}
