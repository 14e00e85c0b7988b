/*
 * Checks a barcode against one rule's regular expressions, taken either from synchronised
 * properties or given directly. The four-argument Validate applies only when the code tag equals
 * the rule's tag. It then requires the date argument to fully match the kind pattern and the code
 * to fully match the barcode pattern. The two-argument Validate skips the tag test. Each call
 * clears the valid flag first, so hasValidBarcode reflects only the latest call.
 */
package com.quamevel.validation.Validators;

import com.quamevel.json.messages.GoferSynchronisedBarcodeProperties;
import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.validation.IBarcodeValidator;

public class BarcodeValidator implements IBarcodeValidator {

	String _barcodeConNoteTag, _barcodeRegex, _barcodeKindRegex, _barcodeDisplayIdentifierRegex, _barcodeParentIdentifierRegex;
	String  _barcodeTrackingIdentifierRegex;
	private StringBuilder _errorMessageBarcode = new StringBuilder();
	private boolean _hasValidBarcode = false;
	
	public BarcodeValidator(GoferSynchronisedBarcodeProperties gsbp)
	{
		_barcodeConNoteTag = gsbp.TrackingIdentitierKindTag;
		_barcodeRegex = gsbp.BarcodeRegex;
		_barcodeKindRegex = gsbp.BarcodeKindRegex;
		_barcodeDisplayIdentifierRegex = gsbp.DisplayIdentifierRegex;
		_barcodeParentIdentifierRegex = gsbp.ParentTrackingIdentifierRegex;
		_barcodeTrackingIdentifierRegex = gsbp.TrackingIdentifierRegex;
		
	}

	/**
	 * Argument order differs from the field order: the kind pattern comes second, the barcode
	 * pattern third, and the last argument fills the display identifier field.
	 */
	public BarcodeValidator(String barcodeConNoteTag, String barcodeKindRegex,
			String barcodeRegex,String barcodeTrackingIdentifierRegex, String barcodeParentIdentifierRegex, String barcodeIdentifierRegex)
	{
		_barcodeConNoteTag = barcodeConNoteTag;
		_barcodeRegex = barcodeRegex;
		_barcodeKindRegex = barcodeKindRegex;
		_barcodeDisplayIdentifierRegex = barcodeIdentifierRegex;
		_barcodeParentIdentifierRegex = barcodeParentIdentifierRegex;
		_barcodeTrackingIdentifierRegex = barcodeTrackingIdentifierRegex;
		
	}

	@Override
	public boolean Validate(String codeTag, String callingDate, String code,
			String parentCode) {
		this._hasValidBarcode = false;
		
		// The tag must be equal exactly and case-sensitively; a null codeTag makes compareTo throw
		// NullPointerException.
		if (_barcodeConNoteTag.compareTo(codeTag) == 0){
		    // The message buffer is replaced only on a tag match, and no text is ever appended, so
		    // ErrorMessage returns an empty string.
		    _errorMessageBarcode = new StringBuilder();
		    
		    // consignment items additionally need a matching parent identifier
		    if(callingDate.matches(_barcodeKindRegex)&& code.matches(_barcodeRegex) &&
				    ("consignment-item".equals(codeTag) ? validParentIdentifierExists(code, parentCode) == true : true)){
		    	
			this._hasValidBarcode = true;
			return _hasValidBarcode;
			}
		}
		
		// False covers both a tag mismatch and a pattern or parent-prefix failure.
		return false;
	}

	@Override
	public boolean Validate(String codeTag, String callingDate) {
		
	    _errorMessageBarcode = new StringBuilder();
	    this._hasValidBarcode = false;
	    // Here codeTag is tested against the kind pattern and the second argument against the
	    // barcode pattern. matches requires the whole string to match.
	    if(codeTag.matches(_barcodeKindRegex)&& callingDate.matches(_barcodeRegex)){
	    
	    	this._hasValidBarcode = true;
	    	return _hasValidBarcode;
	    }
		return false;
	}

	@Override
	public boolean hasValidBarcode(){
		return this._hasValidBarcode;
	}
	
	@Override
	public String ErrorMessage(){
		return _errorMessageBarcode.toString();
	}

	private boolean validParentIdentifierExists(String code, String parentCode) {
		// the first 13 characters of the parent must match the code (case-sensitive)
		if (DotNetToJavaStringHelper.isNullOrEmpty(parentCode)) return false;
		// regionMatches returns false when either string has fewer than 13 characters, so a
		// 12-character code never passes.
		return parentCode.regionMatches(false, 0, code, 0, 13);
	}
	
}
