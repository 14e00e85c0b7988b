/*
 * Checks attaching a photograph to a point-to-point job. The Actions popup opens the damage report
 * screen, a picture is taken, and its description file must name the job. Saving sends the result
 * back to the job screen, which reports that photos were added.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.utilities.PhotographAttacher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DamageReportTest {
    @Test
    public void aPhotographWithItsDescriptionIsAttachedToTheJob() throws Exception {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        int job = Screens.allocatePointToPoint(backOffice, main);
        PointToPointActivity p2p = Screens.openPointToPoint(main, job);

        Screens.click(p2p, "Actions");
        PopupWindow popup = shadowOf(Host.application()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_add_photo).performClick();
        // The popup starts the damage report for a result, and the report screen is built from
        // that same intent.
        ShadowActivity.IntentForResult report = shadowOf(p2p).getNextStartedActivityForResult();
        DamageReportActivity damage = Robolectric.buildActivity(DamageReportActivity.class, report.intent).setup().get();
        Host.idle();

        GridView photos = damage.findViewById(R.id.damage_report_photos);
        // Clicking the grid's first entry starts taking a picture; afterwards the grid holds two
        // entries.
        photos.performItemClick(null, 0, 0);
        Host.takePicture(damage);
        assertEquals("Your photograph has been attached to the job.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, photos.getAdapter().getCount());

        // Each photograph leaves an .xml description beside a .jpg of the same base name in
        // PhotographAttacher's directory, and the description holds the job's allocation id.
        File[] descriptions = PhotographAttacher.getDirectory(damage).listFiles((dir, name) -> name.endsWith(".xml"));
        assertEquals(1, descriptions.length);
        assertTrue(new File(descriptions[0].getPath().replace(".xml", ".jpg")).exists());
        assertTrue(new String(Files.readAllBytes(descriptions[0].toPath()), StandardCharsets.UTF_8).contains("<allocation-id>" + job + "</allocation-id>"));

        damage.findViewById(R.id.damage_report_save).performClick();
        // The report's result code and intent are handed back to the job screen so it reacts as it
        // would on return.
        shadowOf(p2p).receiveResult(report.intent, shadowOf(damage).getResultCode(), shadowOf(damage).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(damage).getResultCode());
        // The job screen confirms the photos with a toast.
        assertEquals("Photos were added to the job.", ShadowToast.getTextOfLatestToast());
    }
}
