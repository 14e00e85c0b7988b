/*
 * Thin cursor over the queue's own list rather than a copy: moveNext advances, and get returns the
 * current position, which is null before the first successful moveNext.
 */
package com.quamevel.envoy.tracking;

import java.util.Iterator;
import java.util.List;

public class TrackingQueueIterator {

    private final Iterator<TrackingPosition> _positionsIterator;

    private TrackingPosition _current;

    public TrackingQueueIterator(List<TrackingPosition> positions) {
        _positionsIterator = positions.iterator();
    }

    public boolean moveNext() {
        if (!_positionsIterator.hasNext())
            return false;

        _current = _positionsIterator.next();
        return true;
    }

    public TrackingPosition get() {
        return _current;
    }

}
