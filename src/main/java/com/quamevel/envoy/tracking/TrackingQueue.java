/*
 * Holds unacknowledged fixes in arrival order, capped at 10000, and drops them only when an
 * acknowledgement exactly covers a leading run of them. The transmitter reads the span and idle
 * time to decide when to send. The encoder walks the records through an iterator, and remove trims
 * them on acknowledgement.
 */
package com.quamevel.envoy.tracking;

import android.util.Log;

import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

import java.util.LinkedList;
import java.util.List;

class TrackingQueue {

    private static final String _logTag = "TrackingQueue";

    private final int _maximumRecords;

    private final List<TrackingPosition> _positions;

    private DateTime _lastEnqueueTime;

    public TrackingQueue() {
        _maximumRecords = 10000;
        _positions = new LinkedList<>();
    }

    public void enqueue(TrackingPosition position) {
        // Beyond 10000 records, the oldest are discarded. Times are kept to whole seconds, as
        // frames and acknowledgements carry them.
        _positions.add(new TrackingPosition(new DateTime(position.getTime().getTicks() / 1000 * 1000), position.getLatitude(), position.getLongitude()));
        _lastEnqueueTime = DateTime.now();
        while (_positions.size() > _maximumRecords)
            _positions.remove(0);
    }

    public TimeSpan getElapsedSpanOfRecords() {
        if (_positions.size() == 0)
            return new TimeSpan(0);
        // Takes last minus first, so it relies on arrival order matching time order.
        return _positions.get(_positions.size() - 1).getTime().subtract(_positions.get(0).getTime());
    }

    public TimeSpan getSpanSinceLastEnqueue() {
        // Null until the first enqueue, so idle-based sending cannot trigger on a queue that was
        // never used.
        if (_lastEnqueueTime == null)
            return null;
        return DateTime.now().subtract(_lastEnqueueTime);
    }

    boolean remove(DateTime start, DateTime end) {
        if (_positions.size() == 0) {
            return false;
        }

        DateTime queueStart = _positions.get(0).getTime();

        // The acknowledgement must start at exactly the oldest record's time.
        if (!queueStart.equals(start)) {
            Log.d(_logTag, String.format("Acknowledgement starting at %s does not match the queue, which starts at %s.",
                    start.toString(), queueStart.toString()));
            return false;
        }

        int removeCount = 0;
        // Example: with times 10, 20, 30, an acknowledgement for 10 to 20 removes two records,
        // while 10 to 25 reaches 30 first and removes nothing. With duplicate end times only up to
        // the first match is removed.
        for (TrackingPosition position : _positions) {
            DateTime time = position.getTime();
            if (time.greaterThan(end))
                return false;

            removeCount++;
            if (time.equals(end)) {
                for (int i = 0; i < removeCount; i++)
                    _positions.remove(0);
                return true;
            }
        }

        return false;
    }

    public TrackingQueueIterator createIterator() {
        return new TrackingQueueIterator(_positions);
    }

}
