/*
 * Checks that only one customer is active at a time on the main screen. Two customers are added
 * for Bob. Activating the first shows its name and makes its server id the active one. Activating
 * the second moves the label and the id to the second customer, and the first is paused. Each
 * activation records its own StartTime adjustment.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchCustomerTest {
    @Test
    public void activatingACustomerStartsItsTimeAndSwitchingPausesThePreviousOne() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        Screens.addCustomer(main, "Harbour");
        Screens.addCustomer(main, "Northside");

        Screens.activateCustomer(main, "Harbour Freight");
        assertEquals("Harbour Freight", ((TextView) main.findViewById(R.id.active_customer_name_label)).getText().toString());
        // The id is read from storage, not from the screen, so the label and the stored active
        // customer are checked separately.
        assertEquals(701, (int) Customer.fetchActiveCustomerServerId());

        Screens.activateCustomer(main, "Northside Logistics");
        assertEquals("Northside Logistics", ((TextView) main.findViewById(R.id.active_customer_name_label)).getText().toString());
        assertEquals(702, (int) Customer.fetchActiveCustomerServerId());
        // Switching pauses the customer that was active before.
        assertTrue(Customer.fetchCustomerByRemoteServerId(701).isPause());
        assertFalse(Customer.fetchCustomerByRemoteServerId(702).isPause());
        // There are two rows, one for each activation, and switching back does not replace the
        // earlier row.
        assertEquals(2, Screens.count("SELECT COUNT(*) FROM AllocationTimeAdjustment WHERE Description = 'StartTime'"));
    }
}
