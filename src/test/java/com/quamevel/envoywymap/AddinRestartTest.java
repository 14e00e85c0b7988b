/*
 * Stands for the app starting again on terminal 1003 after an earlier activation. Restarted stores
 * that terminal's activation document before EnvoyApplication starts, so the add-ins come from the
 * stored document rather than a new activation. The test then repeats AddinTest's seal-number
 * pickup.
 */
package com.quamevel.envoywymap;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.avance.SynchronisedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric builds Restarted as the application, so its onCreate runs before the test body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddinRestartTest.Restarted.class)
public class AddinRestartTest {
    @Test
    public void afterARestartTheActivationsAddinsAnnotateAPickup() {
        // The test uses the back office that Restarted already started, so it and the app talk to
        // the same instance.
        BackOffice backOffice = Host.start(Restarted.backOffice);
        FullscreenActivity home = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        // Signing in needs the drivers, so the test waits until every driver of the back office
        // has been synchronised.
        Host.waitFor(() -> SynchronisedManager.fetchAllEmployees().size() == backOffice.data.drivers.size());
        AddinTest.pickUpWithASealNumber(backOffice, Screens.mainScreen(home, "Bob"));
    }

    /** The app starting again on terminal 1003, activated before: its activation document is stored. */
    public static class Restarted extends EnvoyApplication {
        /**
         * Static because Robolectric creates the application; onCreate sets it and the test reads
         * it.
         */
        static BackOffice backOffice;

        @Override
        public void onCreate() {
            // The assignment inside the resource starts the back office before its activation
            // address is read.
            try (InputStream document = new URL((backOffice = BackOffice.start()).activation.address(1003)).openStream()) {
                // commit writes synchronously, so the document is stored before super.onCreate
                // below starts the app.
                getSharedPreferences("xml-activation", 0).edit().putString("xml-document", new String(document.readAllBytes(), StandardCharsets.UTF_8)).commit();
            } catch (IOException e) {
                // A failed fetch aborts startup instead of starting unactivated.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }
}
