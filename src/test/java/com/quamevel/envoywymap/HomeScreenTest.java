/*
 * Checks the home screen of a terminal not yet activated: the version, no asset id and a
 * signed-off status. It also checks that tapping the employee name starts activation for a result
 * with request code 1. Finally, opening the jobs screen without a session shows a toast and
 * returns to the home screen.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void theHomeScreenShowsAnUnactivatedTerminalAndTheEmployeeNameLeadsToActivation() {
        // The returned back office is not needed, but the call still grants permissions and runs
        // the app's start.
        Host.start();
        FullscreenActivity home = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Host.idle();

        assertEquals("1.0", ((TextView) home.findViewById(R.id.app_version_number)).getText().toString());
        assertEquals("not set", ((TextView) home.findViewById(R.id.sign_in_asset_id)).getText().toString());
        assertEquals("Signed Off (not activated)", ((TextView) home.findViewById(R.id.app_status)).getText().toString());

        home.findViewById(R.id.employee_name_text_view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActivationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // Built directly, with no employee signed in, to reach its guard.
        MainActivity jobs = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Must be logged on to create jobs.", ShadowToast.getTextOfLatestToast());
        assertEquals(FullscreenActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
    }
}
