/*
 * Declares the calls made on one pluggable annotation input: building its view, testing it for
 * emptiness, moving values between that view and a string map, handling the next step and scanned
 * barcodes, and reporting per-stage mandatory and hidden settings along with its annotation key.
 */
package com.quamevel.envoy.avance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public interface TransferAnnotator {

	View onCreateView(Context context, LayoutInflater inflater, ViewGroup container);
	
	Boolean get_isEmpty(View annotationView);
	
	void storeAnnotations (View annotationView, Map<String, String> annotations);
	
	void fetchAnnotations (View annotationView, Map<String, String> annotations);
	
	boolean onNext(Context context, View annotationView, Bundle arguments);
	
	void showMissingValueToast(Context context);
	
	String get_annotationKey();
	
	void handleBarcode( View annotationView,  String barcode);

	String get_mandatoryOnPickupOn();
	
	String get_mandatoryOnDeliveryOn();

	Boolean get_hideOnPickup();
	
	Boolean get_hideOnDelivery();
}
