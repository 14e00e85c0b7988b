/*
 * Opens an "Employees" search dialog backed by EmployeeAdapter, registered for database events and
 * fed search text through MainActivity.TextEditorWatcher. Unlike the customer and CTO dialogs, it
 * shows the spinner from the start and leaves the sync message at the layout's own visibility.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevel.envoy.adapter.EmployeeAdapter;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.R;

public class EmployeeSelectionDialog extends AlertDialog {

	private final TextView _synchronisingMessage;
	private final ProgressBar _spinner;
	private final static String _logTag = "EmployeeSelectionDialog";

	public EmployeeSelectionDialog(Context context) {
		super(context);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.simple_search_dialog, null);
		this.setView(view);

		TextView searchDialogTitle = (TextView) view.findViewById(R.id.search_dialog_title);
		searchDialogTitle.setText("Employees");

		_synchronisingMessage = (TextView) view.findViewById(R.id.synchronising_message);

		_spinner =(ProgressBar) view.findViewById(R.id.simple_search_spinner);
		// Made visible at start; no code in this dialog hides it again.
		_spinner.setVisibility(View.VISIBLE);

		EmployeeAdapter employeeAdapter = new EmployeeAdapter(context);
		EnvoyApplication.addDatabaseObserver(employeeAdapter);

		EditText searchField = (EditText) view.findViewById(R.id.simple_search_edit);
		if(searchField != null){
			searchField.addTextChangedListener(new MainActivity.TextEditorWatcher(employeeAdapter));
		}

		ListView employeeList = (ListView)view.findViewById(R.id.simple_search_list);
		employeeList.setAdapter(employeeAdapter);
	}
}
