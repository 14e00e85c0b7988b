/*
 * Callback contract that passes either a string or an int to its implementer.
 */
package com.quamevel.envoy.fragmentinterface;

public interface OnDataPass {
	public void onDataPass(String data);
	public void onDataPass(int data);
}
