/*
 * Changes the back office's driver table and makes the terminal resynchronise from the settings
 * screen's diagnostics button. The terminal's drivers must then follow the change. The test next
 * queues a hand-built synchronisation answer whose request lists the customers table and the
 * drivers table. The renamed driver must arrive, and the two customers must stay as they are.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.BackOfficeData;
import com.quamevel.backoffice.TigrisServer;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.model.Employee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResynchronisationTest {
    @Test
    public void changedAndRemovedDriversReachTheTerminalAndAnUpToDateTableDoesNotStopTheOthers() {
        BackOffice backOffice = Host.start();
        Screens.activatedHome(backOffice, 1001);

        // Driver 502 is renamed and driver 503 is dropped on the back office side only.
        backOffice.synchronisation.tables.get("drivers").put(new BackOfficeData.Row(502, "D502", "ACT", "Bob Carter-Smith"));
        backOffice.synchronisation.tables.get("drivers").remove(503);
        TabsViewPagerFragmentActivity settings = Robolectric.buildActivity(TabsViewPagerFragmentActivity.class).setup().get();
        Host.idle();
        settings.findViewById(R.id.diagnostics_resynchronisation_button).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Once 503's removal reaches the terminal, only drivers 501 and 502 remain.
        Host.waitFor(() -> names().size() == 2);
        // The list is in the order fetchAllEmployees returns, with 502 carrying its new name.
        assertEquals("[Alice Walker, Bob Carter-Smith]", names().toString());

        // An answer that lists the customers as they already are, then a renamed driver.
        backOffice.synchronisation.tables.get("drivers").put(new BackOfficeData.Row(501, "D501", "ACT", "Alice Walker-Jones"));
        EnvoyEnvelope request = new EnvoyEnvelope();
        // The generation and version numbers are taken as given. The request tells answer() which
        // state the terminal already holds for each table.
        request.setBody(("<synchronisation-request><table tag=\"customers\" generation=\"1\" version=\"0\"/>"
                + "<table tag=\"drivers\" generation=\"2\" version=\"3\"/></synchronisation-request>").getBytes(StandardCharsets.UTF_8));
        // The back office computes the answer from this request and queues it to terminal 1001 as
        // a synchronisation envelope.
        backOffice.tigris.queue(1001, TigrisServer.SYNCHRONISATION_ENVELOPE, backOffice.synchronisation.answer(request));
        Host.waitFor(() -> names().contains("Alice Walker-Jones"));
        // Customers remain 2 after the answer, while the drivers table still changed.
        assertEquals(2, SynchronisedManager.fetchAllCustomers().size());
    }

    /**
     * Returns employee names in the order fetchAllEmployees gives them, or an empty list when
     * there are none.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Employee employee : SynchronisedManager.fetchAllEmployees()) {
            names.add(employee.getName());
        }
        return names;
    }
}
