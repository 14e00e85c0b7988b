/*
 * Passes only when all three declaration flags are true. The failure flag, once set by Validate,
 * is never cleared.
 */
package com.quamevel.validation.Validators;

import com.quamevel.validation.IValidator;

public class InstructionsDeclarationValidator implements IValidator {

	private boolean _declaration1;
	private boolean _declaration2;
	private boolean _declaration3;
	private boolean _hasErrorMessage = false;

	public InstructionsDeclarationValidator(boolean declaration1, boolean declaration2, boolean declaration3){
		_declaration1 = declaration1;
		_declaration2 = declaration2;
		_declaration3 = declaration3;
		
	}
	
	@Override
	public boolean Validate() {
		// Any single false flag is enough to fail; all three are fixed at construction, so
		// repeated calls give the same result.
		if(_declaration1 == false || _declaration2 == false || _declaration3 == false) {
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
		
		return  "Driver declaration box not ticked";
	}

}
