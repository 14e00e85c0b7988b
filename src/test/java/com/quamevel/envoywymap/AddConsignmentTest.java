/*
 * Adds three consignments to one point-to-point job through the Actions popup: one typed with
 * weight and piece count, one with only an identifier, and one from a barcode scanner's JSON
 * result. It then checks the allocation stored for the job and the transcript messages the back
 * office receives.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.JsonMessageType;
import com.quamevel.envoy.avance.AllocationCollectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddConsignmentTest {
    @Test
    public void consignmentsAreAddedTypedWithOrWithoutTheirDetailsAndScanned() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        int job = Screens.allocatePointToPoint(backOffice, main);
        PointToPointActivity p2p = Screens.openPointToPoint(main, job);

        Dialog typed = openAddConsignment(p2p);
        ((EditText) typed.findViewById(R.id.consignment_identifier_edit)).setText("CN7002");
        ((EditText) typed.findViewById(R.id.consignment_weight_edit_text)).setText("12.5");
        ((EditText) typed.findViewById(R.id.total_number_pieces_edit_text)).setText("99999999999");
        typed.findViewById(R.id.include_button).performClick();
        assertEquals("Please enter a whole number of items.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After the refusal the add-item button is pressed and include is tried again; the
        // assertions below expect this consignment's first item to hold 2 pieces weighing 12.5.
        typed.findViewById(R.id.add_item_button).performClick();
        typed.findViewById(R.id.include_button).performClick();
        Host.idle();

        Dialog bare = openAddConsignment(p2p);
        ((EditText) bare.findViewById(R.id.consignment_identifier_edit)).setText("CN7003");
        ((EditText) bare.findViewById(R.id.total_number_pieces_edit_text)).setText("");
        bare.findViewById(R.id.include_button).performClick();
        Host.idle();

        // Activities started earlier are cleared before the scan is started.
        shadowOf(Host.application()).clearNextStartedActivities();
        Dialog scan = openAddConsignment(p2p);
        scan.findViewById(R.id.scan_qr_barcode).performClick();
        // The scanner is launched asynchronously, so the test polls until the result request
        // appears.
        Host.waitFor(() -> shadowOf(p2p).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanner = shadowOf(p2p).getNextStartedActivityForResult();
        // The request targets the external barcode scanner's SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // The scanned text is a JSON consignment carrying identifier, company, suburb, item count
        // and weight, answered here as the scanner's result.
        shadowOf(p2p).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "{\"TrackingIdentifier\":\"CN7004\",\"CompanyName\":\"Harbour Freight\",\"Suburb\":\"Mascot\",\"Items\":2,\"Weight\":5.0}"));
        Host.idle();

        AvanceAllocationMessage message = (AvanceAllocationMessage) AllocationCollectionManager.fetchGoferAllocationById(job).getData();
        // The allocation holds four movements; index 1 is the typed consignment and index 3 the
        // scanned one.
        assertEquals(4, message.AvanceMovementMessages.size());
        assertEquals(2, message.AvanceMovementMessages.get(1).ConsignmentItems.get(0).NumberOfItems);
        assertEquals(12.5, message.AvanceMovementMessages.get(1).ConsignmentItems.get(0).Weight, 0.001);
        assertEquals("CN7004", message.AvanceMovementMessages.get(3).TrackingIdentifier);
        // The scanned consignment is reported in an allocation transcript under
        // ConsignmentsScannedOn.
        Host.waitFor(() -> backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream()
                .anyMatch(json -> json.contains("\"ConsignmentsScannedOn\"") && json.contains("CN7004")));
        // Exactly one ConsignmentsCreated transcript mentions CN7002, so the refused first include
        // produced none of its own.
        assertEquals(1, backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream()
                .filter(json -> json.contains("\"ConsignmentsCreated\"") && json.contains("CN7002")).count());
    }

    /**
     * Opens the Actions popup, picks its add-consignment entry and returns the dialog that entry
     * shows.
     */
    private static Dialog openAddConsignment(PointToPointActivity p2p) {
        Screens.click(p2p, "Actions");
        PopupWindow popup = shadowOf(Host.application()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_add_consignment).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
