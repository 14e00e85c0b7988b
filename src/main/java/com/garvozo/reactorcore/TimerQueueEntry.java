/*
 * One scheduled callback with an absolute fire time on the millisecond clock; the entry is also
 * the handle that cancels it.
 */
package com.garvozo.reactorcore;

public class TimerQueueEntry implements TimerHandle
{
	long _fireAt;
	TimerCallback _callback;
	Object _state;
	boolean _fired;
	boolean _cancelled;
	
	public TimerQueueEntry(long fireAt, TimerCallback callback, Object state)
	{
		super();
		_fireAt = fireAt;
		_callback = callback;
		_state = state;
		_fired = false;
		_cancelled = false;
	}
	
	public static long getCurrentTimerTime()
	{
		return java.lang.System.currentTimeMillis();
	}
	
	public boolean isFireable(long currentTime)
	{
		return _fireAt <= currentTime;
	}
	
	public void cancel()
	{
		_cancelled = true;
	}
	
	public void fire()
	{
		// A cancelled entry is still polled when it comes due but returns here without calling
		// back.
		if (_cancelled)
			return;
		
		if (_fired)
			throw new UnsupportedOperationException();
		
		try
		{
			_callback.handleTimerCallback(_fireAt, _state);
		}
		finally
		{
			// Set in finally, so a callback that throws still counts as fired, and a second fire
			// throws.
			_fired = true;
		}
	}

	public long getFireAt()
	{
		return _fireAt;
	}
}
