/*
 * Shows an Android dialog that either adds a new air waybill (or, on transfer runs, a ULD number)
 * to a run, or works on an existing manifest item. In work mode it edits the item's piece counts,
 * weight, unit codes and customs availability. The constructor picks the mode by whether a
 * manifest item was passed, shows the matching table and wires most buttons to one shared click
 * listener. That listener and the outside-touch handler write the edited values into the one
 * manifest item object, may send a loaded or not-available transcript, and then call
 * UpdateManifestItem. UpdateManifestItem stores the item, may route back to a run screen and posts
 * a database event. The damage and note buttons, and AddNoteToManifestItem, pass the item on to
 * DamageReportActivity through intent extras.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.CommonConstants.AllocationType;
import com.quamevel.constants.CommonConstants.ManifestState;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoywymap.DamageReportActivity;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.WymapRunActivity;
import com.quamevel.envoywymap.WymapTransferRunActivity;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.json.messages.Ancillary;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.util.Date;

/**
 * Each instance serves one allocation and one manifest item. Every handler reads and changes the
 * same _manifestItem, so values set by buttons are already in the object before any save runs.
 */
public class WorkOnAirWaybillDialog extends AlertDialog{
	/**
	 * Used for toasts, the input method service and starting activities. On import runs it is also
	 * cast to WymapRunActivity, so it must be that activity for that run type.
	 */
	private final Context _context;
	private final int _allocationId;
	private final String _remoteJobNumber;
	private final ManifestState _manifestState;
	private final boolean _hidePoolJobs;
	private final AllocationType _type;
	/**
	 * Either the caller's object, changed in place, or a new item made in the constructor.
	 * Handlers write to it directly, so edits land in the caller's object even when
	 * UpdateManifestItem does not save.
	 */
	private final AvanceConsignmentItemMessage _manifestItem; 	
	private final EditText _airWaybillField;
	private final EditText _weightField;
	private final EditText _totalItems;
	private final EditText _availableItems;
	private final EditText _loadedItems;
	/**
	 * Unit number text; add_with_code_button joins it with the cached unit type to make an
	 * ancillary.
	 */
	private final EditText _pmcNumber;
	private final Button _button_loose;
	private final Button _button_oh;
	private final Button _button_md;
	private final Button _button_20ft;
	private final Button _button_ake;
	private final Button _add_with_code_button;
	private final Button _button_available;
	private final Button _button_customs_issue;
	/**
	 * Bound to the view with id button_other_issue, so the other-issue state is highlighted
	 * through this field.
	 */
	private final Button _button_not_available;
	private final Button _button_not_checked_in;
	private final TextView _ancillaryTextView;
	private final Button _button_include;
	private final ImageButton _minusButton;
	private final ImageButton _addButton;
	private Button _button_load_all;
	private Button _button_unload_all;
	/**
	 * Unit type from the last unit-type button pressed. It stays null until one is pressed, and
	 * add_with_code_button attaches whatever value it holds.
	 */
	private Ancillary.AncillaryEnum _cacheAncillaryType;	
	private static final  String _logTag = "WorkOnAirWaybillDialog";
	/**
	 * One counter with two meanings. In add mode it is total pieces, starting at 1; in work mode
	 * it is loaded pieces, starting at NumberOfItemsLoaded. Which plus/minus buttons the
	 * constructor binds decides which field it feeds.
	 */
	private int _items;
	/**
	 * Used only in the constructor to format the weight field.
	 */
	private float _weight;
	/**
	 * True when the constructor received an existing item. It selects the work layout, skips
	 * tracking-number checks on save, and blocks every button except include before the import
	 * lodged state.
	 */
	private boolean _isWorkingOnAirWaybill = false;	
	/**
	 * Field initializers run right after super(context) returns, so the inflater already belongs
	 * to this dialog; the constructor then hands this view to setView.
	 */
	private final View _dialogView = getLayoutInflater().inflate(R.layout.add_air_waybill_dialog, null);
	/**
	 * Means the next save should send a loaded transcript. It is set by add_button and by changed
	 * loaded counts, and only onTouchEvent clears it after sending.
	 */
	private boolean _itemsWereLoaded = false;
	/**
	 * One listener serves every wired button and branches on the view id. Unless a branch returns
	 * early, each click ends in UpdateManifestItem, so edits are saved as they happen, not only on
	 * include.
	 */
	private final View.OnClickListener dialogClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Check if deliverable and valid.
			if (_isWorkingOnAirWaybill && v.getId()!= R.id.button_include &&
					CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) <
					CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED))
			{
				// For an existing item the include button still works before lodging, so counts
				// and weight can be saved; every other button is refused. The order is judged on
				// the numbers getManifestStateEnumValue returns.
				ToastHelper.displayWymapToast(_context, "Air waybills should be lodged before being able to work on them.", Toast.LENGTH_SHORT);
				return;
			}				
			
			// Once an import item is loaded and allocated, every button, include too, only shows
			// this toast and saves nothing.
			if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal()	&&
					_type == CommonConstants.AllocationType.IMPORTRUN)
			{
				ToastHelper.displayWymapToast(_context, "This air waybill is ready for delivery.", Toast.LENGTH_SHORT);
				return;
			}
			
			// add_item_button and minus_item_button exist in the add table only; they change total
			// pieces and copy the count to NumberOfItems at once.
			if (v.getId() == R.id.add_item_button){
				_items++;
				_totalItems.setText(_items + "");
				_manifestItem.NumberOfItems = _items;			
			}else if (v.getId() == R.id.minus_item_button){
				// The count never goes below 0; at 0 a press only rewrites the field.
				if (_items > 0){
					_items--;
				}		
				_totalItems.setText(_items + "");
				_manifestItem.NumberOfItems = _items;
			}else if (v.getId() == R.id.add_button){
				// Loading is capped by the available pieces: with 5 available and 5 counted,
				// another press stays at 5. The count goes to both ActualNumberOfItems and
				// NumberOfItemsLoaded.
				if(_items < _manifestItem.NumberOfItemsAvailable){
					_items++;
				}
				_loadedItems.setText(_items + "");
				_manifestItem.ActualNumberOfItems = _items;
				_manifestItem.NumberOfItemsLoaded = _items;
				// LoadedAt is stamped only on the first move into LOADED, so later presses keep
				// the first loading time.
				if (_manifestItem.ManifestItemCustomsState != AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal()){
					_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal();
					_manifestItem.LoadedAt = new Date();					
				}
				// Any plus press includes the item and flags a loaded transcript for a later save.
				_itemsWereLoaded = true;
				_manifestItem.StateEnum = AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal();							
				_button_include.setSelected(true);
			}else if (v.getId() == R.id.minus_button) {
				if (_items > 0){
					_items--;
				}		
				_loadedItems.setText(_items + "");
				_manifestItem.ActualNumberOfItems = _items;
				_manifestItem.NumberOfItemsLoaded = _items;
			} else if (v.getId() == R.id.load_all_button) {
				// Loads every available piece: 8 available sets the loaded field to 8, then marks
				// the item loaded and included.
				_items = _manifestItem.NumberOfItemsAvailable;
				_loadedItems.setText (_manifestItem.NumberOfItemsAvailable + "");
				_manifestItem.NumberOfItemsLoaded = _items;
				_manifestItem.ActualNumberOfItems = _items;
				UpdateItemToLoaded();
				if (_type == AllocationType.IMPORTRUN)
				{
					// Import runs send the loaded transcript at once and pass the load time to the
					// run activity.
					JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationId, "import-run",
							"loaded", _manifestItem.LoadedAt, _manifestItem.get_AWBTrackingIdentifier());
					((WymapRunActivity)_context).setStartLoadingAt(_manifestItem.LoadedAt);
				}
            }else if (v.getId() == R.id.unload_all_button){
				// Unloading sets both counts to 0 and returns the item to AVAILABLE with no load
				// time; inclusion is left as it was.
				_items = 0;
				_loadedItems.setText (_items + "");
				_manifestItem.ActualNumberOfItems = _items;
				_manifestItem.NumberOfItemsLoaded = _items;
				_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal();
				_manifestItem.LoadedAt = null;
			}	else if (v.getId() == R.id.button_ake){
				// The unit-type buttons only cache the type and move the highlight; nothing is
				// added until add_with_code_button.
				_cacheAncillaryType = Ancillary.AncillaryEnum.AKE;
				UpdateAncillaryButtons(v.getId());
			} else if (v.getId() == R.id.button_loose){
				_cacheAncillaryType = Ancillary.AncillaryEnum.LOOSE;
				UpdateAncillaryButtons(v.getId());
			} else if (v.getId() == R.id.button_20ft){
				_cacheAncillaryType = Ancillary.AncillaryEnum.TWENTYFT;
				UpdateAncillaryButtons(v.getId());
			} else if (v.getId() == R.id.button_oh){
				_cacheAncillaryType = Ancillary.AncillaryEnum.OVERHANG;
				UpdateAncillaryButtons(v.getId());
			} else if (v.getId() == R.id.button_md){
				_cacheAncillaryType = Ancillary.AncillaryEnum.MAINDECK;
				UpdateAncillaryButtons(v.getId());
			} else if (v.getId() == R.id.button_available){
				// Marking available clears the not-available flag but keeps any failure note from
				// an earlier issue.
				_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal();
				_manifestItem.set_markedNotAvailble(false);
				UpdateAirWaybillStatusButtons(v.getId());
			}  else if (v.getId() == R.id.button_customs_issue){
				// Each not-available choice sets its own customs state and flag, highlights its
				// button and sends a not-available transcript stamped with the current time.
				_manifestItem.set_failureNotes("Customs issue");
				_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal();
				_manifestItem.set_markedNotAvailble(true);
				UpdateAirWaybillStatusButtons(v.getId());
                JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationId, "import-run",
                        "not-available", new Date(), _manifestItem.get_AWBTrackingIdentifier());
                // Only the customs-issue path then opens a note, and AddNoteToManifestItem can
                // still refuse on state.
                AddNoteToManifestItem();
			}  else if (v.getId() == R.id.button_other_issue){
				// The other-issue path writes Notes, while the customs and not-checked-in paths
				// use set_failureNotes.
				_manifestItem.Notes = "Not Available";
				_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.OTHERISSUE.ordinal();
				_manifestItem.set_markedNotAvailble(true);
				UpdateAirWaybillStatusButtons(v.getId());					
				JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationId, "import-run",
					"not-available", new Date(), _manifestItem.get_AWBTrackingIdentifier());
			}   else if (v.getId() == R.id.button_not_checked_in){
				_manifestItem.set_failureNotes("Not Checked In");
				_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.NOTCHECKEDIN.ordinal();
				_manifestItem.set_markedNotAvailble(true);
				UpdateAirWaybillStatusButtons(v.getId());
				JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationId, "import-run",
					"not-available", new Date(), _manifestItem.get_AWBTrackingIdentifier());
			}
			else if (v.getId() == R.id.add_with_code_button) {
				// Empty text adds nothing. Otherwise the ancillary gets the cached unit type,
				// PackagingDescription is rebuilt from all ancillaries, the summary view is
				// refreshed and the field is cleared for the next unit.
				if (_pmcNumber.getText().length() != 0) {
					Ancillary ancillary = new Ancillary();
					ancillary.setPmcNumber(_pmcNumber.getText().toString());
					ancillary.set_ancillaryEnum(_cacheAncillaryType);
					_manifestItem.addAncillary(ancillary);
					_manifestItem.PackagingDescription = _manifestItem.getAncillarySummaryString();
					_ancillaryTextView.setText(Html.fromHtml(_manifestItem.getAncillarySummaryHTML()));
					_pmcNumber.setText("");
				}else{
					ToastHelper.displayWymapToast(_context, "No unit number was provided", Toast.LENGTH_SHORT);
				}
			}
			else if (v.getId() == R.id.button_include) {
				// The item is marked included before validation, so a rejected tracking number
				// still leaves StateEnum changed.
				_manifestItem.StateEnum = AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal();
				_button_include.setSelected(true);
				//Before saving, validate entry.
				if (!_isWorkingOnAirWaybill) {
					// New entries drop spaces and dashes, so "12-34 56" becomes "123456". Transfer
					// runs accept any text as a ULD number; other runs must pass IsValidAirWaybill
					// or the dialog stays open.
					String awbTrackingNumber = _airWaybillField.getText().toString();
					awbTrackingNumber = awbTrackingNumber.replace(" ", "");
					awbTrackingNumber = awbTrackingNumber.replace("-", "");
					if (_type == AllocationType.TRANSFERRUN){
						_manifestItem.TrackingIdentifier = awbTrackingNumber;
					}else {
						if (AllocationManifestManager.IsValidAirWaybill(_context, awbTrackingNumber)) {
							_manifestItem.TrackingIdentifier = awbTrackingNumber;
						} else {
							return;
						}
					}
				}
				// Only empty text is skipped. Any other text that is not a number keeps the dialog
				// open with a toast.
				try {
					if (_weightField.getText().length() > 0) {
						_manifestItem.Weight = Float.parseFloat(_weightField.getText().toString());
					}
					if (_totalItems.getText().length() > 0) {
						_manifestItem.NumberOfItems = Integer.parseInt(_totalItems.getText().toString());
						if (!_isWorkingOnAirWaybill) {
							// In add mode the total also becomes the available count, since no
							// available field is shown.
							_manifestItem.NumberOfItemsAvailable = Integer.parseInt(_totalItems.getText().toString());
						}
					}
					if (_availableItems.getText().length() > 0) {
						_manifestItem.NumberOfItemsAvailable = Integer.parseInt(_availableItems.getText().toString());
						// Export runs count every available piece as actually handled.
						if (_type == AllocationType.EXPORTRUN) {
							_manifestItem.ActualNumberOfItems = _manifestItem.NumberOfItemsAvailable;
						}
					}

					if (_loadedItems.getText().length() > 0) {
						int loadedItems = Integer.parseInt(_loadedItems.getText().toString());
						// Loaded pieces are clamped to the available count: 7 typed with 5
						// available stores 5. Only a change from the stored loaded count marks the
						// item loaded and, on import or transfer runs, flags a transcript.
						_manifestItem.ActualNumberOfItems = Math.min(loadedItems, _manifestItem.NumberOfItemsAvailable);
						if (_manifestItem.NumberOfItemsLoaded != _manifestItem.ActualNumberOfItems){
							_manifestItem.NumberOfItemsLoaded = _manifestItem.ActualNumberOfItems;
							UpdateItemToLoaded();

							if (_type == AllocationType.IMPORTRUN || _type == AllocationType.TRANSFERRUN) {
								_itemsWereLoaded = true;
							}
						}
					}
				} catch (NumberFormatException e) {
					// Fields parsed before the bad one are already written to the item; the dialog
					// stays open and nothing is saved.
					ToastHelper.displayWymapToast(_context, "Weight and piece counts must be numbers.", Toast.LENGTH_SHORT);
					return;
				}
				// Transfer runs report the plain tracking identifier, other runs the AWB form;
				// only import runs pass the load time to the run activity.
				if(_itemsWereLoaded){
                    String trackingIdentifier = _type == AllocationType.TRANSFERRUN  ?
                            _manifestItem.get_trackingIdentifier() : _manifestItem.get_AWBTrackingIdentifier();
					JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationId, "import-run",
							"loaded", _manifestItem.LoadedAt, trackingIdentifier);
					if(_type == AllocationType.IMPORTRUN){
						((WymapRunActivity)_context).setStartLoadingAt(_manifestItem.LoadedAt);
					}
				}
				// The dialog closes here, but the save at the end of the listener still runs
				// afterwards.
				WorkOnAirWaybillDialog.this.dismiss();
			}else{
				Log.d(_logTag, "BUTTON CLICK NOT HANDLED");
			}
			// Reached by every branch that did not return, including unhandled ids.
			UpdateManifestItem();
		}

		// Highlights the pressed unit-type button and clears the other four, so only one stays
		// selected.
		private void UpdateAncillaryButtons(int targetViewId) {
			if (targetViewId == _button_loose.getId()){
				_button_loose.setSelected(true);
			}else{
				_button_loose.setSelected(false);
			}
			if (targetViewId == _button_ake.getId()){
				_button_ake.setSelected(true);
			}else{
				_button_ake.setSelected(false);
			}
			if (targetViewId == _button_oh.getId()){
				_button_oh.setSelected(true);
			}else{
				_button_oh.setSelected(false);
			}
			if (targetViewId == _button_md.getId()){
				_button_md.setSelected(true);
			}else{
				_button_md.setSelected(false);
			}
			if (targetViewId == _button_20ft.getId()){
				_button_20ft.setSelected(true);
			}else{
				_button_20ft.setSelected(false);
			}
		}

		// Same single-selection rule for the four availability buttons.
		private void UpdateAirWaybillStatusButtons(int targetViewId) {
			if (targetViewId == _button_available.getId()){
				_button_available.setSelected(true);
			}else{
				_button_available.setSelected(false);
			}
			if (targetViewId == _button_customs_issue.getId()){
				_button_customs_issue.setSelected(true);
			}else{
				_button_customs_issue.setSelected(false);
			}
			if (targetViewId == _button_not_available.getId()){
				_button_not_available.setSelected(true);
			}else{
				_button_not_available.setSelected(false);
			}
			if (targetViewId == _button_not_checked_in.getId()){
				_button_not_checked_in.setSelected(true);
			}else{
				_button_not_checked_in.setSelected(false);
			}				
		}
		
		// Shared by load-all and by a changed loaded count on include; the load time is set only
		// on entering LOADED.
		private void UpdateItemToLoaded(){
			if (_manifestItem.ManifestItemCustomsState != AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal()){
				_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal();
				_manifestItem.LoadedAt = new Date();					
			}
			_manifestItem.StateEnum = AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal();							
			_button_include.setSelected(true);
		}
	};

	/**
	 * Called for touches that no view in the dialog handled. It hides the keyboard, then on
	 * ACTION_DOWN saves the typed values much as include does, but never closes the dialog; the
	 * event always reaches the base dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		final InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_dialogView.getWindowToken(), 0);
		// A loaded-and-allocated import item is never written here.
		if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal()	&&
				_type == CommonConstants.AllocationType.IMPORTRUN)
		{
			ToastHelper.displayWymapToast(_context, "This air waybill is ready for delivery.", Toast.LENGTH_SHORT);
			return super.onTouchEvent(event);
		}

		// Only the down event saves, so one tap gives one save, not one per move or lift.
		if (event.getAction()== MotionEvent.ACTION_DOWN) {
			if (!_isWorkingOnAirWaybill) {
				String awbTrackingNumber = _airWaybillField.getText().toString();
				awbTrackingNumber = awbTrackingNumber.replace(" ", "");
				awbTrackingNumber = awbTrackingNumber.replace("-", "");
				if (_type == AllocationType.TRANSFERRUN) {
					_manifestItem.TrackingIdentifier = awbTrackingNumber;
				} else {
					if (AllocationManifestManager.IsValidAirWaybill(_context, awbTrackingNumber)) {
						_manifestItem.TrackingIdentifier = awbTrackingNumber;
					} else {
						// On an invalid number nothing is written or sent.
						return super.onTouchEvent(event);
					}
				}
			}

			// Text that is not a number writes nothing more and shows a toast.
			try {
				if (_weightField.getText().length()>0){
					_manifestItem.Weight = Float.parseFloat(_weightField.getText().toString());
				}

				// A loaded count of 0 changes nothing here, and unlike include the count is not
				// clamped to the available pieces. A changed count or a first move into LOADED
				// flags a transcript.
				if (_loadedItems.getText().length()>0){
					int loadedItems = Integer.parseInt(_loadedItems.getText().toString());
					if(loadedItems > 0 ){
						if (_manifestItem.NumberOfItemsLoaded != loadedItems){
							_manifestItem.NumberOfItemsLoaded = loadedItems;
							_itemsWereLoaded = true;
						}
						_manifestItem.ActualNumberOfItems = _manifestItem.NumberOfItemsLoaded;
						if (_manifestItem.ManifestItemCustomsState != AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal()){
							_itemsWereLoaded = true;
							_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal();
							_manifestItem.LoadedAt = new Date();
						}
					}
				}
				// Available is read after loaded, and in add mode the total then overwrites it.
				if (_availableItems.getText().length()>0){
					_manifestItem.NumberOfItemsAvailable = Integer.parseInt(_availableItems.getText().toString());
				}
				if (_totalItems.getText().length()>0){
					_manifestItem.NumberOfItems = Integer.parseInt(_totalItems.getText().toString());
					if (!_isWorkingOnAirWaybill){
						_manifestItem.NumberOfItemsAvailable = Integer.parseInt(_totalItems.getText().toString());
					}
				}
			} catch (NumberFormatException e) {
				ToastHelper.displayWymapToast(_context, "Weight and piece counts must be numbers.", Toast.LENGTH_SHORT);
				return super.onTouchEvent(event);
			}
			if(_itemsWereLoaded){
                String trackingIdentifier = _type == AllocationType.TRANSFERRUN  ?
                        _manifestItem.get_trackingIdentifier() : _manifestItem.get_AWBTrackingIdentifier();
				JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationId, "import-run",
						"loaded", _manifestItem.LoadedAt, trackingIdentifier);
				if(_type == AllocationType.IMPORTRUN){
					((WymapRunActivity)_context).setStartLoadingAt(_manifestItem.LoadedAt);
				}
				// Cleared so the next touch does not send the same loaded transcript again.
				_itemsWereLoaded = false;
			}
			UpdateManifestItem();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Saves only when a tracking identifier is set and the weight is above 0; piece counts are not
	 * checked. Export runs that fail this get no toast.
	 */
	private void UpdateManifestItem(){
		if (!DotNetToJavaStringHelper.isNullOrEmpty(_manifestItem.TrackingIdentifier) && _manifestItem.Weight > 0){
			boolean onlyUpdateLocalRecord = false;
			boolean routeToManifestView = false;
			// Export runs before the export lodged state update only the local manifest record;
			// later ones update the air waybill in the allocation.
			if (_type == CommonConstants.AllocationType.EXPORTRUN){
				if (CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) <
					CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.EXPORT_AIRWAYBILLS_LODGED)){
					onlyUpdateLocalRecord = true;
				}
			}else if (_type == AllocationType.IMPORTRUN){
				if (CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) >=
						CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_FINISHED_LOADING)){
					routeToManifestView = true;
				}
			}else if (_type == AllocationType.TRANSFERRUN){
				if (CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) >=
						CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_FINISHED_LOADING)){
					routeToManifestView = true;
				}
			}
            boolean successOnUpdate = false;
			// An item whose AWB identifier is already in the allocation is not stored, and the
			// routing below then does not happen.
			boolean itemExistsInManifest = AllocationControlManager.AWBExistsInAllocation(_allocationId, _manifestItem.get_AWBTrackingIdentifier());
            if(itemExistsInManifest){
                ToastHelper.displayWymapToast(_context, "AWB already exists in the run.", Toast.LENGTH_SHORT);
            }else {
                if (_type == AllocationType.IMPORTRUN || _type == AllocationType.TRANSFERRUN) {
                    AllocationManifestManager.updateManifestItemInManifest(_manifestItem, _type, _allocationId, _context);
                } else if (_type == AllocationType.EXPORTRUN) {
                    if (onlyUpdateLocalRecord) {
                        AllocationManifestManager.updateManifestItemInManifest(_manifestItem, _type, _allocationId, _context);
                    } else {
                        AllocationControlManager.updateAirWaybillInAllocation(_manifestItem, _allocationId);
                    }
                }
                successOnUpdate = true;
            }
			// Routing also moves the allocation back to the matching lodged state, then starts
			// that run activity with the allocation id.
			if (routeToManifestView && successOnUpdate){
				// Route back to manifest view.
				Intent intent;
				if (_type == AllocationType.TRANSFERRUN){
					AllocationControlManager.UpdateStateOfAllocation(ManifestState.TRANSFER_AIRWAYBILLS_LODGED, _allocationId);
					intent = new Intent(_context, WymapTransferRunActivity.class);
				}else {
					AllocationControlManager.UpdateStateOfAllocation(ManifestState.IMPORT_AIRWAYBILLS_LODGED, _allocationId);
					intent = new Intent(_context, WymapRunActivity.class);
				}
				intent.putExtra("AllocationId", _allocationId);
				_context.startActivity(intent);
			}				
			// The database event is posted whether or not the item was stored; it is "exclude"
			// when pool jobs are hidden.
			if (_hidePoolJobs)
			{
				EnvoyApplication.postDatabaseEvent("AllocationManifest", "exclude");
			}
			else
			{
				EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
			}
		}else{
			if (_type == AllocationType.IMPORTRUN){
				ToastHelper.displayWymapToast(_context, "No air waybill has been added. Air waybill, weight and total items are required.",
						Toast.LENGTH_SHORT);
			}else if (_type == AllocationType.TRANSFERRUN){
				ToastHelper.displayWymapToast(_context, "No ULD Number has been added. ULD Number, weight and total items are required.",
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * A non-null manifestItem opens work mode on that object; null makes a new item for add mode.
	 * All views are looked up in the inflated layout.
	 */
	public WorkOnAirWaybillDialog(Context context, int absntLnsNoValue, int allocationId, String remoteJobNumber,
	                              ManifestState manifestState, AllocationType allocationType,
	                              AvanceConsignmentItemMessage manifestItem, boolean hidePoolJobs) {
		super(context);
		setView(_dialogView);
		_context = context;
		_allocationId = allocationId;
		_remoteJobNumber = remoteJobNumber;
		_manifestState = manifestState;
		_hidePoolJobs = hidePoolJobs;
		_type = allocationType;
		if (manifestItem != null){
			_manifestItem = manifestItem;
			// The passed item's ClientId is replaced with the next available one.
			_manifestItem.ClientId = AllocationCollectionManager.fetchNextAvailableClientId();
			_isWorkingOnAirWaybill = true;
		}else {
			_manifestItem = new AvanceConsignmentItemMessage(AllocationCollectionManager.fetchNextAvailableClientId());
		}
		TextView title = (TextView)_dialogView.findViewById(R.id.air_waybill_dialog_title);
		_airWaybillField = (EditText)_dialogView.findViewById(R.id.air_waybill_edit);
		_weightField = (EditText)_dialogView.findViewById(R.id.airwaybill_weight_edit_text);
		_totalItems = (EditText)_dialogView.findViewById(R.id.total_number_pieces_edit_text);
		_availableItems = (EditText)_dialogView.findViewById(R.id.available_items_edit_text);
		_loadedItems = (EditText)_dialogView.findViewById(R.id.loaded_items);
		_pmcNumber = (EditText)_dialogView.findViewById(R.id.uld_number_text);
		_button_loose = (Button)_dialogView.findViewById(R.id.button_loose);
		_button_oh = (Button)_dialogView.findViewById(R.id.button_oh);
		_button_md = (Button)_dialogView.findViewById(R.id.button_md);
		_button_20ft = (Button)_dialogView.findViewById(R.id.button_20ft);
		_button_ake = (Button)_dialogView.findViewById(R.id.button_ake);
		_add_with_code_button = (Button)_dialogView.findViewById(R.id.add_with_code_button);
		_button_available = (Button)_dialogView.findViewById(R.id.button_available);
		_button_customs_issue = (Button)_dialogView.findViewById(R.id.button_customs_issue);
		_button_not_available = (Button)_dialogView.findViewById(R.id.button_other_issue);
		_button_not_checked_in  = (Button)_dialogView.findViewById(R.id.button_not_checked_in);
		_ancillaryTextView = (TextView)_dialogView.findViewById(R.id.ancillary_summary_string);
		_button_include = (Button)_dialogView.findViewById(R.id.button_include);
		// Work mode hides the tracking-number field and the add table, shows the work table and
		// notes row, and binds plus/minus to the loaded counter.
		if (_isWorkingOnAirWaybill){
			_airWaybillField.setVisibility(View.GONE);
			TableLayout viewTable = (TableLayout)_dialogView.findViewById(R.id.work_air_waybill_item_table);
			viewTable.setVisibility(View.VISIBLE);
			_dialogView.findViewById(R.id.workon_air_waybill_vertical_divider).setVisibility(View.VISIBLE);
			_dialogView.findViewById(R.id.air_waybill_seperator).setVisibility(View.GONE);
			TableLayout addTable = (TableLayout)_dialogView.findViewById(R.id.add_air_waybill_item_table);
			addTable.setVisibility(View.GONE);
			_minusButton = (ImageButton)_dialogView.findViewById(R.id.minus_button);
			_addButton = (ImageButton)_dialogView.findViewById(R.id.add_button);
			_button_load_all = (Button)_dialogView.findViewById(R.id.load_all_button);
			_button_unload_all = (Button)_dialogView.findViewById(R.id.unload_all_button);
			LinearLayout notesLayout = (LinearLayout)_dialogView.findViewById(R.id.work_on_air_waybill_notes_layout);
			notesLayout.setVisibility(View.VISIBLE);
			ImageButton reportdamage_button = (ImageButton)_dialogView.findViewById(R.id.add_damage_report_button);
			reportdamage_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A damage report needs the item out of the AVAILABLE run state. The lodged
					// check uses the import lodged state for every run type.
					if(_manifestItem.StateEnum == AvanceConsignmentItemMessage.ManifestItemRunState.AVAILABLE.ordinal()){
						ToastHelper.displayWymapToast(_context, "Air waybills should be included before being adding a damage report.",
								Toast.LENGTH_SHORT);
						return;
					}
					// Check if deliverable and valid.
					if (CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) <
							CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED))
					{
						ToastHelper.displayWymapToast(_context, "Air waybills should be lodged before being able to work on them.", Toast.LENGTH_SHORT);
						return;
					}

					if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal()	&&
							_type == CommonConstants.AllocationType.IMPORTRUN)
					{
						ToastHelper.displayWymapToast(_context, "This air waybill is ready for delivery.", Toast.LENGTH_SHORT);
						return;
					}

					Intent intent = new Intent(_context, DamageReportActivity.class);
					intent.putExtra("TrackingIdentifier", _manifestItem.get_AWBTrackingIdentifier());
					intent.putExtra("AllocationId", _allocationId);
					// True marks a damage report; the note paths send the same extras with false.
					intent.putExtra("IsDamageNote", true);
					intent.putExtra("JobNumber", _remoteJobNumber);
					intent.putExtra("ManifestStateEnum", CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState));
					intent.putExtra("AllocationTypeEnum", CommonConstants.AllocationType.getAllocationTypeEnumValue(_type));
					// Non-numeric loaded text stops the report from opening; otherwise it is sent
					// as UpdateLoadedItems.
					if(_loadedItems.getText().length() > 0){
						try {
							intent.putExtra("UpdateLoadedItems", Integer.parseInt(_loadedItems.getText().toString()));
						} catch (NumberFormatException e) {
							ToastHelper.displayWymapToast(_context, "Weight and piece counts must be numbers.", Toast.LENGTH_SHORT);
							return;
						}
					}
					boolean isImportRun = false;
					boolean isTransferRun = false;
					if(_type == AllocationType.IMPORTRUN){
						isImportRun = true;
					}else if(_type == AllocationType.TRANSFERRUN){
						isTransferRun = true;
					}
					intent.putExtra("IsImportRun", isImportRun);
					intent.putExtra("IsTransferRun", isTransferRun);
					intent.putExtra("PointToPoint", false);
					_context.startActivity(intent);
					// The dialog closes once the report screen is started.
					WorkOnAirWaybillDialog.this.dismiss();
				}
			});
			ImageButton addnote_button = (ImageButton)_dialogView.findViewById(R.id.add_note_button);
			addnote_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Notes need the item INCLUDED, a stricter rule than the damage button's.
					if(_manifestItem.StateEnum != AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()){
						ToastHelper.displayWymapToast(_context, "Air waybills should be included before adding a note.",
								Toast.LENGTH_SHORT);
						return;
					}
					// Check if deliverable and valid.
					if (CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) <
							CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED))
					{
						ToastHelper.displayWymapToast(_context, "Air waybills should be lodged before being able to work on them.", Toast.LENGTH_SHORT);
						return;
					}

					if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal()	&&
							_type == CommonConstants.AllocationType.IMPORTRUN)
					{
						ToastHelper.displayWymapToast(_context, "This air waybill is ready for delivery.", Toast.LENGTH_SHORT);
						return;
					}

					Intent intent = new Intent(_context, DamageReportActivity.class);
					intent.putExtra("TrackingIdentifier", _manifestItem.get_AWBTrackingIdentifier());
					intent.putExtra("AllocationId", _allocationId);
					intent.putExtra("IsDamageNote", false);
					intent.putExtra("JobNumber", _remoteJobNumber);
					intent.putExtra("ManifestStateEnum", CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState));
					intent.putExtra("AllocationTypeEnum", CommonConstants.AllocationType.getAllocationTypeEnumValue(_type));
					if(_loadedItems.getText().length() > 0){
						try {
							intent.putExtra("UpdateLoadedItems", Integer.parseInt(_loadedItems.getText().toString()));
						} catch (NumberFormatException e) {
							ToastHelper.displayWymapToast(_context, "Weight and piece counts must be numbers.", Toast.LENGTH_SHORT);
							return;
						}
					}
					boolean isImportRun = false;
					boolean isTransferRun = false;
					if(_type == AllocationType.IMPORTRUN){
						isImportRun = true;
					}else if(_type == AllocationType.TRANSFERRUN){
						isTransferRun = true;
					}
					intent.putExtra("IsImportRun", isImportRun);
					intent.putExtra("IsTransferRun", isTransferRun);
					intent.putExtra("PointToPoint", false);
					_context.startActivity(intent);
					WorkOnAirWaybillDialog.this.dismiss();
				}
			});
			title.setText(_manifestItem.get_AWBTrackingIdentifier());
			// The counter starts from the stored loaded count, so plus and minus continue from it.
			_items = _manifestItem.NumberOfItemsLoaded;
			// The weight shows as stored, e.g. 12.7 shows as 12.7 and 12.0 as 12, so saving the
			// field text keeps it.
			_weight = (float)_manifestItem.Weight;
			_totalItems.setText(+ _manifestItem.NumberOfItems +"");
			_weightField.setText(_weight == (int)_weight ? (int)_weight + "" : _weight + "");
			_loadedItems.setText(+ _manifestItem.NumberOfItemsLoaded + "");
			_availableItems.setText(+ _manifestItem.NumberOfItemsAvailable + "");
			// One availability button is highlighted; available is the default for any other
			// customs state, LOADED included.
			if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal()) {
				_button_customs_issue.setSelected(true);
			} else if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.NOTCHECKEDIN.ordinal()) {
				_button_not_checked_in.setSelected(true);
			} else if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.OTHERISSUE.ordinal()) {
				_button_not_available.setSelected(true);
			} else {
				_button_available.setSelected(true);
			}
			if (_manifestItem.StateEnum == AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()){
				_button_include.setSelected(true);
			}
			// The summary is set only when ancillaries exist; otherwise the layout's own text
			// stays.
			if (_manifestItem.Ancillaries != null && _manifestItem.Ancillaries.size() > 0){
				_ancillaryTextView.setText(Html.fromHtml(_manifestItem.getAncillarySummaryHTML()));
			}
			// Load-all and unload-all exist only in work mode and are wired only here.
			_button_load_all.setOnClickListener(dialogClickListener);
			_button_unload_all.setOnClickListener(dialogClickListener);
		}else{
			// Add mode binds plus/minus to the total-pieces buttons instead.
			_minusButton = (ImageButton)_dialogView.findViewById(R.id.minus_item_button);
			_addButton = (ImageButton)_dialogView.findViewById(R.id.add_item_button);
			title.setText("Add Air Waybill");
            if (_type == AllocationType.TRANSFERRUN){
				title.setText("Add ULD Number");
				_airWaybillField.setHint("ULD Number");
				_airWaybillField.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			// New entries start at one piece, an empty weight and the AVAILABLE customs state; the
			// unit-type, availability and unit-number rows are hidden.
			_items = 1;
			_totalItems.setText(_items + "");
			_weightField.setText("");
			_manifestItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal();
			_button_available.setSelected(true);
			_availableItems.setVisibility(View.GONE);
			((TextView) _dialogView.findViewById(R.id.pieces_divider)).setVisibility(View.GONE);
			((TextView) _dialogView.findViewById(R.id.pieces_label)).setText("Total Pieces");
			_dialogView.findViewById(R.id.unit_type_layout_divider).setVisibility(View.GONE);
			_dialogView.findViewById(R.id.unit_type_layout).setVisibility(View.GONE);
			_dialogView.findViewById(R.id.availability_layout_divider).setVisibility(View.GONE);
			_dialogView.findViewById(R.id.availability_layout).setVisibility(View.GONE);
			_dialogView.findViewById(R.id.uld_number_layout).setVisibility(View.GONE);
		}
		// Wired after both branches, since each branch has already set the plus/minus buttons.
		_addButton.setOnClickListener(dialogClickListener);
		_minusButton.setOnClickListener(dialogClickListener);
		_button_loose.setOnClickListener(dialogClickListener);
		_button_oh.setOnClickListener(dialogClickListener);
		_button_md.setOnClickListener(dialogClickListener);
		_button_20ft.setOnClickListener(dialogClickListener);
		_button_ake.setOnClickListener(dialogClickListener);
		_button_available.setOnClickListener(dialogClickListener);
		_button_customs_issue.setOnClickListener(dialogClickListener);
		_button_not_available.setOnClickListener(dialogClickListener);
		_button_not_checked_in.setOnClickListener(dialogClickListener);
		_add_with_code_button.setOnClickListener(dialogClickListener);
		_button_include.setOnClickListener(dialogClickListener);
	}

    /**
     * Opens DamageReportActivity for a note. It refuses before the run type's lodged state or once
     * the item is loaded and allocated; export runs pass both checks. Unlike the note button, it
     * leaves the dialog open.
     */
    private void AddNoteToManifestItem(){
        if (_type == AllocationType.IMPORTRUN && CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) <
                CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED))
        {
            ToastHelper.displayWymapToast(_context, "Air waybills should be lodged before being able to work on them.", Toast.LENGTH_SHORT);
            return;
        } else if (_type == AllocationType.TRANSFERRUN && CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) <
                CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED))
        {
            ToastHelper.displayWymapToast(_context, "ULD Numbers should be lodged before being able to work on them.", Toast.LENGTH_SHORT);
            return;
        }
        if (_manifestItem.ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal()){
            if(_type == AllocationType.IMPORTRUN) {
                ToastHelper.displayWymapToast(_context, "This air waybill is ready for delivery.", Toast.LENGTH_SHORT);
                return;
            }else if(_type == AllocationType.TRANSFERRUN){
                ToastHelper.displayWymapToast(_context, "This ULD is ready for delivery.", Toast.LENGTH_SHORT);
                return;
            }
        }

        Intent intent = new Intent(_context, DamageReportActivity.class);
        intent.putExtra("TrackingIdentifier", _manifestItem.get_AWBTrackingIdentifier());
        intent.putExtra("AllocationId", _allocationId);
        intent.putExtra("IsDamageNote", false);
        intent.putExtra("JobNumber", _remoteJobNumber);
        intent.putExtra("ManifestStateEnum", CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState));
        intent.putExtra("AllocationTypeEnum", CommonConstants.AllocationType.getAllocationTypeEnumValue(_type));
        // Non-numeric loaded text stops the note screen from opening.
        if(_loadedItems.getText().length() > 0){
            try {
                intent.putExtra("UpdateLoadedItems", Integer.parseInt(_loadedItems.getText().toString()));
            } catch (NumberFormatException e) {
                ToastHelper.displayWymapToast(_context, "Weight and piece counts must be numbers.", Toast.LENGTH_SHORT);
                return;
            }
        }
        boolean isImportRun = false;
        boolean isTransferRun = false;
        if(_type == AllocationType.IMPORTRUN){
            isImportRun = true;
        }else if(_type == AllocationType.TRANSFERRUN){
            isTransferRun = true;
        }
        intent.putExtra("IsImportRun", isImportRun);
        intent.putExtra("IsTransferRun", isTransferRun);
        intent.putExtra("PointToPoint", false);
        _context.startActivity(intent);
    }
}
