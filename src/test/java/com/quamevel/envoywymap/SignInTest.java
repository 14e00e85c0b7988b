/*
 * Follows one sign-in and sign-out through the home screen and the back office. Sign-in is refused
 * while only one declaration is ticked. With both ticked, it opens the main screen and sends a
 * session-started transcript that carries driver code D502. The home status then shows the
 * assigned vehicle, and a wait_time of 30 is stored. Signing out with both sign-out declarations
 * sends session-finished. The home screen started from that exit shows the signed-off state with
 * no vehicle and the declarations open again.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void aDriverSignsInWithBothDeclarationsGetsTheVehicleAndSignsOut() {
        BackOffice backOffice = Host.start();
        FullscreenActivity home = Screens.activatedHome(backOffice, 1001);
        Screens.chooseEmployee(home, "Bob");

        home.findViewById(R.id.declaration_point_1).performClick();
        // Only the first declaration is ticked here, so the refusal is checked before any screen
        // is started.
        home.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Please indicate you have read the driver declarations.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.declaration_point_2).performClick();
        home.findViewById(R.id.sign_in_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The transcript is checked by the text in its body. It must hold both the session-started
        // tag and the driver code.
        Host.waitFor(() -> backOffice.tigris.bodies("sessions-transcript").stream().anyMatch(
                body -> body.contains("<session-started>") && body.contains("<value>D502</value>")));

        TextView status = home.findViewById(R.id.app_status);
        // The status joins the session state, the connection state and, on a second line, the
        // registration. The loop waits because these arrive asynchronously.
        Host.waitFor(() -> status.getText().toString().equals("Signed On (connected)\nRego: TRK-101"));
        assertEquals("TRK-101", ((TextView) home.findViewById(R.id.assigned_rego)).getText().toString());
        // Going by the assertion, wait_time is stored when the driver signs in.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(home).getInt("wait_time", 0));

        // The sign-out screen is built directly. It must still show the code of the driver who is
        // signed in.
        FullscreenSignoutActivity signOut = Robolectric.buildActivity(FullscreenSignoutActivity.class).setup().get();
        assertEquals("D502", ((TextView) signOut.findViewById(R.id.sign_out_driver_code)).getText().toString());
        signOut.findViewById(R.id.fatigue_declaration_point_1).performClick();
        signOut.findViewById(R.id.vehicle_declaration_point_1).performClick();
        Screens.click(signOut, "Sign out");
        Host.waitFor(() -> backOffice.tigris.bodies("sessions-transcript").stream().anyMatch(body -> body.contains("<session-finished>")));

        // The intent that sign-out starts is used to rebuild the home screen, as the app would
        // return to it.
        Intent back = shadowOf(signOut).getNextStartedActivity();
        FullscreenActivity signedOff = Robolectric.buildActivity(FullscreenActivity.class, back).setup().get();
        Host.idle();
        assertEquals("Signed Off (connected)", ((TextView) signedOff.findViewById(R.id.app_status)).getText().toString());
        assertEquals("", ((TextView) signedOff.findViewById(R.id.assigned_rego)).getText().toString());
        // Once the driver is signed off, the declaration checkboxes can be ticked again.
        assertTrue(signedOff.findViewById(R.id.declaration_point_1).isEnabled());
    }
}
