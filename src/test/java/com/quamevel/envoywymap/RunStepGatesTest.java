/*
 * Opens an allocated import run, arrives at the terminal, and tries each run step before it is
 * allowed. Lodging with no waybills, a malformed waybill number and finishing loading before
 * loading must each be refused with a toast. Finally, the waybill already on a new export run is
 * added again and refused as a duplicate.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunStepGatesTest {
    @Test
    public void theRunStepsRefuseWhatTheRunIsNotReadyFor() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        WymapRunActivity runScreen = Screens.openAllocatedRun(backOffice, main, CommonConstants.AllocationType.IMPORTRUN, WymapRunActivity.class);
        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);

        shadowOf(runScreen).clickMenuItem(R.id.lodge_air_waybills);
        assertEquals("There are no air waybills included in this run.", ShadowToast.getTextOfLatestToast());

        Screens.click(runScreen, "Add AWB");
        // This number and the one accepted below differ only in the last digit.
        Screens.includeAirWaybill("12312345670", "100", "1");
        assertEquals("Air waybill is not correctly formed.", ShadowToast.getTextOfLatestToast());

        // The refused dialog stays open. Dismissing it lets the next "Add AWB" dialog be the
        // latest one for includeAirWaybill.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.click(runScreen, "Add AWB");
        Screens.includeAirWaybill("12312345675", "100", "1");
        shadowOf(runScreen).clickMenuItem(R.id.lodge_air_waybills);
        shadowOf(runScreen).clickMenuItem(R.id.finish_loading);
        // The waybill was lodged but none of its pieces were loaded.
        assertEquals("There is still an air waybill that needs to be worked on / loaded.", ShadowToast.getTextOfLatestToast());

        // The export run is allocated with "16012345675" already on it, the number added again
        // below.
        int exportRun = backOffice.allocateRun(1001, CommonConstants.AllocationType.EXPORTRUN, 701, 902, "16012345675").RemoteId;
        // The export run screen is opened only once its allocation row exists on the terminal.
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", exportRun) == 1);
        // The screen is opened directly with the AllocationId extra, not through a row of the jobs
        // list.
        WymapExportRunActivity export = Robolectric.buildActivity(WymapExportRunActivity.class,
                new Intent(main, WymapExportRunActivity.class).putExtra("AllocationId", exportRun)).setup().get();
        Screens.click(export, "Add AWB");
        Screens.includeAirWaybill("16012345675", "100", "1");
        assertEquals("AWB already exists in the run.", ShadowToast.getTextOfLatestToast());
    }
}
