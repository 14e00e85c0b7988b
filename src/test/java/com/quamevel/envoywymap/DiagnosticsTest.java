/*
 * Checks that the settings screen's diagnostics show the host number, the connection, the pending
 * photos and two counters. It also checks that confirming resynchronisation signs the driver out
 * and restarts synchronisation. After sign-in the test waits for the first sessions transcript and
 * clears the started activities, so that later checks see only what the settings screen launches.
 * The resynchronisation button opens a confirmation dialog whose positive button must be pressed
 * before anything happens.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.avance.SynchronisedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    @Test
    public void diagnosticsShowTheLinkAndTablesAndClearAndResyncSignsOut() {
        BackOffice backOffice = Host.start();
        Screens.signIn(backOffice, 1001, "Alice");
        Host.waitFor(() -> backOffice.tigris.bodies("sessions-transcript").size() == 1);
        shadowOf(Host.application()).clearNextStartedActivities();

        TabsViewPagerFragmentActivity settings = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup().get();
        Host.idle();
        assertEquals("1001", text(settings, R.id.diagnostics_host_number));
        assertEquals("Connected", text(settings, R.id.diagnostics_connection));
        assertEquals("0 photos pending", text(settings, R.id.diagnostics_stored_media));
        assertEquals("1", text(settings, R.id.driver_version_label));
        assertEquals("1", text(settings, R.id.customer_generation_label));

        // A baseline, so the wait below expects exactly one more request whatever sign-in already
        // sent.
        int requests = backOffice.tigris.bodies("synchronisation-request").size();
        settings.findViewById(R.id.diagnostics_resynchronisation_button).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(SessionManager.SESSION_SIGNED_OFF, SessionManager.getInstance().getCurrentSessionState());
        assertNull(SessionManager.getInstance().getActiveEmployee());
        assertEquals(FullscreenActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves the sign-out launched the home screen only once.
        assertNull(shadowOf(settings).getNextStartedActivity());
        Host.waitFor(() -> backOffice.tigris.bodies("synchronisation-request").size() == requests + 1);
        Host.waitFor(() -> backOffice.tigris.bodies("sessions-transcript").size() == 2);
        // The employee list is cleared and must refill from the back office to three drivers.
        Host.waitFor(() -> SynchronisedManager.fetchAllEmployees().size() == 3);
    }

    /**
     * Reads the text of the view with this id; the view must be a TextView, or the cast fails.
     */
    private static String text(TabsViewPagerFragmentActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
