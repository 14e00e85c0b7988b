/*
 * Accepts a checklist only when the number of responses equals the expected count and every
 * response is true.
 */
package com.quamevel.validation.Validators;

import android.util.Log;

import com.quamevel.validation.IValidator;

import java.util.List;

public class ChecklistDeclarationValidator implements IValidator {

	int _expectedResponses;
	private List<Boolean> _listOfResponses;
	/**
	 * Never reset, so after one failed Validate call hasErrorMessage stays true even if later
	 * calls pass.
	 */
	private boolean _hasErrorMessage = false;

	public ChecklistDeclarationValidator(int responses, List<Boolean> listOfResponses){
		// The list is held by reference, so changes the caller makes before Validate is called are
		// seen.
		_listOfResponses = listOfResponses;
		_expectedResponses = responses;
	}
	
	@Override
	public boolean Validate() {
		boolean isValid = false;
		
		Log.i(ChecklistDeclarationValidator.class.getSimpleName() , "Validate: "+_listOfResponses.size() + " expected " + _expectedResponses);
		
		// A count mismatch fails before any value is inspected, for example when 4 responses
		// arrive and 5 are expected.
		if(_listOfResponses.size() != _expectedResponses) {
			_hasErrorMessage = true;
			isValid = false;
			return isValid;
		}
		
		
		for(Boolean chk : _listOfResponses) {
			// Each Boolean is unboxed here, so a null element throws NullPointerException.
			if(!chk){
				_hasErrorMessage = true;
				isValid = false;
				return isValid;}
		}
		
		isValid = true;
		return isValid;
	}

	@Override
	public boolean hasErrorMessage() {
		return _hasErrorMessage;
	}

	@Override
	public String ErrorMessage() {
		
		return  "Not all driver questions have been answered";
	}

}
