/*
 * Includes two air waybills on the import run that mainScreenWithCreatedRun creates (server id
 * 5001), after arriving at the terminal. A long press on a row is refused before lodging. After
 * lodging and loading, a long press asks whether to remove that air waybill. Confirming it must
 * put a removal line in the back office's transcript and leave one row on the list.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAirWaybillTest {
    @Test
    public void anAirWaybillIsRemovedFromAnImportRunByALongPressOnlyOnceLodged() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreenWithCreatedRun(backOffice);
        Screens.row(main, R.id.wymap_run_list, "J5001").performClick();
        // The run screen is built from the intent the row click started, as Android would do.
        WymapRunActivity runScreen = Robolectric.buildActivity(WymapRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        shadowOf(runScreen).clickMenuItem(R.id.arrive_at_terminal);
        Screens.workAirWaybill(runScreen, 0, R.id.button_include);
        Screens.workAirWaybill(runScreen, 1, R.id.button_include);
        ListView airWaybills = runScreen.findViewById(android.R.id.list);
        airWaybills.getChildAt(0).performLongClick();
        // The two waybills are only included at this point, not yet lodged, so the removal is
        // refused.
        assertEquals("No AWB's can be removed before lodging on an import run.", ShadowToast.getTextOfLatestToast());

        // This lodges, loads all pieces of rows 0 and 1, and finishes loading.
        Screens.load(runScreen, 2);
        // populateItems rebuilds the child views from the adapter, so getChildAt shows the data as
        // it is after loading.
        shadowOf(airWaybills).populateItems();
        // The identifier is read before removal, because both the question and the transcript line
        // quote it.
        String removed = ((TextView) airWaybills.getChildAt(0).findViewById(R.id.air_waybill_identifier)).getText().toString();
        airWaybills.getChildAt(0).performLongClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove AWB " + removed + " from the run?", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.waitFor(() -> backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream().anyMatch(
                json -> json.contains("Removed duplicate AWB[" + removed + "] from the run.")));
        shadowOf(airWaybills).populateItems();
        // Two included waybills minus the removed one leaves 1.
        assertEquals(1, airWaybills.getCount());
    }
}
