/*
 * Runs a single-threaded event loop. Each runLoopIteration waits in select until a channel is
 * ready, the next timer is due or wakeup is called. It then dispatches ready keys to their
 * attached IReactorCallback, hands queued messages to the handler and fires due timers. Other
 * threads reach the loop through enqueueReactorMessage, which blocks while the bounded queue is
 * full. shutdown ends run, which then closes the selector.
 */
package com.garvozo.reactorcore;

import com.quamevel.utilities.TimeSpan;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class Reactor implements Runnable
{
	volatile boolean _running = false;
	volatile boolean _shutdown = false;
	IReactorMessageHandler _handler;
	
	Selector _selector;
	
	/**
	 * The message queue is a ring buffer: the semaphore counts free slots and the AtomicInteger
	 * counts filled ones. With a size of 4, a fifth enqueue blocks until the loop drains messages
	 * and releases permits.
	 */
	Object _queue[];
	Semaphore _queueEnqueuesAvailable;
	AtomicInteger _queueDequeuesAvailable;
	int _queueEnqueueIndex;
	int _queueDequeueIndex;
	
	PriorityQueue<TimerQueueEntry> _timerQueue;
	
	public Reactor(int taskQueueSize) throws IOException
	{
		_selector = Selector.open();
		
		_queue = new Object[taskQueueSize];
		_queueEnqueuesAvailable = new Semaphore(taskQueueSize);
		_queueDequeuesAvailable = new AtomicInteger(0);
		_queueEnqueueIndex = 0;
		_queueDequeueIndex = 0;
		
		_timerQueue = new PriorityQueue<TimerQueueEntry>(16, new TimerQueueEntryComparator());
	}
	
	public void attachHandler(IReactorMessageHandler handler)
	{
		_handler = handler;
	}
	
	public TimerHandle addTimer(TimeSpan timeSpan, TimerCallback callback, Object state)
	{
		// The tick count is added directly to the millisecond clock as the offset.
		return addTimer(timeSpan.getTicks(), callback, state);
	}
	
	public TimerHandle addTimer(long offset, TimerCallback callback, Object state)
	{
		if (_shutdown)
			throw new UnsupportedOperationException();
		
		// Timers hold absolute fire times; an offset of 200 taken when the clock reads 1000 fires
		// at 1200.
		TimerQueueEntry entry = new TimerQueueEntry(TimerQueueEntry.getCurrentTimerTime() + offset, callback, state);
		_timerQueue.add(entry);
		
		return entry;
	}
	
	public void connectStream(IProtocolFactory factory, String hostname, int port)
	{
		if (_shutdown)
			throw new UnsupportedOperationException();
		
		StreamSocketClientConnector connector = new StreamSocketClientConnector(this);
		connector.connect(factory, hostname, port);
	}
	
	public void connectDatagram(IProtocolFactory factory, String hostname, int port)
	{
		if (_shutdown)
			throw new UnsupportedOperationException();
		
		DatagramSocketClientConnector connector = new DatagramSocketClientConnector(this);
		connector.connect(factory, hostname, port);
	}

	public void enqueueReactorMessage(Object message)
	{
		// Waits for a free slot, so a full queue blocks producers instead of overwriting unread
		// messages.
		_queueEnqueuesAvailable.acquireUninterruptibly();
		
		synchronized (_queue)
		{
			_queue[_queueEnqueueIndex] = message;
			_queueEnqueueIndex = (_queueEnqueueIndex + 1) % _queue.length;
			
			_queueDequeuesAvailable.addAndGet(1);
		}
		
		// Wakes a blocked select so the message is handled on this pass rather than after the next
		// event.
		_selector.wakeup();
	}
	
	public SelectionKey add(AbstractSelectableChannel channel, int ops, IReactorCallback callback)
	{
		if (_shutdown)
			throw new UnsupportedOperationException();
		
		try
		{
			SelectionKey key = channel.register(_selector, ops);
			key.attach(callback);
			return key;
		}
		catch (ClosedChannelException ex)
		{
			// ignore
			return null;
		}
	}
	
	void runLoopIteration() throws IOException
	{
		/*
		 * wait for socket events, at most until the next timer is due
		 */
		if (!_timerQueue.isEmpty())
		{
			// If the earliest timer is already due, nextTimer is zero or less and select is
			// skipped, because select(0) would block with no limit. A timer due in 120 ms gives
			// select(120).
			long nextTimer = _timerQueue.peek().getFireAt() - TimerQueueEntry.getCurrentTimerTime();
			if (nextTimer > 0)
				_selector.select(nextTimer);
		}
		else
		{
			_selector.select();
		}
		
		/*
		 * check socket events
		 */
		Iterator<SelectionKey> iter = _selector.selectedKeys().iterator();
		while (iter.hasNext())
        {
            SelectionKey key = iter.next();
            
            // Selected keys stay in the set until removed; without this the same key would be
            // dispatched again on the next pass.
            iter.remove();
            
            IReactorCallback callback = (IReactorCallback)key.attachment();
            callback.onReactorCallback(key);
        }
		
		/*
		 * check queued tasks
		 */
		int availCount = _queueDequeuesAvailable.getAndSet(0);
		
		// Only the messages counted by getAndSet are drained; later enqueues wait for the next
		// pass.
		for (int i = 0; i < availCount; ++i)
		{
			Object message = _queue[_queueDequeueIndex];
			_queueDequeueIndex = (_queueDequeueIndex + 1) % _queue.length;
			
			if (_handler != null)
				_handler.handleReactorMessage(message);
		}
		
		if (availCount > 0)
			_queueEnqueuesAvailable.release(availCount);
		
		/*
		 * fire off timers
		 */
		while (!_timerQueue.isEmpty())
		{
			// With the 50 ms look-ahead, a timer due 30 ms from now fires on this pass instead of
			// costing another short select.
			long now = TimerQueueEntry.getCurrentTimerTime() + 50; // look ahead at least 50 ms
			TimerQueueEntry timer = _timerQueue.peek();
			
			if (!timer.isFireable(now))
				break;
			
			_timerQueue.poll();
			timer.fire();
		}
	}
	
	public void run()
	{
		_running = true;
				
		try
		{
			while (_running)
			{
				runLoopIteration();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				_selector.close();
			}
			catch (IOException ex)
			{
				// ignore
			}
		}
	}
	
	public void shutdown()
	{
		_running = false;
		_shutdown = true;
		
		// Unblocks select so that the loop sees _running as false after the current pass.
		_selector.wakeup();
	}
}
