/*
 * Asks which job type to start for a named customer and opens a CTOSelectionDialog for import run,
 * export run or transfer run. Each button opens a new dialog on top without dismissing this one,
 * so closing the CTO dialog returns here.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoywymap.R;

public class JobSelectionDialog extends AlertDialog {

	private final static String _logTag = "JobSelectionDialog";
	private final Context _context;

	public JobSelectionDialog(Context context, String customerName) {
		super(context);
		_context = context;
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.job_selection, null);
		this.setView(view);

		TextView jobSelectionTitle = (TextView) view.findViewById(R.id.job_selection_title);
		// Only the customer name is bold, and any markup inside the name is interpreted by
		// Html.fromHtml as well.
		jobSelectionTitle.setText(Html.fromHtml("Job type for <b>" + customerName + "</b>"));

		Button importRunButton = (Button) view.findViewById(R.id.button_import_run);
		importRunButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap builds a fresh dialog, so repeated taps stack several CTO dialogs.
				new CTOSelectionDialog(_context, CommonConstants.AllocationType.IMPORTRUN).show();
			}
		});

		Button exportRunButton = (Button) view.findViewById(R.id.button_export_run);
		exportRunButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new CTOSelectionDialog(_context, CommonConstants.AllocationType.EXPORTRUN).show();

			}
		});

		Button transferJobButton = (Button) view.findViewById(R.id.button_transfer_job);
		transferJobButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new CTOSelectionDialog(_context, CommonConstants.AllocationType.TRANSFERRUN).show();
			}
		});
	}
}
