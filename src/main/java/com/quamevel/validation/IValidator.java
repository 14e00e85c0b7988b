/*
 * Contract for input checks whose Validate call sets the state that hasErrorMessage reports
 * afterwards.
 */
package com.quamevel.validation;

public interface IValidator {
	
	boolean Validate();
		
	boolean hasErrorMessage();
	
	String ErrorMessage();

}
