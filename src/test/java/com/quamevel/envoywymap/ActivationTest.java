/*
 * Activates terminal 1001 and follows it to the home screen. The activation screen must finish
 * with RESULT_OK and a true "result" extra. The back office must see heartbeats, and the
 * relaunched FullscreenActivity must show the connected, signed-off status and the terminal's
 * number.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    @Test
    public void aTerminalIsActivatedThroughItsOwnScreenAndConnectsToTheBackOffice() {
        BackOffice backOffice = Host.start();
        ActivationActivity activation = Screens.activate(backOffice, 1001);

        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        assertTrue(shadowOf(activation).getResultIntent().getBooleanExtra("result", false));
        // A heartbeat reaching the back office shows the terminal's connection is up before the
        // relaunched screen is checked.
        Host.waitFor(() -> !backOffice.tigris.bodies("heartbeat").isEmpty());

        // The home screen is built from the intent activation started, so it sees the same extras
        // the app would pass.
        Intent relaunch = shadowOf(activation).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), relaunch.getComponent().getClassName());
        FullscreenActivity home = Robolectric.buildActivity(FullscreenActivity.class, relaunch).setup().get();
        TextView status = home.findViewById(R.id.app_status);
        // The status text is updated asynchronously, so the test polls until it reads connected.
        Host.waitFor(() -> status.getText().toString().equals("Signed Off (connected)"));
        assertEquals("1001", ((TextView) home.findViewById(R.id.sign_in_asset_id)).getText().toString());
    }
}
