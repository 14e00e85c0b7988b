package com.quamevel.validation;

import java.util.ArrayList;
import java.util.List;

public class SignOnValidationManager {
	/*The manager is the receiver of the sender classes, implement your concrete validation clases
	 * into a List of validators and implement your SignOnValidationManager class with your list of validators
	 * use the ValidateCredentials() method against your manager to determine if your data inputs are valid
	 * to sign in, or if they should receive an error message and reenter data to continue
	 * use the FetchValidationErrorMessage() to recieve the error message log stored in the ErrorMessage() field 
	 * of any IValidator classes that have a valid message for your UI to inform the operator what data entry errors should be rectified
	 */
	
	List<IValidator> validators;

	public void addValidator(IValidator validator){
		if (validators == null) validators = new ArrayList<IValidator>();
		validators.add(validator);
	}
	
	public boolean ValidateCredentials() {
		for (IValidator validator : validators) {
			validator.Validate();  
			if (validator.hasErrorMessage()) return false;
			}
		return true;
	}
	
	public String FetchValidationErrorMessage(){
		StringBuilder returnMessage = new StringBuilder();
		
		for (IValidator validator : validators) {
			if (validator.hasErrorMessage())returnMessage.append(validator.ErrorMessage());
			}
			return returnMessage.toString();
	}
		
}
