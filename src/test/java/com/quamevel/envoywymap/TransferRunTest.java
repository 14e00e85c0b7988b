/*
 * Works a transfer run from the terminal to the customer and checks what the back office receives.
 * Two waybills are added and two units are loaded. One unit is removed with a long press, which
 * sends a booking-form note. Delivery completes the run. Each stage status must appear in exactly
 * one transcript. The only lodged-awb transcript must name PMC12345QF. The finishing message must
 * carry the witness and the kept unit, but not the removed one.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferRunTest {
    @Test
    public void aTransferRunOfUnitsIsWorkedFromTheTerminalToTheCustomer() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        WymapTransferRunActivity runScreen = Screens.openAllocatedRun(backOffice, main, CommonConstants.AllocationType.TRANSFERRUN, WymapTransferRunActivity.class);
        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        Screens.click(runScreen, "Add AWB");
        Screens.includeAirWaybill("PMC12345QF", "250", "4");
        Screens.click(runScreen, "Add AWB");
        Screens.includeAirWaybill("AKE67890QF", "80", "1");
        // Both waybills are loaded here, which is why the list below has a first child to remove.
        Screens.load(runScreen, 2);

        // One unit is removed from the loaded run by a long press.
        ListView units = runScreen.findViewById(android.R.id.list);
        // populateItems creates the row views, so getChildAt can return them.
        shadowOf(units).populateItems();
        String removed = ((TextView) units.getChildAt(0).findViewById(R.id.air_waybill_identifier)).getText().toString();
        // The test does not assume the row order, so it reads which waybill sits first and keeps
        // the other one.
        String kept = removed.equals("PMC12345QF") ? "AKE67890QF" : "PMC12345QF";
        units.getChildAt(0).performLongClick();
        // The long press only asks for confirmation, and the removal is sent once the positive
        // button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"BookingFormNoteMessages\"") && json.contains("Removed duplicate AWB[")));
        Screens.deliver(runScreen);

        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"State\":\"completed\"")));
        List<String> transcripts = transcripts(backOffice);
        // The failure message is the status itself, so a failing count shows which stage is wrong.
        for (String status : new String[] { "arrived-at-terminal", "ready-to-load", "lodged", "lodged-awb", "arrived-at-customer" }) {
            assertEquals(status, 1, transcripts.stream().filter(json -> json.contains("\"Status\":\"" + status + "\"")).count());
        }
        // Together with the count above, this means the single lodged-awb transcript is the one
        // for PMC12345QF.
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"Status\":\"lodged-awb\"") && json.contains("\"TrackingIdentifier\":\"PMC12345QF\"")).count());
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"WitnessName\":\"Dana Receiver\"")
                && json.contains("\"FinishAvanceMovementMessages\"") && json.contains(kept) && !json.contains(removed)).count());
    }

    /**
     * Gets every AllocationTranscriptMessage the back office has received, as JSON strings that
     * the assertions search by substring.
     */
    private static List<String> transcripts(BackOffice backOffice) {
        return backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage);
    }
}
