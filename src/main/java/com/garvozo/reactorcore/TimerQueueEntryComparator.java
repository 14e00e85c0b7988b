/*
 * Orders timer entries by fire time, earliest first; Long.compare avoids the overflow that
 * subtraction could cause.
 */
package com.garvozo.reactorcore;

import java.util.Comparator;

public class TimerQueueEntryComparator implements Comparator<TimerQueueEntry>
{
	public int compare(TimerQueueEntry a, TimerQueueEntry b)
	{
		return Long.compare(a._fireAt, b._fireAt);
	}
}
