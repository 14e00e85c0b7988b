/*
 * Checks that searching for "Harbour" adds exactly one synchronised customer to the driver's list,
 * and that it is listed under its full company name.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.quamevel.backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddCustomerTest {
    @Test
    public void aSynchronisedCustomerIsAddedToTheDriversCustomers() {
        BackOffice backOffice = Host.start();
        MainActivity main = Screens.mainScreen(backOffice, 1001, "Bob");
        Screens.addCustomer(main, "Harbour");

        assertEquals(1, ((ListView) main.findViewById(R.id.customer_list)).getAdapter().getCount());
        // The row is found by the full name, although only part of it was typed in the search.
        Screens.row(main, R.id.customer_list, "Harbour Freight");
    }
}
