/*
 * Accepts a registration string of 3 to 9 characters.
 */
package com.quamevel.validation.Validators;

import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.validation.IValidator;

public class RegoStringValidator implements IValidator {

	private String _rego;
	private boolean _hasErrorMessage = false;

	public RegoStringValidator(String rego){
		_rego = rego;
	}
	
	@Override
	public boolean Validate() {

		// The empty check runs before length is read, so null is safe; "AB" and a 10-character
		// value fail, while "ABC123" passes.
		if(DotNetToJavaStringHelper.isNullOrEmpty(_rego)  || _rego.length() <= 2 || _rego.length() >= 10) {
			_hasErrorMessage = true;
		}
		return !_hasErrorMessage;
	}

	@Override
	public boolean hasErrorMessage() {
		return _hasErrorMessage;
	}

	@Override
	public String ErrorMessage() {
		
		return  "Valid rego not provided";
	}

}
