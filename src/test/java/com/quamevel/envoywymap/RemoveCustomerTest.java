/*
 * Checks that the remove button keeps the active customer while it still has jobs, and removes one
 * that has none. Harbour Freight has run 5001, so it stays. Northside Logistics (server id 702) is
 * then added, made active and removed.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveCustomerTest {
    @Test
    public void aCustomerWithJobsStaysAndOneWithoutIsRemoved() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreenWithCreatedRun(backOffice);

        main.findViewById(R.id.remove_customer_button).performClick();
        // The active customer here is Harbour Freight, which owns the run just created.
        assertEquals("Jobs still exist for this customer.", ShadowToast.getTextOfLatestToast());

        Screens.addCustomer(main, "Northside");
        Screens.activateCustomer(main, "Northside Logistics");
        main.findViewById(R.id.remove_customer_button).performClick();
        Host.idle();
        assertNull(Customer.fetchCustomerByRemoteServerId(702));
        // Only Harbour Freight is left on the driver's list.
        assertEquals(1, ((ListView) main.findViewById(R.id.customer_list)).getAdapter().getCount());
    }
}
