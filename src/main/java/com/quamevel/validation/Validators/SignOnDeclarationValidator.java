/*
 * Passes only when both sign-on declaration flags are true. The failure flag, once set by
 * Validate, is never cleared.
 */
package com.quamevel.validation.Validators;

import com.quamevel.validation.IValidator;

public class SignOnDeclarationValidator implements IValidator {

	private boolean _declaration1;
	private boolean _declaration2;
	private boolean _hasErrorMessage = false;

	public SignOnDeclarationValidator(boolean declaration1, boolean declaration2){
		_declaration1 = declaration1;
		_declaration2 = declaration2;
	}
	
	@Override
	public boolean Validate() {
		// Both flags are fixed at construction, so repeated calls give the same result.
		if(_declaration1 == false || _declaration2 == false) {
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
		
		return  "Driver declaration boxes not ticked";
	}

}
