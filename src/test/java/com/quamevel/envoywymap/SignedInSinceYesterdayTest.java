/*
 * Shows that a session still open a day later blocks going back to jobs and leads to sign-out.
 * After Alice signs in, the stored session's start time is moved back one day. SessionManager is
 * then initialised again from the database. The home screen's sign-in button then reads "Back to
 * jobs". Clicking it raises a prompt, and confirming that prompt opens the sign-out screen.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignedInSinceYesterdayTest {
    @Test
    public void aSessionStartedYesterdayLeadsToSigningOut() {
        BackOffice backOffice = Host.start();
        Screens.signIn(backOffice, 1001, "Alice");

        // The next day the app starts again with the session still open.
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            // The value is 24 × 60 × 60 × 1000 = 86,400,000 ms, which moves StartedAt back exactly
            // one day.
            db.execSQL("UPDATE Session SET StartedAt = StartedAt - ?", new Object[] { 24L * 60 * 60 * 1000 });
            // SessionManager has to read the changed row again, or it would keep the start time it
            // already held in memory.
            SessionManager.getInstance().initialize(db, Host.application());
        } finally {
            EnvoyDatabase.release();
        }
        FullscreenActivity home = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Button backToJobs = home.findViewById(R.id.sign_in_button);
        assertEquals("Back to jobs", backToJobs.getText().toString());

        backToJobs.performClick();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are still signed in from yesterday, sign off and on again to continue.", shadowOf(prompt).getMessage().toString());
        // The positive button accepts the prompt's advice to sign off.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(FullscreenSignoutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
