/*
 * Sends location fixes through BackgroundTrackingService to the tracking server, then uses the
 * service's notification action. The test waits for the service to exist after sign-in. It checks
 * the terminal, the time and the position of the first three fixes the server receives. After more
 * fixes, the fourth one received must be the fix at 18 s. The notification's first action signs
 * the driver off, and sending it again signs the driver back on. The test ends once three session
 * transcripts are in.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.TrackingServer;
import com.quamevel.envoy.tracking.BackgroundTrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Test
    public void fixesReachTheTrackingServerAndItsAcknowledgementEmptiesTheQueue() throws Exception {
        BackOffice backOffice = Host.start();
        Screens.signIn(backOffice, 1002, "Alice");
        Host.waitFor(() -> Host.service(BackgroundTrackingService.class) != null);

        // The time is cut to a whole second, moved back one minute, and given 123 ms. For example,
        // a clock reading of 1700000000987 gives a start of 1699999940123.
        long start = System.currentTimeMillis() / 1000 * 1000 - 60000 + 123;
        // The second argument is an offset in seconds, as the time assertions show: the offset of
        // 12 is expected at +12000 ms.
        Host.locate(start, 0, -33.9461, 151.1772);
        Host.locate(start, 6, -33.9470, 151.1790);
        Host.locate(start, 12, -33.9600, 151.2000);
        Host.waitFor(() -> backOffice.tracking.fixes().size() >= 3);
        List<TrackingServer.Fix> fixes = backOffice.tracking.fixes();
        assertEquals(3, fixes.size());
        assertEquals(1002, fixes.get(0).terminal);
        // The expected time leaves out the 123 ms, so the fix arrives with its time at a whole
        // second.
        assertEquals(start - 123, fixes.get(0).time);
        assertEquals(start - 123 + 12000, fixes.get(2).time);
        assertEquals(-33.96, fixes.get(2).latitude, 0.00001);
        assertEquals(151.2, fixes.get(2).longitude, 0.00001);

        // Acknowledged, the first fixes leave the queue: the next frame starts with the fixes after them.
        Host.locate(start, 18, -33.9610, 151.2010);
        Host.locate(start, 24, -33.9620, 151.2020);
        Host.locate(start, 30, -33.9630, 151.2030);
        Host.locate(start, 36, -33.9640, 151.2040);
        Host.waitFor(() -> backOffice.tracking.fixes().size() > 3);
        // The fix at index 3 is the one at 18 s, so none of the first three were sent again.
        assertEquals(start - 123 + 18000, backOffice.tracking.fixes().get(3).time);

        // The tracking notification's Logon/Logoff action signs the driver off and on again.
        Notification notification = shadowOf(Host.service(BackgroundTrackingService.class)).getLastForegroundNotification();
        // The same action is sent twice, and the session state flips each time.
        notification.actions[0].actionIntent.send();
        Host.idle();
        assertEquals(SessionManager.SESSION_SIGNED_OFF, SessionManager.getInstance().getCurrentSessionState());
        notification.actions[0].actionIntent.send();
        Host.idle();
        assertEquals(SessionManager.SESSION_SIGNED_ON, SessionManager.getInstance().getCurrentSessionState());
        // Three transcripts match the first sign-in plus the two changes made through the
        // notification.
        Host.waitFor(() -> backOffice.tigris.bodies("sessions-transcript").size() == 3);
    }
}
