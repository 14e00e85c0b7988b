/*
 * Opens a "Customer" search dialog backed by CustomerDialogAdapter, which is registered for
 * database events and receives typed text through MainActivity.TextEditorWatcher. The sync message
 * and spinner are hidden at start, and no code here makes them visible.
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

import com.quamevel.envoy.adapter.CustomerDialogAdapter;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.R;

public class CustomerDialog extends AlertDialog {

	private final TextView _synchronisingMessage;
	private final ProgressBar _spinner;

	public CustomerDialog(Context context) {
		super(context);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.simple_search_dialog, null);
		this.setView(view);

		TextView searchDialogTitle = (TextView) view.findViewById(R.id.search_dialog_title);
		searchDialogTitle.setText("Customer");

		_synchronisingMessage = (TextView) view.findViewById(R.id.synchronising_message);
		_synchronisingMessage.setVisibility(View.INVISIBLE);

		_spinner = (ProgressBar) view.findViewById(R.id.simple_search_spinner);
		_spinner.setVisibility(View.INVISIBLE);

		CustomerDialogAdapter customerDialogAdapter = new CustomerDialogAdapter(context);
		EnvoyApplication.addDatabaseObserver(customerDialogAdapter);

		// The watcher is attached only if the layout has a search field; without it the list still
		// shows but nothing here feeds the adapter search text.
		EditText searchField = (EditText) view.findViewById(R.id.simple_search_edit);
		if (searchField != null) {
			searchField.addTextChangedListener(new MainActivity.TextEditorWatcher(customerDialogAdapter));
		}


		ListView customerList = (ListView) view.findViewById(R.id.simple_search_list);
		customerList.setAdapter(customerDialogAdapter);
	}
}
