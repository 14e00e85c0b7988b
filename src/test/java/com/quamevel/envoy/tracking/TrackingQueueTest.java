/*
 * Tests the tracking queue's acknowledgement matching and the encoder's frame layout on small
 * queues of fixes five seconds apart. Acknowledgements name the first and last fix by whole
 * seconds. The decoder in the test back office reads the encoded frame back.
 */
package com.quamevel.envoy.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamevel.backoffice.TrackingServer;
import com.quamevel.utilities.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingQueueTest {
    /**
     * A whole-second epoch time in milliseconds, so T+456 truncates to T.
     */
    private static final long T = 1700000000000L;

    /**
     * The fixes fall at T+456, T+5456 and T+10456, which are T, T+5000 and T+10000 once their
     * milliseconds are dropped; every longitude is 151.0.
     */
    private static TrackingQueue queue(double... latitudes) {
        TrackingQueue queue = new TrackingQueue();
        for (int i = 0; i < latitudes.length; i++) {
            queue.enqueue(new TrackingPosition(new DateTime(T + 456 + i * 5000L), latitudes[i], 151.0));
        }
        return queue;
    }

    @Test
    public void anAcknowledgementRemovesItsRecordsOnlyWhenItMatchesTheQueue() {
        TrackingQueue queue = queue(-33.0, -33.1, -33.2);
        // The queue's head falls on second T, so a range starting at T+1000 matches nothing and
        // removes nothing.
        assertFalse(queue.remove(new DateTime(T + 1000), new DateTime(T + 5000)));
        // No fix falls on T+7000, so a range ending there is refused as well.
        assertFalse(queue.remove(new DateTime(T), new DateTime(T + 7000)));
        assertTrue(queue.remove(new DateTime(T), new DateTime(T + 5000)));
        // With the first two fixes gone, the remaining one at T+10000 is both ends of the range.
        assertTrue(queue.remove(new DateTime(T + 10000), new DateTime(T + 10000)));
    }

    @Test
    public void smallMovesAreWrittenAsDeltasAndLargeOnesInFull() {
        TrackingQueue queue = queue(-33.0, -33.00001, -34.0);
        ByteBuffer frame = ByteBuffer.allocate(1200);
        // encode returns how many fixes went into the frame; all three fit in 1200 bytes.
        assertEquals(3, new TrackingEncoder(1002, 5).encode(queue.createIterator(), frame));

        // Terminal id 3 bytes, fixes header 4; then: absolute time and positions 13, a one-byte move 2, a full move 5.
        assertEquals(3 + 4 + 13 + 2 + 5, frame.limit());
        // The decoded time of the third fix is T+10000, not T+10456, so the frame carries whole
        // seconds.
        List<TrackingServer.Fix> fixes = TrackingServer.decode(frame);
        assertEquals(-33.00001, fixes.get(1).latitude, 0.000001);
        assertEquals(-34.0, fixes.get(2).latitude, 0.000001);
        assertEquals(T + 10000, fixes.get(2).time);
    }
}
