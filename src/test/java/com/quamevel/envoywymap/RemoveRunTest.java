/*
 * Long-presses the unstarted import run 5001 on the jobs screen and confirms the dialog. It then
 * waits for the back office's transcript to carry a cancellation for allocation 5001, and for the
 * terminal's allocation row to be gone.
 */
package com.quamevel.envoywymap;

import android.content.DialogInterface;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.json.messages.JsonMessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveRunTest {
    @Test
    public void aRunThatHasNotStartedIsCancelledWithTheBackOffice() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreenWithCreatedRun(backOffice);

        Screens.row(main, R.id.wymap_run_list, "J5001").performLongClick();
        // The positive button of the dialog the long press opened confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> backOffice.tigris.jsonMessages(JsonMessageType.AllocationTranscriptMessage).stream().anyMatch(
                json -> json.contains("\"JobCancellationMessages\":[{\"AllocationServerId\":5001")));
        // The back office deallocates the cancelled run.
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = 5001") == 0);
    }
}
