/*
 * Compares an expected password with an entered one, ignoring case, and collects a message that
 * explains any failure.
 */
package com.quamevel.validation.Validators;

import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.validation.IValidator;

//checks an entered password string against the selected employee's password
public class DriverPasswordStringValidator implements IValidator {
	
	private String _driverPassword;
	private String _currentPassword;
	/**
	 * Neither the buffer nor the flag is ever reset, so calling Validate again appends more text
	 * and keeps an earlier failure.
	 */
	private StringBuilder _errorMessage = new StringBuilder();
	private boolean _hasErrorMessage = false;


	public DriverPasswordStringValidator(String currentPassword, String driverPassword){
		this._currentPassword = currentPassword;
		this._driverPassword = driverPassword;
	}
	
	@Override
	public boolean Validate() {
		
		boolean isValid = false;
		
		if(_currentPassword == null){
			_hasErrorMessage = true;
			_errorMessage.append("No employee selected");
		}
		
		// When both values are missing, the message reads "No employee selected, No Password
		// provided".
		if(DotNetToJavaStringHelper.isNullOrEmpty(this._driverPassword)) {
			if(_hasErrorMessage) _errorMessage.append(", No Password provided");
			else _errorMessage.append("No Password provided");
			_hasErrorMessage = true;
		}
		
		// The comparison runs only when both strings are present, so neither can be null here;
		// "Secret" matches "SECRET".
		if(!_hasErrorMessage){ 
			if(this._currentPassword.compareToIgnoreCase(this._driverPassword) != 0){
				_hasErrorMessage = true;
			}
			if(_hasErrorMessage) _errorMessage.append("Incorrect Password");
		}
		isValid = !_hasErrorMessage;
		return isValid;
	}

	@Override
	public boolean hasErrorMessage() {
		return _hasErrorMessage;
	}

	@Override
	public String ErrorMessage() {
		
		return  _errorMessage.toString();
	}

}
