/*
 * Empty marker type, passed to IPinchableFactory.create as its context.
 */
package com.garvozo.pinch;

public interface IPinchDecodingContext {
}
