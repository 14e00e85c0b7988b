/*
 * Builds a dialog that adds one consignment to the allocation currently selected in the app. The
 * consignment has a tracking id, an item count, a weight and a destination that may come from OCR
 * text. Each constructor creates its own copy of the same click listener and then calls setupView.
 * setupView inflates the layout, wires the buttons, and seeds the fields from the static
 * NewMovement plus any tracking id or OCR text passed in. Pressing include validates the fields,
 * completes NewMovement, fills its destination from GoferConstants.BestMatchAddress when it is an
 * OCR waypoint, and hands it to AllocationCollectionManager to be added and saved. Dismissing the
 * dialog runs onStop, which clears NewMovement so the next dialog starts empty.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.GoferConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.cropper.CameraPreviewActivity;
import com.quamevel.envoywymap.cropper.CropperActivity;
import com.quamevel.envoywymap.util.MovementsHelper;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.utilities.DotNetToJavaStringHelper;
import com.quamevel.utilities.ScanningHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the framework AlertDialog but supplies its own content view through setView in
 * setupView, so each button action goes through dialogClickListener rather than builder buttons.
 * The four constructors differ only in what they pass to setupView and whether they set
 * _calledByMainActivity. Each one holds a separate copy of an identical listener, including its
 * private helpers, so a change to the include logic has to be repeated in all four.
 */
class AddOCRAWBDialog
        extends AlertDialog {
    private ImageButton _includeButton;
    private ImageButton _minusButton;
    private ImageButton _addButton;
    private ImageButton _ocrButton;
    private ImageButton _ocrReferenceButton;
    private Context _context;
    /**
     * Static, so one movement is shared by every instance of this dialog and outlives any single
     * dialog until onStop clears it. setupView creates it when it is null and reads its
     * destination description and tracking id back into the fields. The include handler then
     * completes it. Any open dialog sees changes another instance makes to it.
     */
    private static AvanceMovementMessage NewMovement;
    /**
     * Starts false in every constructor. Only the two constructors that take a
     * calledByMainActivity argument overwrite it, and they do so after the listener is created.
     * The listener reads the field at click time, so it sees the overwritten value. It decides the
     * MAIN_ACTIVITY and DISPLAY_OCR extras sent to the cropper.
     */
    private boolean _calledByMainActivity;
    private EditText _weightField;
    private EditText _totalItems;
    private EditText _consignmentIdentifier;
    /**
     * Created fresh in setupView for each dialog, so count and weight never carry over between
     * dialogs even though NewMovement does. The plus, minus and include handlers write into it.
     * Include then either appends it to NewMovement or copies its count into TotalItems.
     */
    private AvanceConsignmentItemMessage _consignmentItem;
    private TextView _ocrAddressResult;
    /**
     * Counter behind the plus and minus buttons, starting at 1 and never taken below 1. Include
     * re-reads the count from the text field, so a value typed by hand wins over this counter.
     */
    private int _items;
    private int _weight;
    private Button _qrBarcodeButton;
    private static final String _logTag = "ADD OCR CONNOTE";
    /**
     * Every constructor assigns null here. onStart passes it to registerReceiver for the barcode
     * action, and onStop unregisters it only when it is non-null.
     */
    private final BroadcastReceiver _receiver;
    /**
     * Single handler for every wired button, dispatching on the clicked view id. As an anonymous
     * inner class it reaches the dialog's fields through AddOCRAWBDialog.this. Its helpers
     * fetchStateAbbreviation and ProcessNewMovement are private to the listener, not to the
     * dialog.
     */
    private final View.OnClickListener dialogClickListener;

    /**
     * Plain entry point: no tracking id or OCR text is seeded, and _calledByMainActivity stays
     * false, so the cropper is told this was not the main activity.
     */
    public AddOCRAWBDialog(Context context, int ID) {
        super(context);
        // _items must already be 1 when setupView writes it into the count field.
        this._items = 1;
        this._calledByMainActivity = false;
        this._receiver = null;
        this.dialogClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Plus has no upper limit and pushes the new value both to the text field and to
                // _consignmentItem, so the item tracks the count even before include. Example: 3
                // becomes 4 in both places.
                if (v.getId() == R.id.add_item_button) {
                    AddOCRAWBDialog.this._items++;
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.minus_item_button) {
                    // Floor of one. With _items at 1 a press leaves it at 1, but the field and
                    // item are still rewritten with 1, which also replaces any other text typed
                    // into the count field.
                    if (AddOCRAWBDialog.this._items > 1) {
                        AddOCRAWBDialog.this._items--;
                    }
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.add_ocr_reference_button) {
                    // The choice is made on each click. While CropperActivity.mImage is null the
                    // button opens the camera preview; once it holds an image the same button
                    // opens the cropper on that image instead.
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        // The reference button sends SEARCH_FIELD 2 and the address button sends
                        // 1. Keep the two values distinct between the buttons.
                        intent.putExtra("SEARCH_FIELD", 2);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        // The net effect is DISPLAY_OCR equal to _calledByMainActivity. The
                        // address button below sends no DISPLAY_OCR extra at all.
                        if (AddOCRAWBDialog.this._calledByMainActivity) {
                            intent.putExtra("DISPLAY_OCR", true);
                        } else {
                            intent.putExtra("DISPLAY_OCR", false);
                        }
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.add_ocr_address_button) {
                    // Same camera-or-cropper choice as the reference button, with SEARCH_FIELD 1
                    // and ITEM false.
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.include_button) {
                    // Weight is optional: an empty field leaves the item's weight unchanged.
                    // Float.parseFloat accepts text such as 2.5 or 1e3. Text such as 2,5 throws,
                    // the toast appears, and the press stops before the count or movement is
                    // touched.
                    if (AddOCRAWBDialog.this._weightField.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Weight " + AddOCRAWBDialog.this._weightField.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_weight(Float.parseFloat(AddOCRAWBDialog.this._weightField.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Weight is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    // The count is parsed again from the field, so a typed value overrides _items.
                    // Example: field 12 gives 12. Field 1.5 fails Integer.parseInt, shows the
                    // toast and returns, but the weight already set on the item stays.
                    if (AddOCRAWBDialog.this._totalItems.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Total items " + AddOCRAWBDialog.this._totalItems.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(Integer.parseInt(AddOCRAWBDialog.this._totalItems.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Number of items is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                        // The actual count is set equal to the declared count by reading back
                        // NumberOfItems, which was just written, so both hold the same number.
                        AddOCRAWBDialog.this._consignmentItem.set_actualNumberOfItems(AddOCRAWBDialog.this._consignmentItem.NumberOfItems);
                    }
                    // Fetched before the tracking id length check, so fetchNextAvailableClientId
                    // is called on every press that gets past the count, including one whose id is
                    // then rejected.
                    int clientId = AllocationCollectionManager.fetchNextAvailableClientId();
                    String trackingId = "";
                    if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 0) {
                        // Tracking ids are capped at 25 characters: 25 passes, 26 shows the toast
                        // and stops. An empty field gives an empty string, not null.
                        if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 25) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Tracking Id is too long! Max Characters = 25.", Toast.LENGTH_SHORT);
                            return;
                        }
                        trackingId = AddOCRAWBDialog.this._consignmentIdentifier.getText().toString();
                    }
                    // The same client id goes on both the item and the movement, linking the two.
                    AddOCRAWBDialog.this._consignmentItem.set_clientId(clientId);
                    AddOCRAWBDialog.NewMovement.ClientId = clientId;
                    AddOCRAWBDialog.NewMovement.TrackingIdentifier = trackingId;
                    // The source is replaced by a fresh special waypoint on every press. The
                    // destination below is filled only when missing, so an OCR destination placed
                    // by setupView survives.
                    AddOCRAWBDialog.NewMovement.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint == null) {
                        AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    }
                    AddOCRAWBDialog.NewMovement.State = CommonConstants.MovementState.ALLOCATED;
                    // The flag chooses how items are recorded. Either a plain total goes on the
                    // movement, or _consignmentItem is appended to ConsignmentItems, which is
                    // created on first use. In the total mode setupView never fills the count
                    // field, so the total is whatever the item already held unless the user typed
                    // one.
                    if (GoferConstants.WORK_WITH_ITEM_IDENTIFIERS) {
                        AddOCRAWBDialog.NewMovement.TotalItems = AddOCRAWBDialog.this._consignmentItem.NumberOfItems;
                    } else {
                        if (AddOCRAWBDialog.NewMovement.ConsignmentItems == null) {
                            AddOCRAWBDialog.NewMovement.ConsignmentItems = new ArrayList<>();
                        }
                        AddOCRAWBDialog.NewMovement.ConsignmentItems.add(AddOCRAWBDialog.this._consignmentItem);
                    }
                    WymapAllocation allocation = null;
                    AvanceAllocationMessage allocationMessage = null;
                    int consignmentId = 0;
                    int serverId = 0;
                    // An id of 0 counts as nothing selected. A lookup returning null, or an
                    // allocation whose getData is null, ends in the same message below.
                    if (WymapConstants.CurrentlySelectedAllocationId != 0) {
                        allocation = AllocationCollectionManager.fetchGoferAllocationById(WymapConstants.CurrentlySelectedAllocationId);
                        if (allocation != null) {
                            allocationMessage = (AvanceAllocationMessage)allocation.getData();
                        }
                    }
                    // This return comes after NewMovement has already been changed above,
                    // including any item appended to ConsignmentItems. Those changes stay on the
                    // shared movement for the next press.
                    if (allocationMessage == null) {
                        AddOCRAWBDialog.this.showDialog("No allocation selected", "Please select an allocation first.");
                        return;
                    }
                    // For work-as-directed allocations the server id and next ordinal come from
                    // the first work message and its movement list. Other allocations take the
                    // ordinal from their own movement list and the consignment id from its last
                    // entry. With an empty list neither branch sets Ordinal, so NewMovement keeps
                    // whatever value it already had.
                    if (WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED) {
                        if (allocationMessage.AvanceWorkMessages.size() > 0) {
                            serverId = allocationMessage.AvanceWorkMessages.get(0).ServerId;
                            AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages);
                        }
                    } else if (allocationMessage.AvanceMovementMessages != null && allocationMessage.AvanceMovementMessages.size() > 0) {
                        // Last entry by list position, not by ordinal: with three movements this
                        // reads index 2.
                        AvanceMovementMessage lastMovement = allocationMessage.AvanceMovementMessages.get(allocationMessage.AvanceMovementMessages.size() - 1);
                        consignmentId = lastMovement.ConsignmentId;
                        AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceMovementMessages);
                    }
                    AddOCRAWBDialog.NewMovement.UseStartingAddressAsStartWaypoint = true;
                    // A destination tagged OCR WAYPOINT gets address handling and ScannedOn. Any
                    // other destination goes to ProcessNewMovement unchanged. With a best-match
                    // address the existing waypoint object gains locality fields; without one it
                    // is swapped for a special waypoint that carries only the description.
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint.SpecialWaypointTag.equals("OCR WAYPOINT")) {
                        if (GoferConstants.BestMatchAddress != null) {
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLongitude(GoferConstants.BestMatchAddress.getLongitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLatitude(GoferConstants.BestMatchAddress.getLatitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityName = GoferConstants.BestMatchAddress.getLocality();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityPostalCode = GoferConstants.BestMatchAddress.getPostalCode();
                            // String concatenation writes a null part as the text null. So a
                            // missing street number with street Main St gives the address line
                            // "null Main St".
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.AddressLines = GoferConstants.BestMatchAddress.getSubThoroughfare() + " " + GoferConstants.BestMatchAddress.getThoroughfare();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvince = GoferConstants.BestMatchAddress.getAdminArea();
                            // The abbreviation is derived from the postal code, not from
                            // getAdminArea, so the two state fields are computed independently.
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvinceAbbreviation = this.fetchStateAbbreviation(GoferConstants.BestMatchAddress.getPostalCode());
                            // These assignments run after the set_locality setter calls above, so
                            // for LocalityLatitude and LocalityLongitude these values are the
                            // final ones. A coordinate the address does not report becomes 0.0.
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLatitude = GoferConstants.BestMatchAddress.hasLatitude() ? GoferConstants.BestMatchAddress.getLatitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLongitude = GoferConstants.BestMatchAddress.hasLongitude() ? GoferConstants.BestMatchAddress.getLongitude() : Double.parseDouble("0.0");
                            // Cuts Description down to the text in front of the street number, or
                            // sets it to null; see LocateDescriptionString.
                            AddOCRAWBDialog.this.LocateDescriptionString(AddOCRAWBDialog.NewMovement.DestinationWaypoint);
                        } else {
                            // The old description is read before the waypoint is replaced a few
                            // lines below, so it can be copied onto the new one.
                            String descriptionNote = AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description;
                            if (DotNetToJavaStringHelper.isNullOrEmpty(descriptionNote)) {
                                descriptionNote = "address not known";
                            } else if (descriptionNote.length() > 200) {
                                // Long text keeps its first 199 characters, and a 26-character
                                // marker is appended. A 300-character description becomes 225
                                // characters, while one of exactly 200 is kept as is.
                                descriptionNote = descriptionNote.substring(0, 199) + "...OCR max 200 description";
                            }
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description = descriptionNote;
                            Log.i("ADD OCR CONNOTE", "onClick: BestMatch was null so using a special waypoint with the OCR description");
                        }
                        // Set only on the OCR path, after either destination branch has run.
                        AddOCRAWBDialog.NewMovement.ScannedOn = true;
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    } else {
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    }
                } else if (v.getId() == R.id.scan_qr_barcode) {
                    // Timer runs the task on its own background thread after 500 ms, and the task
                    // builds a ZXing scan intent in QR mode with an empty prompt. The catch only
                    // sees exceptions from creating or scheduling the timer, not from the task
                    // itself.
                    try {
                        new Timer().schedule(new TimerTask(){

                            @Override
                            public void run() {
                                Intent scanCode = new Intent("com.google.zxing.client.android.SCAN");
                                scanCode.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                scanCode.putExtra("PROMPT_MESSAGE", "");
                                scanCode.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                            }
                        }, 500L);
                    }
                    catch (Exception e) {
                        AddOCRAWBDialog.this.showDialog("Unable to start scanner", e.getMessage());
                    }
                }
            }

            // Maps the leading character of a postal code to a state abbreviation. Null or empty
            // gives "", for example "4000" gives "QLD", and "0800" gives "NT".
            private String fetchStateAbbreviation(String postCode) {
                if (DotNetToJavaStringHelper.isNullOrEmpty(postCode)) {
                    return "";
                }
                String state = "NSW";
                // Prefixes 1 and 2 skip the chain and keep the NSW default. Any prefix the chain
                // does not match, such as a letter, also stays NSW.
                if (!(postCode.startsWith("1") || postCode.startsWith("2"))) {
                    // The two-character tests must come before the bare 0 test, otherwise 0800
                    // would return ACT.
                    if (postCode.startsWith("08") || postCode.startsWith("09")) {
                        state = "NT";
                    } else if (postCode.startsWith("0")) {
                        state = "ACT";
                    } else if (postCode.startsWith("3")) {
                        state = "VIC";
                    } else if (postCode.startsWith("4")) {
                        state = "QLD";
                    } else if (postCode.startsWith("5")) {
                        state = "SA";
                    } else if (postCode.startsWith("6")) {
                        state = "WA";
                    } else if (postCode.startsWith("7")) {
                        state = "TAS";
                    } else if (postCode.startsWith("8")) {
                        state = "NT";
                    } else if (postCode.startsWith("9")) {
                        state = "QLD";
                    }
                }
                return state;
            }

            // Adds the completed movement to the allocation message, marks the result and the
            // global selected state as allocated, saves it, releases the cropper bitmap and closes
            // the dialog. It is reached only after an allocation was found, so allocation and
            // allocationMessage are non-null here.
            private void ProcessNewMovement(int newConsignmentId, AvanceMovementMessage newMovement, AvanceAllocationMessage allocationMessage, WymapAllocation allocation, int startingConsignmentId, int startingServerId) {
                // The returned message, not the argument, is the one marked allocated and saved.
                AvanceAllocationMessage answer2 = AllocationCollectionManager.AddNewMovementMessageToAllocation(newMovement, allocationMessage);
                answer2.State = CommonConstants.AllocationState.ALLOCATED;
                WymapConstants.CurrentlySelectedAllocationState = CommonConstants.AllocationState.ALLOCATED;
                AllocationCollectionManager.SaveAllocationMessageToDatabase(allocation, answer2);
                // showDialog's OK button also calls releaseBitmap, so the cropper bitmap is let go
                // both after a save and after an error message.
                CropperActivity.releaseBitmap();
                if (AddOCRAWBDialog.this._calledByMainActivity) {
                }
                // dismiss triggers onStop, which clears the static NewMovement, so the next dialog
                // opens with a new empty movement.
                AddOCRAWBDialog.this.dismiss();
            }
        };
        // Both seeds are null, so the fields are filled only from whatever NewMovement already
        // holds.
        this.setupView(context, null, null);
    }

    /**
     * Like the first constructor, but seeds a tracking id. setupView writes it into both
     * NewMovement and the identifier field, replacing any id left on the shared movement.
     */
    public AddOCRAWBDialog(Context context, int ID, String trackingId) {
        super(context);
        this._items = 1;
        this._calledByMainActivity = false;
        this._receiver = null;
        this.dialogClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Same handler as in the first constructor; keep the copies in step when editing.
                if (v.getId() == R.id.add_item_button) {
                    AddOCRAWBDialog.this._items++;
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.minus_item_button) {
                    if (AddOCRAWBDialog.this._items > 1) {
                        AddOCRAWBDialog.this._items--;
                    }
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.add_ocr_reference_button) {
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        if (AddOCRAWBDialog.this._calledByMainActivity) {
                            intent.putExtra("DISPLAY_OCR", true);
                        } else {
                            intent.putExtra("DISPLAY_OCR", false);
                        }
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.add_ocr_address_button) {
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.include_button) {
                    // Validation order is weight, then count, then tracking id. The first failure
                    // ends the press, so later fields are not checked.
                    if (AddOCRAWBDialog.this._weightField.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Weight " + AddOCRAWBDialog.this._weightField.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_weight(Float.parseFloat(AddOCRAWBDialog.this._weightField.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Weight is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    if (AddOCRAWBDialog.this._totalItems.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Total items " + AddOCRAWBDialog.this._totalItems.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(Integer.parseInt(AddOCRAWBDialog.this._totalItems.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Number of items is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                        AddOCRAWBDialog.this._consignmentItem.set_actualNumberOfItems(AddOCRAWBDialog.this._consignmentItem.NumberOfItems);
                    }
                    int clientId = AllocationCollectionManager.fetchNextAvailableClientId();
                    String trackingId = "";
                    if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 0) {
                        if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 25) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Tracking Id is too long! Max Characters = 25.", Toast.LENGTH_SHORT);
                            return;
                        }
                        trackingId = AddOCRAWBDialog.this._consignmentIdentifier.getText().toString();
                    }
                    AddOCRAWBDialog.this._consignmentItem.set_clientId(clientId);
                    AddOCRAWBDialog.NewMovement.ClientId = clientId;
                    AddOCRAWBDialog.NewMovement.TrackingIdentifier = trackingId;
                    AddOCRAWBDialog.NewMovement.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    // A null destination here means setupView got no OCR text and the shared
                    // movement held no destination.
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint == null) {
                        AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    }
                    AddOCRAWBDialog.NewMovement.State = CommonConstants.MovementState.ALLOCATED;
                    if (GoferConstants.WORK_WITH_ITEM_IDENTIFIERS) {
                        AddOCRAWBDialog.NewMovement.TotalItems = AddOCRAWBDialog.this._consignmentItem.NumberOfItems;
                    } else {
                        if (AddOCRAWBDialog.NewMovement.ConsignmentItems == null) {
                            AddOCRAWBDialog.NewMovement.ConsignmentItems = new ArrayList<>();
                        }
                        AddOCRAWBDialog.NewMovement.ConsignmentItems.add(AddOCRAWBDialog.this._consignmentItem);
                    }
                    WymapAllocation allocation = null;
                    AvanceAllocationMessage allocationMessage = null;
                    int consignmentId = 0;
                    int serverId = 0;
                    if (WymapConstants.CurrentlySelectedAllocationId != 0) {
                        allocation = AllocationCollectionManager.fetchGoferAllocationById(WymapConstants.CurrentlySelectedAllocationId);
                        if (allocation != null) {
                            allocationMessage = (AvanceAllocationMessage)allocation.getData();
                        }
                    }
                    if (allocationMessage == null) {
                        AddOCRAWBDialog.this.showDialog("No allocation selected", "Please select an allocation first.");
                        return;
                    }
                    if (WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED) {
                        if (allocationMessage.AvanceWorkMessages.size() > 0) {
                            serverId = allocationMessage.AvanceWorkMessages.get(0).ServerId;
                            AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages);
                        }
                    } else if (allocationMessage.AvanceMovementMessages != null && allocationMessage.AvanceMovementMessages.size() > 0) {
                        AvanceMovementMessage lastMovement = allocationMessage.AvanceMovementMessages.get(allocationMessage.AvanceMovementMessages.size() - 1);
                        consignmentId = lastMovement.ConsignmentId;
                        AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceMovementMessages);
                    }
                    AddOCRAWBDialog.NewMovement.UseStartingAddressAsStartWaypoint = true;
                    // equals is called on SpecialWaypointTag, so every destination reaching this
                    // point is expected to carry a non-null tag.
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint.SpecialWaypointTag.equals("OCR WAYPOINT")) {
                        if (GoferConstants.BestMatchAddress != null) {
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLongitude(GoferConstants.BestMatchAddress.getLongitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLatitude(GoferConstants.BestMatchAddress.getLatitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityName = GoferConstants.BestMatchAddress.getLocality();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityPostalCode = GoferConstants.BestMatchAddress.getPostalCode();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.AddressLines = GoferConstants.BestMatchAddress.getSubThoroughfare() + " " + GoferConstants.BestMatchAddress.getThoroughfare();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvince = GoferConstants.BestMatchAddress.getAdminArea();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvinceAbbreviation = this.fetchStateAbbreviation(GoferConstants.BestMatchAddress.getPostalCode());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLatitude = GoferConstants.BestMatchAddress.hasLatitude() ? GoferConstants.BestMatchAddress.getLatitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLongitude = GoferConstants.BestMatchAddress.hasLongitude() ? GoferConstants.BestMatchAddress.getLongitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.this.LocateDescriptionString(AddOCRAWBDialog.NewMovement.DestinationWaypoint);
                        } else {
                            String descriptionNote = AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description;
                            if (DotNetToJavaStringHelper.isNullOrEmpty(descriptionNote)) {
                                // A missing description becomes the fixed note address not known,
                                // so the replacement waypoint always carries some text.
                                descriptionNote = "address not known";
                            } else if (descriptionNote.length() > 200) {
                                descriptionNote = descriptionNote.substring(0, 199) + "...OCR max 200 description";
                            }
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description = descriptionNote;
                            Log.i("ADD OCR CONNOTE", "onClick: BestMatch was null so using a special waypoint with the OCR description");
                        }
                        AddOCRAWBDialog.NewMovement.ScannedOn = true;
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    } else {
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    }
                } else if (v.getId() == R.id.scan_qr_barcode) {
                    try {
                        new Timer().schedule(new TimerTask(){

                            @Override
                            public void run() {
                                Intent scanCode = new Intent("com.google.zxing.client.android.SCAN");
                                scanCode.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                scanCode.putExtra("PROMPT_MESSAGE", "");
                                scanCode.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                            }
                        }, 500L);
                    }
                    catch (Exception e) {
                        AddOCRAWBDialog.this.showDialog("Unable to start scanner", e.getMessage());
                    }
                }
            }

            // Same prefix mapping as the first listener. Edge examples: 0200 gives ACT, 0900 gives
            // NT, 9726 gives QLD, and X100 keeps NSW.
            private String fetchStateAbbreviation(String postCode) {
                if (DotNetToJavaStringHelper.isNullOrEmpty(postCode)) {
                    return "";
                }
                String state = "NSW";
                if (!(postCode.startsWith("1") || postCode.startsWith("2"))) {
                    if (postCode.startsWith("08") || postCode.startsWith("09")) {
                        state = "NT";
                    } else if (postCode.startsWith("0")) {
                        state = "ACT";
                    } else if (postCode.startsWith("3")) {
                        state = "VIC";
                    } else if (postCode.startsWith("4")) {
                        state = "QLD";
                    } else if (postCode.startsWith("5")) {
                        state = "SA";
                    } else if (postCode.startsWith("6")) {
                        state = "WA";
                    } else if (postCode.startsWith("7")) {
                        state = "TAS";
                    } else if (postCode.startsWith("8")) {
                        state = "NT";
                    } else if (postCode.startsWith("9")) {
                        state = "QLD";
                    }
                }
                return state;
            }

            // Same save-and-close sequence as in the first constructor's listener.
            private void ProcessNewMovement(int newConsignmentId, AvanceMovementMessage newMovement, AvanceAllocationMessage allocationMessage, WymapAllocation allocation, int startingConsignmentId, int startingServerId) {
                AvanceAllocationMessage answer2 = AllocationCollectionManager.AddNewMovementMessageToAllocation(newMovement, allocationMessage);
                answer2.State = CommonConstants.AllocationState.ALLOCATED;
                WymapConstants.CurrentlySelectedAllocationState = CommonConstants.AllocationState.ALLOCATED;
                AllocationCollectionManager.SaveAllocationMessageToDatabase(allocation, answer2);
                CropperActivity.releaseBitmap();
                if (AddOCRAWBDialog.this._calledByMainActivity) {
                }
                AddOCRAWBDialog.this.dismiss();
            }
        };
        // Only the tracking id is seeded; the OCR address stays as NewMovement holds it.
        this.setupView(context, trackingId, null);
    }

    /**
     * Records the caller flag before setupView runs, so it is already in place when the first
     * click arrives.
     */
    public AddOCRAWBDialog(Context context, String value, int option, boolean calledByMainActivity) {
        super(context);
        this._items = 1;
        this._calledByMainActivity = false;
        this._receiver = null;
        this.dialogClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.add_item_button) {
                    AddOCRAWBDialog.this._items++;
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.minus_item_button) {
                    if (AddOCRAWBDialog.this._items > 1) {
                        AddOCRAWBDialog.this._items--;
                    }
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.add_ocr_reference_button) {
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        if (AddOCRAWBDialog.this._calledByMainActivity) {
                            intent.putExtra("DISPLAY_OCR", true);
                        } else {
                            intent.putExtra("DISPLAY_OCR", false);
                        }
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.add_ocr_address_button) {
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.include_button) {
                    // An empty weight field is skipped, not treated as zero.
                    if (AddOCRAWBDialog.this._weightField.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Weight " + AddOCRAWBDialog.this._weightField.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_weight(Float.parseFloat(AddOCRAWBDialog.this._weightField.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Weight is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    if (AddOCRAWBDialog.this._totalItems.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Total items " + AddOCRAWBDialog.this._totalItems.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(Integer.parseInt(AddOCRAWBDialog.this._totalItems.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Number of items is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                        AddOCRAWBDialog.this._consignmentItem.set_actualNumberOfItems(AddOCRAWBDialog.this._consignmentItem.NumberOfItems);
                    }
                    int clientId = AllocationCollectionManager.fetchNextAvailableClientId();
                    // The movement's id is taken from the field at press time. Any id seeded by
                    // setupView or setText is kept only if it is still in the field, and an empty
                    // field saves an empty string.
                    String trackingId = "";
                    if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 0) {
                        if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 25) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Tracking Id is too long! Max Characters = 25.", Toast.LENGTH_SHORT);
                            return;
                        }
                        trackingId = AddOCRAWBDialog.this._consignmentIdentifier.getText().toString();
                    }
                    AddOCRAWBDialog.this._consignmentItem.set_clientId(clientId);
                    AddOCRAWBDialog.NewMovement.ClientId = clientId;
                    AddOCRAWBDialog.NewMovement.TrackingIdentifier = trackingId;
                    AddOCRAWBDialog.NewMovement.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint == null) {
                        AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    }
                    AddOCRAWBDialog.NewMovement.State = CommonConstants.MovementState.ALLOCATED;
                    if (GoferConstants.WORK_WITH_ITEM_IDENTIFIERS) {
                        AddOCRAWBDialog.NewMovement.TotalItems = AddOCRAWBDialog.this._consignmentItem.NumberOfItems;
                    } else {
                        if (AddOCRAWBDialog.NewMovement.ConsignmentItems == null) {
                            AddOCRAWBDialog.NewMovement.ConsignmentItems = new ArrayList<>();
                        }
                        AddOCRAWBDialog.NewMovement.ConsignmentItems.add(AddOCRAWBDialog.this._consignmentItem);
                    }
                    WymapAllocation allocation = null;
                    AvanceAllocationMessage allocationMessage = null;
                    int consignmentId = 0;
                    int serverId = 0;
                    if (WymapConstants.CurrentlySelectedAllocationId != 0) {
                        allocation = AllocationCollectionManager.fetchGoferAllocationById(WymapConstants.CurrentlySelectedAllocationId);
                        if (allocation != null) {
                            allocationMessage = (AvanceAllocationMessage)allocation.getData();
                        }
                    }
                    if (allocationMessage == null) {
                        AddOCRAWBDialog.this.showDialog("No allocation selected", "Please select an allocation first.");
                        return;
                    }
                    if (WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED) {
                        // Only index 0 is consulted. With two work messages where the first has
                        // ServerId 7, serverId becomes 7 and the ordinal comes from that first
                        // message's movements.
                        if (allocationMessage.AvanceWorkMessages.size() > 0) {
                            serverId = allocationMessage.AvanceWorkMessages.get(0).ServerId;
                            AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages);
                        }
                    } else if (allocationMessage.AvanceMovementMessages != null && allocationMessage.AvanceMovementMessages.size() > 0) {
                        AvanceMovementMessage lastMovement = allocationMessage.AvanceMovementMessages.get(allocationMessage.AvanceMovementMessages.size() - 1);
                        consignmentId = lastMovement.ConsignmentId;
                        AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceMovementMessages);
                    }
                    AddOCRAWBDialog.NewMovement.UseStartingAddressAsStartWaypoint = true;
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint.SpecialWaypointTag.equals("OCR WAYPOINT")) {
                        if (GoferConstants.BestMatchAddress != null) {
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLongitude(GoferConstants.BestMatchAddress.getLongitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLatitude(GoferConstants.BestMatchAddress.getLatitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityName = GoferConstants.BestMatchAddress.getLocality();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityPostalCode = GoferConstants.BestMatchAddress.getPostalCode();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.AddressLines = GoferConstants.BestMatchAddress.getSubThoroughfare() + " " + GoferConstants.BestMatchAddress.getThoroughfare();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvince = GoferConstants.BestMatchAddress.getAdminArea();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvinceAbbreviation = this.fetchStateAbbreviation(GoferConstants.BestMatchAddress.getPostalCode());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLatitude = GoferConstants.BestMatchAddress.hasLatitude() ? GoferConstants.BestMatchAddress.getLatitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLongitude = GoferConstants.BestMatchAddress.hasLongitude() ? GoferConstants.BestMatchAddress.getLongitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.this.LocateDescriptionString(AddOCRAWBDialog.NewMovement.DestinationWaypoint);
                        } else {
                            String descriptionNote = AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description;
                            if (DotNetToJavaStringHelper.isNullOrEmpty(descriptionNote)) {
                                descriptionNote = "address not known";
                            } else if (descriptionNote.length() > 200) {
                                // substring(0, 199) keeps indices 0 to 198, so the kept part is
                                // 199 characters.
                                descriptionNote = descriptionNote.substring(0, 199) + "...OCR max 200 description";
                            }
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description = descriptionNote;
                            Log.i("ADD OCR CONNOTE", "onClick: BestMatch was null so using a special waypoint with the OCR description");
                        }
                        AddOCRAWBDialog.NewMovement.ScannedOn = true;
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    } else {
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    }
                } else if (v.getId() == R.id.scan_qr_barcode) {
                    try {
                        new Timer().schedule(new TimerTask(){

                            @Override
                            public void run() {
                                Intent scanCode = new Intent("com.google.zxing.client.android.SCAN");
                                scanCode.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                scanCode.putExtra("PROMPT_MESSAGE", "");
                                scanCode.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                            }
                        }, 500L);
                    }
                    catch (Exception e) {
                        AddOCRAWBDialog.this.showDialog("Unable to start scanner", e.getMessage());
                    }
                }
            }

            // Matching is by prefix only, so 2 and 2999 both give NSW, and so does an empty prefix
            // match such as a leading space.
            private String fetchStateAbbreviation(String postCode) {
                if (DotNetToJavaStringHelper.isNullOrEmpty(postCode)) {
                    return "";
                }
                String state = "NSW";
                if (!(postCode.startsWith("1") || postCode.startsWith("2"))) {
                    if (postCode.startsWith("08") || postCode.startsWith("09")) {
                        state = "NT";
                    } else if (postCode.startsWith("0")) {
                        state = "ACT";
                    } else if (postCode.startsWith("3")) {
                        state = "VIC";
                    } else if (postCode.startsWith("4")) {
                        state = "QLD";
                    } else if (postCode.startsWith("5")) {
                        state = "SA";
                    } else if (postCode.startsWith("6")) {
                        state = "WA";
                    } else if (postCode.startsWith("7")) {
                        state = "TAS";
                    } else if (postCode.startsWith("8")) {
                        state = "NT";
                    } else if (postCode.startsWith("9")) {
                        state = "QLD";
                    }
                }
                return state;
            }

            private void ProcessNewMovement(int newConsignmentId, AvanceMovementMessage newMovement, AvanceAllocationMessage allocationMessage, WymapAllocation allocation, int startingConsignmentId, int startingServerId) {
                AvanceAllocationMessage answer2 = AllocationCollectionManager.AddNewMovementMessageToAllocation(newMovement, allocationMessage);
                answer2.State = CommonConstants.AllocationState.ALLOCATED;
                WymapConstants.CurrentlySelectedAllocationState = CommonConstants.AllocationState.ALLOCATED;
                AllocationCollectionManager.SaveAllocationMessageToDatabase(allocation, answer2);
                CropperActivity.releaseBitmap();
                if (AddOCRAWBDialog.this._calledByMainActivity) {
                }
                AddOCRAWBDialog.this.dismiss();
            }
        };
        // Set after the listener exists but before setupView; the listener reads the field when
        // clicked.
        this._calledByMainActivity = calledByMainActivity;
        // option 2 carries a tracking id, any other option an OCR address
        String optional = null;
        String consignment = null;
        if (option == 2) {
            optional = value;
        } else {
            consignment = value;
        }
        // Only one of the two seeds is non-null, so a single call cannot set both a tracking id
        // and an OCR address.
        this.setupView(context, optional, consignment);
    }

    /**
     * No seeds, only the caller flag; the fields show what NewMovement already holds.
     */
    public AddOCRAWBDialog(Context context, boolean calledByMainActivity) {
        super(context);
        this._items = 1;
        this._calledByMainActivity = false;
        this._receiver = null;
        this.dialogClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.add_item_button) {
                    AddOCRAWBDialog.this._items++;
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.minus_item_button) {
                    if (AddOCRAWBDialog.this._items > 1) {
                        AddOCRAWBDialog.this._items--;
                    }
                    AddOCRAWBDialog.this._totalItems.setText("" + AddOCRAWBDialog.this._items);
                    AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(AddOCRAWBDialog.this._items);
                } else if (v.getId() == R.id.add_ocr_reference_button) {
                    // Decided at click time, so an image captured after the dialog opened switches
                    // this button to the cropper.
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 2);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        if (AddOCRAWBDialog.this._calledByMainActivity) {
                            intent.putExtra("DISPLAY_OCR", true);
                        } else {
                            intent.putExtra("DISPLAY_OCR", false);
                        }
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.add_ocr_address_button) {
                    if (CropperActivity.mImage == null) {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CameraPreviewActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddOCRAWBDialog.this._context, CropperActivity.class);
                        intent.putExtra("SEARCH_FIELD", 1);
                        intent.putExtra("MAIN_ACTIVITY", AddOCRAWBDialog.this._calledByMainActivity);
                        intent.putExtra("ITEM", false);
                        AddOCRAWBDialog.this._context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.include_button) {
                    if (AddOCRAWBDialog.this._weightField.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Weight " + AddOCRAWBDialog.this._weightField.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_weight(Float.parseFloat(AddOCRAWBDialog.this._weightField.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Weight is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    if (AddOCRAWBDialog.this._totalItems.getText().length() > 0) {
                        Log.i("ADD OCR CONNOTE", "Total items " + AddOCRAWBDialog.this._totalItems.getText().toString());
                        try {
                            AddOCRAWBDialog.this._consignmentItem.set_numberOfItems(Integer.parseInt(AddOCRAWBDialog.this._totalItems.getText().toString()));
                        }
                        catch (NumberFormatException e) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Number of items is not a valid number.", Toast.LENGTH_SHORT);
                            return;
                        }
                        AddOCRAWBDialog.this._consignmentItem.set_actualNumberOfItems(AddOCRAWBDialog.this._consignmentItem.NumberOfItems);
                    }
                    int clientId = AllocationCollectionManager.fetchNextAvailableClientId();
                    String trackingId = "";
                    if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 0) {
                        if (AddOCRAWBDialog.this._consignmentIdentifier.getText().length() > 25) {
                            ToastHelper.displayWymapToast(AddOCRAWBDialog.this._context, "Tracking Id is too long! Max Characters = 25.", Toast.LENGTH_SHORT);
                            return;
                        }
                        trackingId = AddOCRAWBDialog.this._consignmentIdentifier.getText().toString();
                    }
                    AddOCRAWBDialog.this._consignmentItem.set_clientId(clientId);
                    AddOCRAWBDialog.NewMovement.ClientId = clientId;
                    AddOCRAWBDialog.NewMovement.TrackingIdentifier = trackingId;
                    AddOCRAWBDialog.NewMovement.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint == null) {
                        AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                    }
                    AddOCRAWBDialog.NewMovement.State = CommonConstants.MovementState.ALLOCATED;
                    if (GoferConstants.WORK_WITH_ITEM_IDENTIFIERS) {
                        AddOCRAWBDialog.NewMovement.TotalItems = AddOCRAWBDialog.this._consignmentItem.NumberOfItems;
                    } else {
                        if (AddOCRAWBDialog.NewMovement.ConsignmentItems == null) {
                            AddOCRAWBDialog.NewMovement.ConsignmentItems = new ArrayList<>();
                        }
                        AddOCRAWBDialog.NewMovement.ConsignmentItems.add(AddOCRAWBDialog.this._consignmentItem);
                    }
                    WymapAllocation allocation = null;
                    AvanceAllocationMessage allocationMessage = null;
                    int consignmentId = 0;
                    int serverId = 0;
                    if (WymapConstants.CurrentlySelectedAllocationId != 0) {
                        allocation = AllocationCollectionManager.fetchGoferAllocationById(WymapConstants.CurrentlySelectedAllocationId);
                        if (allocation != null) {
                            allocationMessage = (AvanceAllocationMessage)allocation.getData();
                        }
                    }
                    // showDialog opens a separate alert on top. This dialog is not dismissed, so
                    // include can be pressed again once an allocation is selected.
                    if (allocationMessage == null) {
                        AddOCRAWBDialog.this.showDialog("No allocation selected", "Please select an allocation first.");
                        return;
                    }
                    if (WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED) {
                        if (allocationMessage.AvanceWorkMessages.size() > 0) {
                            serverId = allocationMessage.AvanceWorkMessages.get(0).ServerId;
                            AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages);
                        }
                    } else if (allocationMessage.AvanceMovementMessages != null && allocationMessage.AvanceMovementMessages.size() > 0) {
                        AvanceMovementMessage lastMovement = allocationMessage.AvanceMovementMessages.get(allocationMessage.AvanceMovementMessages.size() - 1);
                        consignmentId = lastMovement.ConsignmentId;
                        AddOCRAWBDialog.NewMovement.Ordinal = MovementsHelper.FetchNextOrdinal(allocationMessage.AvanceMovementMessages);
                    }
                    AddOCRAWBDialog.NewMovement.UseStartingAddressAsStartWaypoint = true;
                    if (AddOCRAWBDialog.NewMovement.DestinationWaypoint.SpecialWaypointTag.equals("OCR WAYPOINT")) {
                        if (GoferConstants.BestMatchAddress != null) {
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLongitude(GoferConstants.BestMatchAddress.getLongitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.set_localityLatitude(GoferConstants.BestMatchAddress.getLatitude());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityName = GoferConstants.BestMatchAddress.getLocality();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityPostalCode = GoferConstants.BestMatchAddress.getPostalCode();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.AddressLines = GoferConstants.BestMatchAddress.getSubThoroughfare() + " " + GoferConstants.BestMatchAddress.getThoroughfare();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvince = GoferConstants.BestMatchAddress.getAdminArea();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityStateOrProvinceAbbreviation = this.fetchStateAbbreviation(GoferConstants.BestMatchAddress.getPostalCode());
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLatitude = GoferConstants.BestMatchAddress.hasLatitude() ? GoferConstants.BestMatchAddress.getLatitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.LocalityLongitude = GoferConstants.BestMatchAddress.hasLongitude() ? GoferConstants.BestMatchAddress.getLongitude() : Double.parseDouble("0.0");
                            AddOCRAWBDialog.this.LocateDescriptionString(AddOCRAWBDialog.NewMovement.DestinationWaypoint);
                        } else {
                            String descriptionNote = AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description;
                            if (DotNetToJavaStringHelper.isNullOrEmpty(descriptionNote)) {
                                descriptionNote = "address not known";
                            } else if (descriptionNote.length() > 200) {
                                descriptionNote = descriptionNote.substring(0, 199) + "...OCR max 200 description";
                            }
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
                            AddOCRAWBDialog.NewMovement.DestinationWaypoint.Description = descriptionNote;
                            Log.i("ADD OCR CONNOTE", "onClick: BestMatch was null so using a special waypoint with the OCR description");
                        }
                        AddOCRAWBDialog.NewMovement.ScannedOn = true;
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    } else {
                        this.ProcessNewMovement(clientId, AddOCRAWBDialog.NewMovement, allocationMessage, allocation, consignmentId, serverId);
                    }
                } else if (v.getId() == R.id.scan_qr_barcode) {
                    try {
                        new Timer().schedule(new TimerTask(){

                            @Override
                            public void run() {
                                Intent scanCode = new Intent("com.google.zxing.client.android.SCAN");
                                scanCode.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                scanCode.putExtra("PROMPT_MESSAGE", "");
                                scanCode.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                            }
                        }, 500L);
                    }
                    catch (Exception e) {
                        AddOCRAWBDialog.this.showDialog("Unable to start scanner", e.getMessage());
                    }
                }
            }

            // Returns the empty string only for null or empty input; every other input yields one
            // of the abbreviations.
            private String fetchStateAbbreviation(String postCode) {
                if (DotNetToJavaStringHelper.isNullOrEmpty(postCode)) {
                    return "";
                }
                String state = "NSW";
                if (!(postCode.startsWith("1") || postCode.startsWith("2"))) {
                    if (postCode.startsWith("08") || postCode.startsWith("09")) {
                        state = "NT";
                    } else if (postCode.startsWith("0")) {
                        state = "ACT";
                    } else if (postCode.startsWith("3")) {
                        state = "VIC";
                    } else if (postCode.startsWith("4")) {
                        state = "QLD";
                    } else if (postCode.startsWith("5")) {
                        state = "SA";
                    } else if (postCode.startsWith("6")) {
                        state = "WA";
                    } else if (postCode.startsWith("7")) {
                        state = "TAS";
                    } else if (postCode.startsWith("8")) {
                        state = "NT";
                    } else if (postCode.startsWith("9")) {
                        state = "QLD";
                    }
                }
                return state;
            }

            private void ProcessNewMovement(int newConsignmentId, AvanceMovementMessage newMovement, AvanceAllocationMessage allocationMessage, WymapAllocation allocation, int startingConsignmentId, int startingServerId) {
                AvanceAllocationMessage answer2 = AllocationCollectionManager.AddNewMovementMessageToAllocation(newMovement, allocationMessage);
                answer2.State = CommonConstants.AllocationState.ALLOCATED;
                WymapConstants.CurrentlySelectedAllocationState = CommonConstants.AllocationState.ALLOCATED;
                AllocationCollectionManager.SaveAllocationMessageToDatabase(allocation, answer2);
                CropperActivity.releaseBitmap();
                if (AddOCRAWBDialog.this._calledByMainActivity) {
                }
                AddOCRAWBDialog.this.dismiss();
            }
        };
        // Overwrites the false set above before setupView builds the view.
        this._calledByMainActivity = calledByMainActivity;
        this.setupView(context, null, null);
    }

    /**
     * Inflates the layout, finds the views, wires the listener and then seeds the fields. Values
     * already on the static NewMovement are shown first. A non-empty ocrAddress or trackingID then
     * replaces both the shown text and the movement's value. Example: NewMovement holds id A1 and
     * trackingID is B2, so the field and the movement both end with B2.
     */
    private void setupView(Context context, String trackingID, String ocrAddress) {
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // Inflated without a parent and attached later through setView, so it becomes the dialog's
        // custom content.
        View view = layoutInflater.inflate(R.layout.add_ocr_consignment, null);
        // _context must be set before any click, since the listener and showDialog both use it.
        this._context = context;
        this._totalItems = (EditText)view.findViewById(R.id.total_number_pieces_edit_text);
        this._weightField = (EditText)view.findViewById(R.id.consignment_weight_edit_text);
        this._consignmentIdentifier = (EditText)view.findViewById(R.id.consignment_identifier_edit);
        this._includeButton = (ImageButton)view.findViewById(R.id.include_button);
        this._ocrReferenceButton = (ImageButton)view.findViewById(R.id.add_ocr_reference_button);
        this._ocrButton = (ImageButton)view.findViewById(R.id.add_ocr_address_button);
        this._minusButton = (ImageButton)view.findViewById(R.id.minus_item_button);
        this._addButton = (ImageButton)view.findViewById(R.id.add_item_button);
        this._ocrAddressResult = (TextView)view.findViewById(R.id.ocr_address_view_result);
        // In item-identifier mode the count and weight row takes no space. Its plus and minus
        // buttons are left without a listener.
        if (GoferConstants.WORK_WITH_ITEM_IDENTIFIERS) {
            LinearLayout itemsLayout = (LinearLayout)view.findViewById(R.id.weight_plus_item_layout);
            itemsLayout.setVisibility(View.GONE);
        } else {
            this._totalItems.setText("" + this._items);
            this._addButton.setOnClickListener(this.dialogClickListener);
            this._minusButton.setOnClickListener(this.dialogClickListener);
        }
        // Include and both OCR buttons are wired in either item mode.
        this._includeButton.setOnClickListener(this.dialogClickListener);
        this._ocrButton.setOnClickListener(this.dialogClickListener);
        this._ocrReferenceButton.setOnClickListener(this.dialogClickListener);
        // Created only when absent, so a movement left on the static field by an earlier dialog
        // that has not stopped is reused as is.
        if (NewMovement == null) {
            NewMovement = new AvanceMovementMessage();
        }
        // Shows the stored description, which may be null, before any new OCR text replaces it
        // below.
        if (NewMovement.DestinationWaypoint != null) {
            this._ocrAddressResult.setText(NewMovement.DestinationWaypoint.Description);
        }
        if (!DotNetToJavaStringHelper.isNullOrEmpty(NewMovement.TrackingIdentifier)) {
            this._consignmentIdentifier.setText(NewMovement.TrackingIdentifier);
        }
        // Non-empty OCR text replaces any previous destination with a waypoint built by
        // fetchOCRWaypoint from that text.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(ocrAddress)) {
            NewMovement.DestinationWaypoint = AvanceWaypointTransferMessage.fetchOCRWaypoint(ocrAddress);
            this._ocrAddressResult.setText(ocrAddress);
        }
        // Null or empty trackingID leaves both the movement and the field as they were.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(trackingID)) {
            NewMovement.TrackingIdentifier = trackingID;
            this._consignmentIdentifier.setText(trackingID);
        }
        // The plus and minus handlers write into this item as soon as they are pressed; the weight
        // reaches it only on include.
        this._consignmentItem = new AvanceConsignmentItemMessage();
        // setView has to run before the dialog is shown for the custom layout to appear.
        this.setView(view);
    }

    /**
     * Keeps only the part of the waypoint description in front of the best match's street number.
     * Example: Description Rear dock, 12 Main St with street number 12 gives indexOf 11. The
     * substring is then trimmed to Rear dock, and passed through
     * ScanningHelper.removeTrailingCommas. In every other case Description is set to null.
     */
    private void LocateDescriptionString(AvanceWaypointTransferMessage avanceWaypoint) {
        String streetNumber = GoferConstants.BestMatchAddress.getSubThoroughfare();
        // Requires GoferConstants.BestMatchAddress to be non-null, and Description to be non-null
        // whenever a street number exists. A null street number becomes -1, which falls into the
        // null branch.
        int length = streetNumber == null ? -1 : avanceWaypoint.Description.indexOf(streetNumber);
        // Index 0 also counts as no match: a description that starts with the street number has
        // nothing in front of it.
        if (length > 0) {
            String description = avanceWaypoint.Description.substring(0, length).trim();
            description = ScanningHelper.removeTrailingCommas(description);
            Log.i("LocateDescriptionString", "LocateDescriptionString: Description " + description);
            avanceWaypoint.Description = description;
        } else {
            // With Description null, the waypoint carries only the locality fields the caller set.
            Log.i("LocateDescriptionString", "LocateDescriptionString: Description NULL");
            avanceWaypoint.Description = null;
        }
    }

    /**
     * Removes word together with one adjacent space: first every occurrence followed by a space,
     * then every occurrence preceded by one. Example: Unit 5 Level 2 with word Level gives Unit 5
     * 2. word is passed to replaceAll as a regular expression, so a dot or bracket acts as pattern
     * syntax. A word with no space beside it, such as the whole string Level, is left in place.
     */
    public static String removeWord(String string, String word) {
        if (string.contains(word)) {
            string = string.replaceAll(word + " ", "");
            string = string.replaceAll(" " + word, "");
        }
        return string;
    }

    /**
     * Replaces the text of the tracking id field. The value reaches NewMovement only when include
     * is pressed, and it is subject to the 25-character check there.
     */
    public void setText(String theText) {
        if (this._consignmentIdentifier != null) {
            this._consignmentIdentifier.setText(theText);
        }
    }

    /**
     * Shows a separate alert with a single OK button, built on _context rather than on this
     * dialog.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this._context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the message alert is dismissed; the consignment dialog underneath stays
                // open.
                CropperActivity.releaseBitmap();
                dialog.dismiss();
            }
        });
        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Registers _receiver for the com.envoy.BARCODE action each time the dialog starts, using
     * _context, which setupView has already set.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.envoy.BARCODE");
        if (this._context != null) {
            this._context.registerReceiver(this._receiver, filter);
        }
    }

    /**
     * Runs when the dialog is dismissed, after a save or a cancel. It clears the shared movement
     * first and then unregisters the receiver if one exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Dropping the static reference means an entry abandoned without pressing include is not
        // carried into the next dialog. A saved movement has already been handed to the allocation
        // by this point.
        if (NewMovement != null) {
            NewMovement = null;
        }
        if (this._context != null && this._receiver != null) {
            try {
                this._context.unregisterReceiver(this._receiver);
            }
            catch (IllegalArgumentException e) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the error is shown as a toast instead of propagating.
                ToastHelper.displayWymapToastError(this._context, "An error occurred in the add awb dialog", Toast.LENGTH_SHORT);
            }
        }
    }

}
