/*
 * Contract for barcode checks in which each Validate call records an outcome that hasValidBarcode
 * then reports.
 */
package com.quamevel.validation;

public interface IBarcodeValidator {
	
	boolean Validate(String codeTag, String callingDate, String code, String parentCode);
	
	boolean Validate(String codeTag, String callingDate);
	
	boolean hasValidBarcode();
	
	String ErrorMessage();
}
