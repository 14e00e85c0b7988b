/*
 * Checks that on an activated terminal the employee picker lists the synchronised drivers and
 * filters them by typed text. It also checks that choosing one fills in the driver's name and
 * code. Sign-in stays disabled until a driver is chosen.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevel.backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmployeeChoiceTest {
    @Test
    public void theSynchronisedDriversAreOfferedAndTheChosenOneCanSignIn() {
        BackOffice backOffice = Host.start();
        FullscreenActivity home = Screens.activatedHome(backOffice, 1001);
        assertFalse(home.findViewById(R.id.sign_in_button).isEnabled());

        home.findViewById(R.id.employee_name_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView drivers = dialog.findViewById(R.id.simple_search_list);
        // The list fills after the dialog opens, so the looper runs before the rows are counted.
        Host.idle();
        assertEquals(3, drivers.getAdapter().getCount());

        ((EditText) dialog.findViewById(R.id.simple_search_edit)).setText("bob");
        // Filtering runs on the looper; lowercase "bob" matches "Bob Carter", so the search
        // ignores case.
        Host.idle();
        assertEquals(1, drivers.getAdapter().getCount());
        // Clicking the row view the adapter builds is what selects that driver.
        drivers.getAdapter().getView(0, null, drivers).performClick();

        assertEquals("Bob Carter", ((TextView) home.findViewById(R.id.employee_name_text_view)).getText().toString());
        assertEquals("D502", ((TextView) home.findViewById(R.id.employee_code_text_view)).getText().toString());
        assertTrue(home.findViewById(R.id.sign_in_button).isEnabled());
    }
}
