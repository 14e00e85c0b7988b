/*
 * Backs a list of the consignments held by one ConsignmentMovement. Each row shows the
 * consignment's tracking identifier, item count, rounded weight and a damage marker. The
 * movement's consignment list is the shared state: rows read it by position, and the add, remove
 * and damage-report methods change it in place and then call notifyDataSetChanged so the list
 * redraws. Each row has two buttons. One opens DamageReportActivity for the consignment's first
 * item through the hosting WorkOnJobActivity. The other asks for confirmation before removing the
 * consignment by its id.
 */
package com.quamevel.envoy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Consignment;
import com.quamevel.envoy.model.ConsignmentItem;
import com.quamevel.envoy.model.ConsignmentMovement;
import com.quamevel.envoywymap.DamageReportActivity;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.WorkOnJobActivity;

import java.util.Set;

/**
 * Adapter for listing the {@link com.quamevel.envoy.model.Consignment}s for a work item.
 */
public class ConsignmentAdapter extends BaseAdapter implements DatabaseObserver {

	/**
	 * Must be a WorkOnJobActivity when damage report buttons are used, because the damage click
	 * listener casts this context to start the activity for a result.
	 */
	private Context _context = null;
	private ConsignmentMovement _movement = null;

	public ConsignmentAdapter(){}

	public ConsignmentAdapter(Context context, ConsignmentMovement consignmentMovement) {
		_context = context;
		_movement = consignmentMovement;
	}

	/**
	 * A movement whose consignment list is null counts as empty, but getView and the add and
	 * remove paths read the list directly and need it to be non-null.
	 */
	public int getCount() {
		return _movement.getConsignments() != null ? _movement.getConsignments().size() : 0;
	}

	public Object getItem(int position) {
		return _movement.getConsignments() != null ? _movement.getConsignments().get(position) : null;
	}

	public long getItemId(int position) {
		// Uses the consignment's own id rather than its position, and gives 0 when there is no
		// list.
		return _movement.getConsignments() != null ? _movement.getConsignments().get(position).getId() : 0;
	}

	/**
	 * Renders the view for a single {@link com.quamevel.envoy.model.Consignment}.
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = null;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;

		// Inflates a new row on each call; false lets parent supply the layout parameters without
		// attaching the row, since the list adds the row itself.
		rowView = inflater.inflate(R.layout.note3_consignment_list_row, parent, false);

		TextView typeviewer = (TextView) rowView.findViewById(R.id.consignment_reference);
		typeviewer.setText(_movement.getConsignments().get(position).getTrackingIdentifier());

		typeviewer = (TextView) rowView.findViewById(R.id.consignment_details);
		String typeviewText = "";
		// Example: 3 items weighing 12.6 gives "3 items ( 13kg )", because Math.round takes the
		// weight to the nearest whole number.
		typeviewText = _movement.getConsignments().get(position).getTotalItems() + " items ";
		typeviewText += "( " + Math.round(_movement.getConsignments().get(position).getTotalWeight()) + "kg )";
		typeviewer.setText(typeviewText);

		typeviewer = (TextView) rowView.findViewById(R.id.consignment_damage_status);
		if(_movement.getConsignments().get(position).HasDamageReport()) {
			typeviewer.setText("HAS DAMAGE REPORT");
		}
		else {
			typeviewer.setText("");
		}

		ImageButton b = (ImageButton) rowView.findViewById(R.id.add_damage_report_button);
		// A consignment with no items gets no damage listener, so its button does nothing;
		// otherwise the report is tied to the first item's id and the movement's allocation id.
		if(_movement.getConsignments().get(position).getItems().size() > 0)
			b.setOnClickListener(new DamageReportClickListener(_movement.getAllocationId(), _movement.getConsignments().get(position).getItems().get(0).getId()));

		b = (ImageButton) rowView.findViewById(R.id.remove_consignment_button);
		// The listener keeps the consignment id, not the position, so it still finds the right
		// entry after other rows have been removed.
		b.setOnClickListener(new RemoveConsignmentListener(_movement.getConsignments().get(position).getId(), _context));

		return rowView;
	}

	/**
	 * Notifies an item that it has a damage report created/ref'd by a {@link com.quamevel.envoy.model.ConsignmentItem}.
	 * @param consignmentItemId
	 */
	public void AddDamageReportToConsignmentByItemId(int consignmentItemId) {
		// Every item with a matching id is flagged, across all consignments; an id with no match
		// changes nothing but still triggers a redraw.
		for(Consignment consignment : _movement.getConsignments()) {
			for(ConsignmentItem item : consignment.getItems()) {
				if(item.getId() == consignmentItemId)
					item.setHasDamageReport(1);
			}
		}
		notifyDataSetChanged();
	}

	public void AddConsignmentToMovement(Consignment consignment) {
		// Appends to the movement's list, so the new consignment shows as the last row.
		_movement.getConsignments().add(consignment);
		notifyDataSetChanged();
	}

	/**
	 * Database events leave the list untouched; it is redrawn by the add, remove and damage-report
	 * methods that call notifyDataSetChanged.
	 */
	public void onDatabaseEvent(String action, Set<String> values) {
	}

	/**
	 * Click listener for the remove consignment button. Removes a {@link com.quamevel.envoy.model.Consignment}
	 * from the internal list.
	 */
	private class RemoveConsignmentListener implements View.OnClickListener {

		/**
		 * Looked up again when the user confirms, rather than used as an index into the list.
		 */
		private final int _consignmentId;
		private final Context _context;

		private RemoveConsignmentListener(int consignmentId, Context context) {
			_consignmentId = consignmentId;
			_context = context;
		}

		public void onClick(View v) {

			// clicking this button gives a dialog asking for confirmation.

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:

							Consignment targetConsignment = null;

							// fetch the consignment object
							for(Consignment consignment : _movement.getConsignments()) {
								if(consignment.getId() == _consignmentId)
									targetConsignment = consignment;
							}

							// delete it
							if(targetConsignment != null) {
								_movement.getConsignments().remove(targetConsignment);
								notifyDataSetChanged();
							}

							break;

						case DialogInterface.BUTTON_NEGATIVE:
							//No button clicked
							break;
					}
				}
			};

			// The dialog is built on the listener's own context; only the positive button removes
			// anything, and Cancel simply closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setMessage("Confirmation required to delete the consignment?").setPositiveButton("Delete Consignment", dialogClickListener)
					.setNegativeButton("Cancel", dialogClickListener).show();
		}
	}

	/**
	 * Click listener for damage report button. Opens the {@link com.quamevel.envoywymap.DamageReportActivity}
	 * activitiy for creating a damage report against a {@link com.quamevel.envoy.model.Consignment}.
	 */
	private class DamageReportClickListener implements View.OnClickListener {

		private final int _consignmentItemId;
		private final int _allocationId;

		private DamageReportClickListener(int allocationId, int consignmentItemId) {
			_consignmentItemId = consignmentItemId;
			_allocationId = allocationId;
		}

		public void onClick(View v) {
			// Started with request code 0 through WorkOnJobActivity so the result returns to that
			// activity; the two extras carry the item and allocation ids under the keys given
			// below.
			Intent intent = new Intent(_context, DamageReportActivity.class);
			intent.putExtra("ConsignmentItemId", _consignmentItemId);
			intent.putExtra("AllocationId", _allocationId);
			((WorkOnJobActivity) _context).startActivityForResult(intent, 0);
		}
	}
}
