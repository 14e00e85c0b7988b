/*
 * Plain mutable holder for one route step: its start point, instruction text, an integer length
 * and a double distance. copy returns a new Segment with the same field values. The LatLng and
 * String it shares are immutable, so the copy can be changed independently of the original.
 */
package com.quamevel.directions;

import com.google.android.gms.maps.model.LatLng;

public class Segment {
	
	private LatLng start;
	private String instruction;
	private int length;
	private double distance;

	public void setInstruction(String html_instructions) {
		instruction = html_instructions;
	}

	public String getInstruction() {
		return instruction;
	}
	
	public void setPoint(LatLng startLocation) {
		start = startLocation;
	}
	
	public LatLng startPoint () {
		return start;
	}

	public Segment copy () {
		Segment segment = new Segment();
		segment.start = this.start;
		segment.instruction = this.instruction;
		segment.length = this.length;
		segment.distance = this.distance;
		
		return segment;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}
}
