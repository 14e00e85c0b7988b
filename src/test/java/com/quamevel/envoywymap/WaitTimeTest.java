/*
 * Makes an export run look as if it has waited past the allowed time and checks the alert it
 * produces. It first waits until a wait_time of 30 has been stored. It then has the back office
 * allocate the run and waits for the run to be stored. The run's CreatedAt is moved back 2,400,000
 * ms, which is 40 minutes. The test waits for a WaitTimeNotification transcript, expects exactly
 * one of them, and then expects the run's data to record that the warning was sent.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitTimeTest {
    @Test
    public void aRunWaitingLongerThanAllowedSendsOneNotificationForTheLeg() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        // The time check compares against this stored value, so the wait ensures it arrives before
        // the run is backdated.
        Host.waitFor(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(main).getInt("wait_time", 0) == 30);
        int run = backOffice.allocateRun(1001, CommonConstants.AllocationType.EXPORTRUN, 701, 901).RemoteId;
        // Backdating can only change the row once the allocation from the back office has been
        // stored under its NetworkId.
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", run) == 1);
        // The run has been waiting to load for 40 minutes.
        Screens.execute("UPDATE WymapAllocation SET CreatedAt = CreatedAt - 2400000 WHERE NetworkId = ?", run);

        // The monitor looks every five minutes.
        Host.waitFor(() -> backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream()
                .anyMatch(json -> json.contains("WaitTimeNotification")), 330);
        // Exactly one notification for the run's leg is expected at this point.
        assertEquals(1, backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream()
                .filter(json -> json.contains("WaitTimeNotification")).count());
        // PickupWaitTimeWarningSent is read from the stored allocation data, so the sent warning
        // is recorded with the run itself.
        Host.waitFor(() -> ((AvanceAllocationMessage) AllocationCollectionManager.fetchGoferAllocationById(run).getData()).PickupWaitTimeWarningSent);
        assertTrue(((AvanceAllocationMessage) AllocationCollectionManager.fetchGoferAllocationById(run).getData()).PickupWaitTimeWarningSent);
    }
}
