/*
 * Signs Bob in on terminal 1001, adds Harbour Freight and makes it active, then presses pause.
 * Checks the status label, the stored customer's pause flag and that the active customer server id
 * falls to 0.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseCustomerTest {
    @Test
    public void pausingTheActiveCustomerLeavesNoActiveCustomer() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        Screens.addCustomer(main, "Harbour");
        Screens.activateCustomer(main, "Harbour Freight");

        main.findViewById(R.id.pause_button).performClick();
        Host.idle();
        assertEquals("No Active Customer", ((TextView) main.findViewById(R.id.customer_status_label)).getText().toString());
        // 701 is the server id that the other tests allocate Harbour Freight's jobs under.
        assertTrue(Customer.fetchCustomerByRemoteServerId(701).isPause());
        assertEquals(0, (int) Customer.fetchActiveCustomerServerId());
    }
}
