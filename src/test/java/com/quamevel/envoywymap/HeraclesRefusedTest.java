/*
 * Checks what happens when the photo server refuses the terminal's authentication. An attached
 * photograph must stay on the device as an .xml description beside its .jpg. The diagnostics must
 * then report the failed state and one photo pending. The test waits for the client's state to
 * start with "Failed Authentication" before allocating a job, so the attachment happens after the
 * refusal.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.utilities.PhotographAttacher;
import com.quamevel.heracles.HeraclesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HeraclesRefusedTest {
    @Test
    public void aRefusedTerminalKeepsItsPhotographsAndDiagnosticsSaysSo() throws Exception {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1004, "Bob");
        Host.waitFor(() -> HeraclesClient.getInstance() != null && HeraclesClient.getInstance().getState().startsWith("Failed Authentication"));
        int job = Screens.allocatePointToPoint(backOffice, main, 1004);
        DamageReportActivity damage = Screens.attachPhoto(main, job);
        Thread.sleep(500);
        Host.idle();

        assertEquals(0, backOffice.heracles.photos().size());
        File[] waiting = PhotographAttacher.getDirectory(damage).listFiles((dir, name) -> name.endsWith(".xml"));
        assertEquals(1, waiting.length);
        // The picture is paired with its description by file name, with .jpg in place of .xml.
        assertTrue(new File(waiting[0].getPath().replace(".xml", ".jpg")).exists());

        TabsViewPagerFragmentActivity settings = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup().get();
        Host.idle();
        assertEquals("Failed Authentication. 0 Errors", ((TextView) settings.findViewById(R.id.diagnostics_heracles_state)).getText().toString());
        assertEquals("1 photos pending", ((TextView) settings.findViewById(R.id.diagnostics_stored_media)).getText().toString());
    }
}
