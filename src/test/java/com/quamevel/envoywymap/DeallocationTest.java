package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeallocationTest {
    @Test
    public void aDeallocationPromptsTheOpenRunAndTheSettingsScreenToReturnToTheJobs() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        Screens.addCustomer(main, "Harbour");
        Screens.activateCustomer(main, "Harbour Freight");
        int run = backOffice.allocateRun(1001, CommonConstants.AllocationType.IMPORTRUN, 701, 901).RemoteId;
        // The allocation arrives asynchronously, so the run list is clicked only once the local
        // row, keyed by the back office's RemoteId as NetworkId, exists.
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", run) == 1);
        // Rows in the run list are labelled "J" followed by the run's id.
        Screens.row(main, R.id.wymap_run_list, "J" + run).performClick();
        WymapRunActivity runScreen = Robolectric.buildActivity(WymapRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The latest dialog is kept so the wait can tell a new dialog from an older one by
        // reference, not by its message.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        backOffice.deallocate(1001, run);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This run has been deallocated", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling finish before the started activity is read.
        Host.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(runScreen).getNextStartedActivity().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(WymapConstants.DEALLOCATION_MESSAGE_NOTIFICATION));
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", run));

        int second = backOffice.allocateRun(1001, CommonConstants.AllocationType.EXPORTRUN, 701, 902).RemoteId;
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", second) == 1);
        Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup();
        backOffice.clearAllocations(1001);
        // Compared with the first prompt, so the wait ends only on a dialog raised by the
        // clearing.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals("A job has been deallocated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The count has no NetworkId filter, so clearing must remove every allocation row, not
        // only the second run's.
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM WymapAllocation"));
    }
}
