/*
 * Recognises a possible SSCC barcode by shape alone: exactly 20 characters that begin with "00".
 */
package com.quamevel.validation.Validators;

import com.quamevel.validation.IBarcodeValidator;

public class SSSCBarcodeValidator implements IBarcodeValidator {

	
	private boolean _hasValidBarcode = false;
	
	@Override
	public boolean Validate(String codeTag, String callingDate, String code, String parentCode) {

		boolean isValidSSSC = false;
		//To possibly be an SSCC barcode: length = 20, starts with 00
		if(code.length() == 20 && code.startsWith("00")){
			isValidSSSC = true;
		}
		
		// The tag, date and parent arguments are ignored, and each call overwrites the previous
		// result.
		_hasValidBarcode = isValidSSSC;
		return _hasValidBarcode;
	}

	@Override
	public boolean Validate(String codeTag, String callingDate) {
		boolean isValidSSSC = false;
		//To possibly be an SSCC barcode: length = 20, starts with 00
		if(callingDate.length() == 20 && callingDate.startsWith("00")){
			isValidSSSC = true;
		}
		
		_hasValidBarcode = isValidSSSC;
		return _hasValidBarcode;
	}

	@Override
	public boolean hasValidBarcode() {
		
		return _hasValidBarcode;
	}

	@Override
	public String ErrorMessage() {
		
		// Returns null rather than an empty string.
		return null;
	}

}
