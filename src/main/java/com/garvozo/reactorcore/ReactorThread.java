/*
 * Owns a Reactor and runs its loop on a dedicated thread that start creates once.
 */
package com.garvozo.reactorcore;

import java.io.IOException;

public class ReactorThread
{
	Reactor _reactor;
	Thread _thread;
	
	public ReactorThread(int taskQueueSize) throws IOException
	{
		super();
		_reactor = new Reactor(taskQueueSize);
		_thread = null;
	}
	
	public Reactor getReactor()
	{
		return _reactor;
	}
	
	public Thread getThread()
	{
		return _thread;
	}
	
	public void start()
	{
		if (_thread != null)
			return;
		
		_thread = new Thread(_reactor);
		_thread.start();
	}
	
	public void stop()
	{
		_reactor.shutdown();
		try
		{
			// Waits at most 5000 ms; if the loop is still running after that, the reference is
			// dropped anyway.
			if (_thread != null)
				_thread.join(5000);
		}
		catch (InterruptedException ex)
		{
			// keep the interrupt status and the thread reference
			Thread.currentThread().interrupt();
			return;
		}
		
		_thread = null;
	}
}
