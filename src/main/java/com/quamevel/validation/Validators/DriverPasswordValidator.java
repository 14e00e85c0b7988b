/*
 * Compares the password typed into an editable field with the employee's stored password, ignoring
 * case, and collects a message explaining any failure.
 */
package com.quamevel.validation.Validators;

import android.text.Editable;

import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.validation.IValidator;

//checks the password typed by the driver against the employee's password
public class DriverPasswordValidator implements IValidator {
	
	private Editable _driverPassword;
	private String _employeePassword;
	/**
	 * Neither the buffer nor the flag is ever reset, so calling Validate again appends more text
	 * and keeps an earlier failure.
	 */
	private StringBuilder _errorMessage = new StringBuilder();
	private boolean _hasErrorMessage = false;


	public DriverPasswordValidator(String employeePassword, Editable driverPassword){
		this._employeePassword = employeePassword;
		// The Editable is kept by reference and read only when Validate runs, so text typed after
		// construction is included.
		this._driverPassword = driverPassword;
	}
	
	@Override
	public boolean Validate() {
		
		boolean isValid = false;
		
		if(_employeePassword == null){
			_hasErrorMessage = true;
			_errorMessage.append("Employee password should be set in Avance. Clear and Resync required!");
		}
		
		
		// The null check comes first so that toString is never called on a missing field.
		if(_driverPassword == null || DotNetToJavaStringHelper.isNullOrEmpty(this._driverPassword.toString())) {
			if(_hasErrorMessage) _errorMessage.append(", No Password provided");
			else _errorMessage.append("No Password provided");
			_hasErrorMessage = true;
		}
		
		if(!_hasErrorMessage){ 
			// Reached only when both values are present; the check ignores case, so "Pass1"
			// matches "PASS1".
			if(this._employeePassword.compareToIgnoreCase(this._driverPassword.toString()) != 0){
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
