package com.quamevel.directions;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One route of a directions answer: its length in metres, its points, and the polyline drawn for it.
 */
public class Route {

	private int length;
	private final List<LatLng> points = new ArrayList<LatLng>();
	private PolylineOptions polyOptions;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPolyOptions(PolylineOptions polyOptions) {
		this.polyOptions = polyOptions;
	}
}
