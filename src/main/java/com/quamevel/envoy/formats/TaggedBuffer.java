/*
 * Pairs one decoded element's tag number with the data bytes that followed it.
 */
package com.quamevel.envoy.formats;

public class TaggedBuffer {
	public TaggedBuffer(int tag, byte[] data) {
		_tag = tag;
		_data = data;
	}
	int _tag;
	public int getTag() { return _tag; }
	byte[] _data; 
	public byte[] getData() { return _data; }
}
