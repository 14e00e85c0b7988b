/*
 * Immutable description of one field: its number, the version that added it, and, once removed,
 * the version that removed it. Private fields with only getters keep values fixed after
 * construction.
 */
package com.garvozo.pinch;

public class PinchFieldProperties {
	private int _number;
	private int _addedInVersion;
	private boolean _removed;
	private int _removedInVersion;

	public PinchFieldProperties(int number, int addedInVersion) {
		this._number = number;
		this._addedInVersion = addedInVersion;

		this._removed = false;
		this._removedInVersion = 0;
	}
	
	/**
	 * Using this constructor is what marks the field removed; the two-argument form leaves removed
	 * false and removedInVersion 0.
	 */
	public PinchFieldProperties(int number, int addedInVersion, int removedInVersion) {
		this._number = number;
		this._addedInVersion = addedInVersion;
		
		this._removed = true;
		this._removedInVersion = removedInVersion;
	}

	public int getNumber() {
		return _number;
	}
	
	public int getAddedInVersion() {
		return _addedInVersion;
	}

	public boolean getRemoved() {
		return _removed;
	}
	
	public int getRemovedInVersion() {
		return this._removedInVersion;
	}
}
