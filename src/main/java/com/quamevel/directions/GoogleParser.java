package com.quamevel.directions;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.io.ByteStreams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a directions answer from the URL it is given and reads each route's length (the sum of its legs) and
 * points (its overview polyline). Null when the request or the answer fails.
 */
public class GoogleParser implements Parser {

	private final String url;
	private final List<Waypoint> unOrderedWaypoints;

	public GoogleParser(String url, List<Waypoint> unOrderedWaypoints) {
		this.url = url;
		this.unOrderedWaypoints = unOrderedWaypoints;
	}

	@Override
	public List<Route> parse() {
		try {
			JSONObject answer = new JSONObject(fetch());
			if (!"OK".equals(answer.getString("status"))) {
				return null;
			}
			List<Route> routes = new ArrayList<Route>();
			JSONArray jsonRoutes = answer.getJSONArray("routes");
			for (int i = 0; i < jsonRoutes.length(); i++) {
				JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
				Route route = new Route();
				JSONArray legs = jsonRoute.getJSONArray("legs");
				int length = 0;
				for (int j = 0; j < legs.length(); j++) {
					length += legs.getJSONObject(j).getJSONObject("distance").getInt("value");
				}
				route.setLength(length);
				decodePolyline(jsonRoute.getJSONObject("overview_polyline").getString("points"), route.getPoints());
				routes.add(route);
			}
			return routes;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	private String fetch() throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return new String(ByteStreams.toByteArray(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes an encoded polyline: pairs of zig-zag varints in 5-bit groups offset by 63, in 1e-5 degrees, each
	 * relative to the point before.
	 */
	private static void decodePolyline(String encoded, List<LatLng> points) {
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
	}
}
