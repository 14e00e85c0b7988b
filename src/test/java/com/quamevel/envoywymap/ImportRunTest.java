/*
 * Follows an import run created on the terminal. The run is found by searching part of an air
 * waybill number, then arrived at the terminal, its two advised air waybills included, loaded and
 * delivered. The test then checks the transcripts the back office received. Finally it backdates
 * the customer's start time by an hour and removes the customer, expecting one booking note and a
 * master job creation with a 60-minute adjustment.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportRunTest {
    @Test
    public void anImportRunCreatedOnTheTerminalIsWorkedWithItsAdvisedAirWaybillsAndTheCustomersTimeIsSent() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreenWithCreatedRun(backOffice);

        // The back office advised the two air waybills it holds for Harbour Freight at the Airport Cargo Terminal.
        Screens.searchView(main.getWindow().getDecorView()).setQuery("5675", true);
        // Submitting "5675", the tail of 16012345675, launches the run screen with that run's
        // allocation id.
        Intent found = shadowOf(main).getNextStartedActivity();
        assertEquals(5001, found.getIntExtra("AllocationId", 0));
        WymapRunActivity runScreen = Robolectric.buildActivity(WymapRunActivity.class, found).setup().get();
        Host.idle();
        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        // Indexes 0 and 1 are the two advised air waybills in list order.
        Screens.workAirWaybill(runScreen, 0, R.id.button_include);
        Screens.workAirWaybill(runScreen, 1, R.id.button_include);
        // Cleared so the next check sees only what finishing the loading launches.
        shadowOf(Host.application()).clearNextStartedActivities();
        Screens.load(runScreen, 2);
        // Finishing the loading goes back to the jobs screen once.
        assertEquals(MainActivity.class.getName(), shadowOf(Host.application()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(Host.application()).getNextStartedActivity());
        Screens.deliver(runScreen);

        // The transcripts are read once, after the completed state is seen.
        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"State\":\"completed\"")));
        List<String> transcripts = transcripts(backOffice);
        // Each pattern ends with a closing quote, so "lodged" does not also count the "lodged-awb"
        // transcript.
        for (String status : new String[] { "arrived-at-terminal", "ready-to-load", "lodged", "lodged-awb", "arrived-at-customer" }) {
            assertEquals(status, 1, transcripts.stream().filter(json -> json.contains("\"Status\":\"" + status + "\"")).count());
        }
        // Both air waybills are picked up and delivered with all their pieces; the one of 35.5 kg keeps its weight.
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"ConsignmentsCreated\"") && json.contains("\"23178901233\",\"Weight\":35.5")).count());
        // The weight must follow the second tracking identifier directly, so this check depends on
        // field order in the JSON.
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"StartAvanceMovementMessages\"")
                && json.contains("\"TrackingIdentifier\":\"16012345675\"") && json.contains("\"TrackingIdentifier\":\"23178901233\",\"Weight\":35.5")).count());
        // Both count triples must appear, so every piece of each air waybill is reported as
        // available and loaded.
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"WitnessName\":\"Dana Receiver\"") && json.contains("\"FinishAvanceMovementMessages\"")
                && json.contains("\"NumberOfItems\":4,\"NumberOfItemsAvailable\":4,\"NumberOfItemsLoaded\":4")
                && json.contains("\"NumberOfItems\":2,\"NumberOfItemsAvailable\":2,\"NumberOfItemsLoaded\":2")).count());

        // The customer's time goes to the back office once the customer is removed after an hour.
        Screens.execute("UPDATE AllocationTimeAdjustment SET RecordedTimeStamp = RecordedTimeStamp - 3600000 WHERE Description = 'StartTime'");
        main.findViewById(R.id.remove_customer_button).performClick();
        Host.waitFor(() -> transcripts(backOffice).stream().anyMatch(json -> json.contains("\"MasterJobCreationMessages\"")));
        assertEquals(1, transcripts(backOffice).stream().filter(json -> json.contains("\"BookingFormNoteMessages\"")).count());
        assertEquals(1, transcripts(backOffice).stream().filter(json -> json.contains("\"MasterJobCreationMessages\":[{\"ClientId\":0,\"AdjustmentTimeInMinutes\":60")).count());
    }

    /**
     * Reads every allocation transcript received so far; each call takes a fresh list, so waits
     * see new messages.
     */
    private static List<String> transcripts(BackOffice backOffice) {
        return backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage);
    }
}
