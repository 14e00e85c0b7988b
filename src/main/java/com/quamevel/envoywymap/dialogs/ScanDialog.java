/*
 * Waits for barcode text in a field and finishes either when that text contains four consecutive
 * spaces or when continue is tapped. On the space match it closes and shows the whole text, spaces
 * included, in a short toast.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevel.envoywymap.R;

class ScanDialog extends AlertDialog {
	private final static String _logTag = "SCAN_DIALOG";
	private final Context _context;
	private final EditText _barcode;
	private final Button _continueButton;

	public ScanDialog(Context context) {
		super(context);

		_context = context;
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.scan_barcode_dialog, null);
		_barcode = (EditText) view.findViewById(R.id.barcode_edit_text);

		_barcode.addTextChangedListener(new TextWatcher(){
			// A run of four spaces anywhere in the text triggers the auto-close below; shorter
			// runs never do.
			private final CharSequence scannedPattern = "    ";
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count){}

		    @Override
		    public void afterTextChanged(Editable s){
		        // Checked after every edit, so it fires as soon as the fourth space arrives, e.g.
		        // on "123    " but not on "1 2 3".
		        if (s.toString().contains(scannedPattern)){
		        	dismiss();
		        	Toast.makeText(_context, "barcode "+s.toString(), Toast.LENGTH_SHORT).show();
		        }
		    }
		});

		_continueButton = (Button) view.findViewById(R.id.continue_button);
		_continueButton.setOnClickListener(dialogClickListener);
		this.setView(view);
	}

	private final View.OnClickListener dialogClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			// Closes with no toast, unlike the auto-close path above.
			if(view.getId() == R.id.continue_button){
				dismiss();
				_barcode.getText().toString();
			}
		}
	};

}
