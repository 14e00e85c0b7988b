/*
 * Takes a point-to-point job for Harbour Freight through pickup and delivery. The pickup is
 * started from the action bar and the delivery from the job's action button, each with a witness,
 * notes and a signature. Each step must send the back office a transfer envelope that carries its
 * movement array and the job's attachment. On the way, the settings screen is opened from the
 * delivery screen. At the end, no active allocation may remain for the job.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.TigrisServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointToPointTest {
    @Test
    public void aConsignmentIsPickedUpAndDeliveredWithWitnessesSignaturesAndNotes() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        int job = Screens.allocatePointToPoint(backOffice, main);
        Screens.row(main, R.id.wymap_run_list, "J" + job).performClick();
        // This one intent is reused for both openCompletion calls, so each step builds a fresh job
        // screen from it.
        Intent open = shadowOf(main).getNextStartedActivity();

        // The pickup from the action bar, the delivery from the job's action button.
        Screens.complete(Screens.openCompletion(open, R.id.complete_pickup), "Sam Sender", "Two cartons wrapped");
        Host.waitFor(() -> transfer(backOffice, "StartAvanceMovementMessages") != null);
        TigrisServer.Message pickup = transfer(backOffice, "StartAvanceMovementMessages");
        assertTrue(pickup.body().contains("\"WitnessName\":\"Sam Sender\"") && pickup.body().contains("\"ClientNotes\":\"Two cartons wrapped\""));
        assertTrue(pickup.body().contains("\"StartAvanceMovementMessages\":[{"));
        // The attachment name comes from the job's server id, so job 42 would need
        // "attachment-42".
        assertTrue(pickup.envelope().hasAttachment("attachment-" + job));

        // The settings can be looked at on the way without leaving them for the jobs screen.
        CompleteMovementActivity delivering = Screens.openCompletion(open, 0);
        // Started activities are recorded on the application, so leftovers must be cleared before
        // the menu click. Otherwise the next intent read would not be the settings screen.
        shadowOf(Host.application()).clearNextStartedActivities();
        shadowOf(delivering).clickMenuItem(R.id.action_settings);
        assertEquals(TabsViewPagerFragmentActivity.class.getName(), shadowOf(delivering).getNextStartedActivity().getComponent().getClassName());
        // A second null read proves only the settings screen was started, and the jobs screen was
        // not.
        assertNull(shadowOf(delivering).getNextStartedActivity());
        Screens.complete(delivering, "Rita Receiver", "");
        Host.waitFor(() -> transfer(backOffice, "FinishAvanceMovementMessages") != null);
        TigrisServer.Message delivery = transfer(backOffice, "FinishAvanceMovementMessages");
        assertTrue(delivery.body().contains("\"WitnessName\":\"Rita Receiver\"") && delivery.body().contains("\"FinishAvanceMovementMessages\":[{"));
        assertTrue(delivery.envelope().hasAttachment("attachment-" + job));
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE Active AND NetworkId = ?", job));
    }

    private static TigrisServer.Message transfer(BackOffice backOffice, String movements) {
        for (TigrisServer.Message message : backOffice.tigris.received()) {
            // Pickup and delivery are told apart by the movement key. Its array must open with
            // "[{", which means it holds at least one object.
            if (message.type == TigrisServer.ENVELOPE && message.body().contains("\"TransfersCreated\"") && message.body().contains("\"" + movements + "\":[{")) {
                return message;
            }
        }
        return null;
    }
}
