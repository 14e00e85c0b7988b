/*
 * Checks the allocation notification's count as runs arrive and are opened. After two runs are
 * allocated the count reads two. Opening one run leaves one. Clearing the terminal's allocations
 * removes the notification.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllocationTest {
    @Test
    public void allocatedRunsAreListedAndCountedInTheNotificationUntilOpened() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        Screens.addCustomer(main, "Harbour");
        Screens.activateCustomer(main, "Harbour Freight");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // The import run's RemoteId is the job number shown as "J" followed by it in the run list.
        int run = backOffice.allocateRun(1001, CommonConstants.AllocationType.IMPORTRUN, 701, 901).RemoteId;
        backOffice.allocateRun(1001, CommonConstants.AllocationType.EXPORTRUN, 701, 902);
        // The runs arrive asynchronously; the test waits for both rows and then lets pending work
        // finish so the notification is up to date.
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM WymapAllocation") == 2);
        Host.idle();
        assertEquals("You have 2 new jobs", text(notifications));

        Screens.row(main, R.id.wymap_run_list, "J" + run).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WymapRunActivity.class.getName(), open.getComponent().getClassName());
        // The run screen is told which run to show through the AllocationId extra.
        assertEquals(run, open.getIntExtra("AllocationId", 0));
        Robolectric.buildActivity(WymapRunActivity.class, open).setup();
        Host.idle();
        // Opening one of the two runs drops the count to one, with singular wording.
        assertEquals("You have a new job", text(notifications));

        backOffice.clearAllocations(1001);
        // Clearing the allocations removes the notification; the test polls until it is gone.
        Host.waitFor(() -> shadowOf(notifications).getNotification(WymapConstants.ALLOCATION_MESSAGE_NOTIFICATION) == null);
    }

    /**
     * Reads the notification's body text; a notification must already be posted.
     */
    private static String text(NotificationManager notifications) {
        Notification notification = shadowOf(notifications).getNotification(WymapConstants.ALLOCATION_MESSAGE_NOTIFICATION);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
