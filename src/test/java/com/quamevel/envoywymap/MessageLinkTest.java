/*
 * Checks that each outbox row is sent once and acknowledged, and that a repeated inbound message
 * is not stored twice. After activation, the first acknowledged synchronisation message is queued
 * again, and its envelope is queued once more as a new message.
 */
package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.backoffice.TigrisServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageLinkTest {
    @Test
    public void outboxRowsAreSentOnceAndAcknowledgedAndInboxMessagesAreStoredOnceAndReceipted() {
        BackOffice backOffice = Host.start();
        Screens.activate(backOffice, 1001);
        Host.waitFor(() -> backOffice.tigris.acknowledged().size() == 1);
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM MessageOutbox WHERE NOT Acknowledged") == 0);

        TigrisServer.Message synchronisation = backOffice.tigris.acknowledged().get(0);
        // This redelivers the message already handled. The inbox must still end with 2 rows: the
        // first synchronisation and the new copy.
        backOffice.tigris.queueAgain(synchronisation);
        backOffice.tigris.queue(1001, TigrisServer.SYNCHRONISATION_ENVELOPE, synchronisation.envelope());
        Host.waitFor(() -> backOffice.tigris.acknowledged().size() == 2);
        Host.waitFor(() -> Screens.count("SELECT COUNT(*) FROM MessageInbox WHERE Confirmed AND Processed") == 2);

        assertEquals(1, backOffice.tigris.bodies("heartbeat").size());
        // Equal counts mean no outbox row reached the back office twice.
        assertEquals(Screens.count("SELECT COUNT(*) FROM MessageOutbox"), backOffice.tigris.received().size());
        assertEquals(2, Screens.count("SELECT COUNT(*) FROM MessageInbox"));
    }
}
