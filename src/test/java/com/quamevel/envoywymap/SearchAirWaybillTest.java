/*
 * Drives the app through a driver's import run and then checks the main screen's air waybill
 * search. Bob's allocated run is opened, marked as arrived at the terminal and given one waybill.
 * A number that matches nothing must raise a toast. A query made of only the waybill's last four
 * digits must reopen that run's screen, carrying the same AllocationId.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchAirWaybillTest {
    @Test
    public void anAirWaybillIsFoundInItsRunOrReportedMissing() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        WymapRunActivity runScreen = Screens.openAllocatedRun(backOffice, main, CommonConstants.AllocationType.IMPORTRUN, WymapRunActivity.class);
        int run = runScreen.getIntent().getIntExtra("AllocationId", 0);
        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        Screens.click(runScreen, "Add AWB");
        Screens.includeAirWaybill("16012345675", "100", "2");
        // This clears the activities started while the run was being set up, so that the later
        // getNextStartedActivity returns the one the search opens.
        shadowOf(Host.application()).clearNextStartedActivities();

        SearchView search = Screens.searchView(main.getWindow().getDecorView());

        // Passing true submits the query rather than only typing it, and the submission is what
        // runs the lookup.
        search.setQuery("99912345670", true);
        assertEquals("No results for AWB ending: 99912345670", ShadowToast.getTextOfLatestToast());

        // The query "5675" is the tail of "16012345675", so the lookup matches on the end of the
        // number.
        search.setQuery("5675", true);
        Intent found = shadowOf(main).getNextStartedActivity();
        assertEquals(WymapRunActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(run, found.getIntExtra("AllocationId", 0));
    }
}
