/*
 * Decides whether a scanned barcode is acceptable by asking a list of IBarcodeValidator instances
 * in turn until one accepts it. The default constructor builds that list from at most 50 barcode
 * rule rows in the local SQLite database. Each row's JSON properties are wrapped in a
 * BarcodeValidator, and one SSSCBarcodeValidator is appended after them, so it is tried only after
 * every stored rule has failed.
 */
package com.quamevel.validation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevel.gofer.storage.GoferDatabase;
import com.quamevel.gofer.storage.GoferOpenHelper;
import com.quamevel.json.messages.GoferSynchronisedBarcodeProperties;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.validation.Validators.BarcodeValidator;
import com.quamevel.validation.Validators.SSSCBarcodeValidator;

import java.util.ArrayList;
import java.util.List;

public class BarcodeValidationManager {
	
	private List<IBarcodeValidator> validators;
	
	public BarcodeValidationManager(){
	List<GoferSynchronisedBarcodeProperties> _returnListOfNotes = fetchBarcodeRules();
	
	validators = new ArrayList<IBarcodeValidator>();
	
	for(GoferSynchronisedBarcodeProperties bc : _returnListOfNotes){
		BarcodeValidator barcodeValidator = new BarcodeValidator(bc);
		validators.add(barcodeValidator);
	}
	
	SSSCBarcodeValidator sscc = new SSSCBarcodeValidator();
	validators.add(sscc);
	
	}
	
	/**
	 * The given list is used directly and is not copied; if it is null, addValidator creates a new
	 * list on first use.
	 */
	public BarcodeValidationManager(List<IBarcodeValidator> validators){
	this.validators = validators;
	}
	
	public void addValidator(IBarcodeValidator validator){
		if (validators == null) validators = new ArrayList<IBarcodeValidator>();
		validators.add(validator);
	}
	
	public boolean ValidateBarcode(String codeTag, String callingDate, String code, String parentCode) {
		// The boolean returned by Validate is ignored and hasValidBarcode is read instead; the
		// first validator that reports true wins, and an empty list returns false.
		for (IBarcodeValidator validator : validators) {
			validator.Validate(codeTag, callingDate, code, parentCode);  
			if (validator.hasValidBarcode()) return true;
			}
		return false;
	}
	
	public List<GoferSynchronisedBarcodeProperties> fetchBarcodeRules(){
		List<GoferSynchronisedBarcodeProperties> _listOfRules = new ArrayList<GoferSynchronisedBarcodeProperties>();
		// The query runs after the lock is taken; once it returns, the finally block releases the
		// lock and closes the cursor even if parsing a row throws.
		SQLiteDatabase db = GoferDatabase.lock();
		
		String barcodeTableId = String.valueOf(GoferOpenHelper.BARCODE_RULE_TABLE_ID);
		// Only rows of the barcode rule table are read, with the highest FirstIntegerSearchable
		// values first and at most 50 rows; of the columns fetched, only index 2 (Properties) is
		// used.
		Cursor cursor = db.query("SynchronisedRow",
				new String[] {"Id", "RemoteId", "Properties", "FirstStringSearchable", "SecondStringSearchable" },
				"SynchronisedTableId = " + barcodeTableId, null, null, null,
				"FirstIntegerSearchable DESC", "50");
		try {
			while (cursor.moveToNext()) {
				String propertiesJson = cursor.getString(2);
				GoferSynchronisedBarcodeProperties properties = JsonMessage.from(propertiesJson, GoferSynchronisedBarcodeProperties.class);

				_listOfRules.add(properties);
			}
		} finally {
			GoferDatabase.release();
			cursor.close();
		}
		
		return _listOfRules;
		
	}
	
	public String FetchValidationErrorMessage(){
		
			return "Invalid barcode scanned."; //the validators' ErrorMessage() can't be used here, it may be empty or null
	}
}
