/*
 * Shows a dialog where the user types notes and fills in option views supplied by
 * TransferAnnotator add-ins, then hands both back to the hosting CompleteMovementActivity.
 * onCreateView asks each add-in for a view inside the options layout, skips add-ins hidden for the
 * current pickup or delivery state, and keeps each view that was created in a map keyed by its
 * annotator. While the dialog is resumed, barcode broadcasts go to every mapped annotator on the
 * UI thread. The Next button checks each annotator, gathers their key/value annotations into a
 * list and dismisses the dialog. The context set through setContext is what the add-in views
 * receive and what the Next handler casts to the activity.
 */
package com.quamevel.envoywymap.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quamevel.envoy.avance.TransferAnnotator;
import com.quamevel.envoywymap.AddinManager;
import com.quamevel.envoywymap.CompleteMovementActivity;
import com.quamevel.envoywymap.R;
import com.quamevel.json.messages.AvanceAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AvanceNameAndNotesFragment extends DialogFragment {

    private static final String _logTag = "AVANCE NOTES FRAGMENT";

    private Context _context;
    private EditText _nameTextField;
    private EditText _notesTextField;
    private Button _scanButton;
    private Button _nextButton;
    private ScanButtonClickListener _listener;
    private long _allocationTransferId;
    private boolean _finished;

    private boolean _isPickup = false;
    private boolean _isDelivery = false;

    /**
     * Holds only annotators whose onCreateView returned a view, so an add-in that was skipped or
     * produced no view takes no part in validation, barcode handling or annotation collection.
     * HashMap iteration order is unspecified, so the order in which annotators are checked and
     * annotations are produced is unspecified too.
     */
    private final HashMap<TransferAnnotator, View> _annotationViews = new HashMap<>();

    private final BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the scanned text from the DataWedge string extra and passes it to every
            // annotator as it is, null included if the broadcast lacks that extra.
            final String barcode = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
            // Posting to the UI thread makes sure handleBarcode, which gets its own view along
            // with the barcode, touches views only on that thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(TransferAnnotator annotator: _annotationViews.keySet()) {
                        annotator.handleBarcode(_annotationViews.get(annotator), barcode);
                    }

                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so barcodes reach the annotators only while
        // the dialog is in the foreground.
        IntentFilter filter = new IntentFilter("com.envoy.BARCODE");
        getActivity().registerReceiver(_receiver, filter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(_receiver);
        super.onPause();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.avance_name_and_notes_fragment, container, false);
        _allocationTransferId = 1;

        String activityState = getArguments().getString("activity_state");

        // With no activity_state argument both flags stay false, so no add-in is hidden and no
        // when-no-notes rule applies. getArguments() itself must not be null.
        if (activityState != null){
            _isPickup = activityState.equals("consignment-pickup");
            _isDelivery = activityState.equals("consignment-delivery");
        }

        // requestFeature must run before the dialog window gets its content, which is why the
        // title is removed here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        _scanButton = (Button) view.findViewById(R.id.scan_button);
        _listener = new ScanButtonClickListener(getActivity());
        _scanButton.setOnClickListener(_listener);
        _nextButton = (Button) view.findViewById(R.id.next_button);
        _nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failing annotator. The notes and annotations go to
                // the activity, and the dialog closes, only when every annotator passes.
                if (FragmentRequirementsMeet()) {
                    CompleteMovementActivity activity = (CompleteMovementActivity) _context;
                    activity.UpdateNameAndNotesFields(
                        _notesTextField.getText().toString(), FetchAnnotationsList());

                    dismiss();
                }
            }
        });

        _notesTextField = (EditText)view.findViewById(R.id.notes);

        HashMap<String, String> annotations = new HashMap<>();

        View optionsLayout = view.findViewById(R.id.options_layout);


        for (TransferAnnotator annotator : AddinManager.getAddins(TransferAnnotator.class))
        {
            // Example: with activity_state consignment-delivery, an add-in whose
            // get_hideOnDelivery() is true gets no view and never enters the map.
            if ((annotator.get_hideOnDelivery() && _isDelivery) || (annotator.get_hideOnPickup() && _isPickup))
                continue;

            View annotationView = annotator.onCreateView(_context, inflater, (ViewGroup) optionsLayout);

            if (annotationView != null)
            {
                _annotationViews.put(annotator, annotationView);
                annotator.fetchAnnotations(annotationView, annotations);
            }
        }

        EditText requestFocusText = (EditText)view.findViewById(R.id.notes);
        requestFocusText.requestFocus();

        return view;

    }

    @Override
    public void onStop() {
        if (!_finished)
            storeFields();
        super.onStop();
    }

    public void setContext(CompleteMovementActivity context) { _context = context; }

    /**
     * Returns false at the first annotator that onNext rejects, or whose view is empty while the
     * notes are blank and whose mandatory setting for the current state is when-no-notes.
     * Annotators after that one are not asked.
     */
    private boolean FragmentRequirementsMeet() {
        for  (TransferAnnotator annotator :  _annotationViews.keySet())
        {
            View annotationView = _annotationViews.get(annotator);

            boolean noNotes = _notesTextField.getText().toString().trim().length() == 0;

            boolean startOk = annotator.onNext(_context, annotationView, getArguments());
            boolean isEmpty = annotator.get_isEmpty(annotationView);

            if (!startOk)
            {
                return false;
            }
            else if (noNotes && ((_isPickup && annotator.get_mandatoryOnPickupOn().equals("when-no-notes") && isEmpty )||
                                (_isDelivery && annotator.get_mandatoryOnDeliveryOn().equals("when-no-notes") && isEmpty )))
            {
                // Example: on a pickup with blank notes, an empty annotator whose
                // get_mandatoryOnPickupOn() is when-no-notes shows its own missing-value toast and
                // blocks Next. Typing any non-blank note lets it pass.
                annotator.showMissingValueToast(_context);
                return false;
            }
        }

        return true;
    }



    /**
     * Handles taps on the scan button by showing a short toast and nothing else, while barcodes
     * arrive through the broadcast receiver.
     */
    private static class ScanButtonClickListener implements View.OnClickListener {
        private static final String _logTag = "SCAN_BUTTON_CLICK_LISTENER";

        private final Context _context;

        private ScanButtonClickListener(Context context) {
            _context = context;
        }

        public void onClick(View v) {
            Toast toast = Toast.makeText(_context, "Could not start the sanning operation.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Lets every mapped annotator write its values into one shared string-keyed map, then turns
     * each entry into an AvanceAnnotation. A key written by two annotators ends up with the value
     * of whichever ran last, so each key appears once. The list follows HashMap order.
     */
    private List<AvanceAnnotation> FetchAnnotationsList()
    {
        List<AvanceAnnotation> result = new ArrayList<>();

        Map<String, String> annotationsMap = new HashMap<>();

        for (TransferAnnotator annotator : _annotationViews.keySet())
        {
            annotator.storeAnnotations(_annotationViews.get(annotator), annotationsMap);
        }

        for (String key : annotationsMap.keySet())
        {
            AvanceAnnotation annotation = new AvanceAnnotation();
            annotation.set_key(key);
            annotation.set_value(annotationsMap.get(key));

            result.add(annotation);
        }

        return result;
    }

    private void storeFields() {
        //do nothing for now.

    }

}
