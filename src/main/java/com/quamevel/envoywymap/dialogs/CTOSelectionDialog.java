/*
 * Shows a searchable list from CTOAdapter for one allocation type, with the title chosen by that
 * type. The adapter is registered as a database observer and receives search text through
 * MainActivity.TextEditorWatcher, so both typing and database events reach the same adapter behind
 * the list.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.adapter.CTOAdapter;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.R;

class CTOSelectionDialog extends AlertDialog {
	private final TextView _synchronisingMessage;
	private final EditText _searchField;
	private final ProgressBar _spinner;
	private final static String _logTag = "CTOSelectionDialog";

	CTOSelectionDialog(Context context, CommonConstants.AllocationType allocationType) {
		super(context);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.simple_search_dialog, null);
		this.setView(view);

		TextView searchDialogTitle = (TextView) view.findViewById(R.id.search_dialog_title);

		// Types other than these four keep whatever title the layout defines.
		if (allocationType == CommonConstants.AllocationType.IMPORTRUN) {
			searchDialogTitle.setText("Import Run add CTO");
		} else if (allocationType == CommonConstants.AllocationType.EXPORTRUN) {
			searchDialogTitle.setText("Export Run add CTO");
		} else if (allocationType == CommonConstants.AllocationType.TRANSFERRUN) {
			searchDialogTitle.setText("Transfer Run add CTO");
		} else if (allocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED) {
			searchDialogTitle.setText("Hourly");
		}

		_synchronisingMessage = (TextView) view.findViewById(R.id.synchronising_message);
		// The sync message and spinner start hidden, and no code in this dialog shows them again.
		_synchronisingMessage.setVisibility(View.INVISIBLE);

		_spinner = (ProgressBar) view.findViewById(R.id.simple_search_spinner);
		_spinner.setVisibility(View.INVISIBLE);

		CTOAdapter ctoAdapter = new CTOAdapter(context);
		ctoAdapter.addJobType(allocationType);
		// Registration happens on each construction, so every dialog opened adds its own adapter
		// to the observers.
		EnvoyApplication.addDatabaseObserver(ctoAdapter);

		_searchField = (EditText) view.findViewById(R.id.simple_search_edit);
		if (_searchField != null) {
			_searchField.setHint("Search CTO description");
			// No-suggestions combined with the visible-password variation is a common way to stop
			// the keyboard offering completions while the text stays readable.
			_searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			_searchField.addTextChangedListener(new MainActivity.TextEditorWatcher(ctoAdapter));
		}


		ListView speciesList = (ListView) view.findViewById(R.id.simple_search_list);
		speciesList.setAdapter(ctoAdapter);
	}
}
