/*
 * Accepts registration text from an editable field when it has 3 to 9 characters.
 */
package com.quamevel.validation.Validators;

import android.text.Editable;

import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.validation.IValidator;

public class RegoValidator implements IValidator {
	
	private Editable _rego;
	private boolean _hasErrorMessage = false;


	public RegoValidator(Editable rego){
		this._rego = rego;
	}
	
	@Override
	public boolean Validate() {
		
		// The null check guards every toString call; the text is read when Validate runs, so "XY"
		// fails while "ABC123" passes.
		if(_rego == null ||
				DotNetToJavaStringHelper.isNullOrEmpty(this._rego.toString())  ||
				this._rego.toString().length() <= 2 ||
				this._rego.toString().length() >= 10 ){
			_hasErrorMessage =true;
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
