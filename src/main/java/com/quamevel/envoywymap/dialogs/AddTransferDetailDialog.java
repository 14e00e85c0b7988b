/*
 * Lets the user adjust a piece count and a wait time in minutes for one movement, then passes them
 * with the allocation id, movement id and pickup flag to CompleteMovementActivity. The counters
 * start from the constructor's values and change by one per tap, and both fields can also be
 * edited by hand. On continue, text that parses wins; otherwise the last counter value is sent.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quamevel.envoywymap.CompleteMovementActivity;
import com.quamevel.envoywymap.R;

import java.util.Date;

class AddTransferDetailDialog extends AlertDialog {
	private EditText _consignmentIdentifier;
	private Date _arriveTime;
	private final EditText _totalItems;
	private final EditText _totalWaitTime;
	private final ImageButton _minusButton;
	private final ImageButton _minusTimeButton;
	private final ImageButton _addTimeButton;
	private final ImageButton _addButton;
	private final Button _continueButton;
	private final boolean _pickupRequested;
	/**
	 * Both counters are floored at 0 by their minus buttons, unlike AddConsignmentDialog, whose
	 * counter stops at 1.
	 */
	private int _numberOfItems;
	private final int _movementId;
	private long _numberOfMinutes;
	private int _allocationId;
	private Context _context;

	public AddTransferDetailDialog(Context context, int allocationId, int movementId, final boolean pickupRequested, int numberOfItems, long numberOfMinutes) {
		super(context);
		_context = context;
		_allocationId = allocationId;
		_movementId = movementId;
		_pickupRequested = pickupRequested;
		_numberOfItems = numberOfItems;
		_numberOfMinutes = numberOfMinutes;

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.add_transfer_details, null);
		_context = context;
		_allocationId = allocationId;
		_totalItems = (EditText) view.findViewById(R.id.total_number_pieces_edit_text);
		_totalWaitTime = (EditText) view.findViewById(R.id.total_wait_time_edit_text);
		_continueButton = (Button) view.findViewById(R.id.continue_button);
		_minusButton = (ImageButton) view.findViewById(R.id.minus_item_button);
		_addButton = (ImageButton) view.findViewById(R.id.add_item_button);
		_minusTimeButton = (ImageButton) view.findViewById(R.id.minus_time_button);
		_addTimeButton = (ImageButton) view.findViewById(R.id.add_time_button);

		_totalItems.setText(_numberOfItems + "");
		_totalWaitTime.setText(_numberOfMinutes + "");

		_addButton.setOnClickListener(dialogClickListener);
		_minusButton.setOnClickListener(dialogClickListener);
		_minusTimeButton.setOnClickListener(dialogClickListener);
		_addTimeButton.setOnClickListener(dialogClickListener);
		_continueButton.setOnClickListener(dialogClickListener);


		this.setView(view);
	}

	private final View.OnClickListener dialogClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			if (view.getId() == R.id.add_item_button) {
				_numberOfItems += 1;
				_totalItems.setText(_numberOfItems + "");
			} else if (view.getId() == R.id.minus_item_button) {
				if (_numberOfItems > 0) {
					_numberOfItems -= 1;
				}
				_totalItems.setText(_numberOfItems + "");
			} else if (view.getId() == R.id.minus_time_button) {
				if (_numberOfMinutes > 0) {
					_numberOfMinutes -= 1;
				}
				_totalWaitTime.setText(_numberOfMinutes + "");
			} else if (view.getId() == R.id.add_time_button) {
				_numberOfMinutes += 1;
				_totalWaitTime.setText(_numberOfMinutes + "");
			} else if (view.getId() == R.id.continue_button) {
				dismiss();
				Intent mainIntent = new Intent(_context, CompleteMovementActivity.class);
				Bundle data = new Bundle();
				data.putBoolean("PickupRequested", _pickupRequested);
				data.putInt("AllocationId", _allocationId);
				data.putInt("MovementId", _movementId);
				// Reading the fields here means a hand-typed count such as "15" replaces the
				// tapped counter, while text that does not parse, such as "", keeps the counter.
				_numberOfItems = (int) parseOrDefault(_totalItems, _numberOfItems);
				_numberOfMinutes = parseOrDefault(_totalWaitTime, _numberOfMinutes);
				data.putInt("NumberOfItems", _numberOfItems);
				data.putLong("WaitTime", _numberOfMinutes);
				mainIntent.putExtras(data);
				_context.startActivity(mainIntent);

			}
		}
	};

	/**
	 * Trims before parsing, so " 7 " gives 7; empty, non-numeric or out-of-range text returns
	 * fallback instead of throwing.
	 */
	private long parseOrDefault(EditText field, long fallback) {
		try {
			return Long.parseLong(field.getText().toString().trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
