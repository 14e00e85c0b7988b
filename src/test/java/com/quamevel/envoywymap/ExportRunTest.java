/*
 * Works an export run through its menu from loading at the customer to unloading at the terminal,
 * then completes it with a witness. It then checks the transcripts the back office received: each
 * status exactly once, and one completion carrying the witness and the air waybill in its finish
 * movement messages.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportRunTest {
    @Test
    public void anExportRunIsWorkedFromTheCustomerToTheTerminal() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        WymapExportRunActivity runScreen = Screens.openAllocatedRun(backOffice, main, CommonConstants.AllocationType.EXPORTRUN, WymapExportRunActivity.class);

        shadowOf(runScreen).clickMenuItem(R.id.start_loading);
        Screens.click(runScreen, "Add AWB");
        // A weight of "." is not a number, so this entry is refused with a toast and the valid
        // retry follows.
        Screens.includeAirWaybill("16012345675", ".", "2");
        assertEquals("Weight and piece counts must be numbers.", ShadowToast.getTextOfLatestToast());
        Screens.includeAirWaybill("16012345675", "80", "2");
        Screens.workAirWaybill(runScreen, 0, R.id.load_all_button, R.id.button_include);
        shadowOf(runScreen).clickMenuItem(R.id.finish_loading);
        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        shadowOf(runScreen).clickMenuItem(R.id.lodge_air_waybills);
        shadowOf(runScreen).clickMenuItem(R.id.start_unloading);
        // Cleared so the next started activity read is the one that finishing the unloading
        // launches.
        shadowOf(Host.application()).clearNextStartedActivities();
        shadowOf(runScreen).clickMenuItem(R.id.finish_unloading);
        Intent complete = shadowOf(runScreen).getNextStartedActivity();
        assertEquals(CompleteRunActivity.class.getName(), complete.getComponent().getClassName());
        Screens.completeRun(complete, "Terminal Clerk");
        // Transcripts arrive asynchronously, so the list is read only after the completed state
        // shows up.
        Host.waitFor(() -> backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream().anyMatch(json -> json.contains("\"State\":\"completed\"")));
        List<String> transcripts = backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage);
        // Only the count of each status is checked, not the order in which the statuses were sent.
        for (String status : new String[] { "ready-to-load", "loading", "loaded", "lodged", "arrived-at-terminal", "started-unloading", "finished-unloading" }) {
            // The status doubles as the failure message, so a failing run names the status that
            // was missing or repeated.
            assertEquals(status, 1, transcripts.stream().filter(json -> json.contains("\"Status\":\"" + status + "\"")).count());
        }
        assertEquals(1, transcripts.stream().filter(json -> json.contains("\"WitnessName\":\"Terminal Clerk\"")
                && json.contains("\"FinishAvanceMovementMessages\"") && json.contains("16012345675")).count());
    }
}
