/*
 * Checks run creation. Without an active customer, Add job only shows a toast. After Harbour
 * Freight is added and activated, an import run from the Airport depot is sent as an
 * AllocationCreation message. The back office's reply then appears as job J5001.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.AllocationCreationMessage;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateRunTest {
    @Test
    public void aRunIsCreatedForTheActiveCustomerFromADepot() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        Screens.click(main, "Add job");
        // Without an active customer no creation screen opens and nothing is sent.
        assertEquals("No active customer!", ShadowToast.getTextOfLatestToast());

        Screens.addCustomer(main, "Harbour");
        Screens.activateCustomer(main, "Harbour Freight");
        Screens.createRun(main, R.id.button_import_run, "Airport");

        Host.waitFor(() -> backOffice.tigris.jsonMessages(JsonMessageType.AllocationCreation).size() == 1);
        AllocationCreationMessage creation = JsonMessage.from(backOffice.tigris.jsonMessages(JsonMessageType.AllocationCreation).get(0), AllocationCreationMessage.class);
        // The creation carries customer 701 and, as its first work item, waypoint 901.
        assertEquals(701, creation.CustomerId);
        assertEquals(901, creation.WorkCreatedMessages.get(0).AtWaypointId);
        // The run's row is matched on network id 5001, which the back office assigns, and is then
        // listed as J5001.
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = 5001") == 1);
        Screens.row(main, R.id.wymap_run_list, "J5001");
    }
}
