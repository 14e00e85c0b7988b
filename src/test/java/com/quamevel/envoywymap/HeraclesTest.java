package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.utilities.PhotographAttacher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HeraclesTest {
    @Test
    public void anAttachedPhotographIsUploadedWholeAndLeavesTheFolder() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1003, "Bob");
        int job = Screens.allocatePointToPoint(backOffice, main, 1003);
        DamageReportActivity damage = Screens.attachPhoto(main, job);
        File folder = PhotographAttacher.getDirectory(damage);
        File photo = folder.listFiles((dir, name) -> name.endsWith(".xml"))[0];

        Host.waitFor(() -> backOffice.heracles.photos().size() == 1);
        assertTrue(backOffice.heracles.photos().get(0).description.contains("<allocation-id>" + job + "</allocation-id>"));
        assertEquals(photo.getName().replace(".xml", ""), backOffice.heracles.photos().get(0).identity);
        // The file is deleted after the upload is accepted, so its removal is awaited separately.
        Host.waitFor(() -> !photo.exists());

        backOffice.heracles.request("pending-photo-count-request");
        Host.waitFor(() -> backOffice.heracles.answers().size() == 1);
        assertEquals(0, backOffice.heracles.answers().get(0).get("PendingPhotoCount").getAsInt());
    }
}
