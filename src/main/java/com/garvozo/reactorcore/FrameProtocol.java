package com.garvozo.reactorcore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class FrameProtocol extends Protocol
{
	/**
	 * A frame header that announces more than this is refused like a negative length, so a peer
	 * cannot make this side allocate any size it names.
	 */
	private static final int _maximumFrameLength = 16 * 1024 * 1024;

	ByteBuffer _smallBuffer;
	ByteBuffer _receiveBuffer;
	boolean _receivedHeader;
	
	public FrameProtocol()
	{
		super();
		_smallBuffer = ByteBuffer.allocate(4096);
		_receiveBuffer = _smallBuffer;
		_receiveBuffer.limit(4); // we restore the limit to this after handling a frame
		_receivedHeader = false;
	}
	
	protected abstract void handleReceivedFrame(ByteBuffer frame);
	
	@Override
	protected void dataReceived(ByteBuffer data)
	{
		while (data.hasRemaining())
		{
			int copy = Math.min(data.remaining(), _receiveBuffer.remaining());
			
			int prevLimit = data.limit();
			data.limit(data.position() + copy);
			_receiveBuffer.put(data);
			data.limit(prevLimit);
			
			if (!_receiveBuffer.hasRemaining())
			{
				_receiveBuffer.position(0);
				
				if (!_receivedHeader)
				{
					_receiveBuffer.order(ByteOrder.BIG_ENDIAN);
					int messageSize = _receiveBuffer.getInt();
					
					if (messageSize < 0 || messageSize > _maximumFrameLength)
					{
						// a frame cannot have a negative or oversized length; the stream is not usable any more
						_receiveBuffer.rewind();
						_receiveBuffer.limit(4);
						this.getConnection().loseConnection();
						return;
					}
					
					if (messageSize <= _smallBuffer.capacity())
					{
						// enough room for it in the small buffer; configure small buffer for receiving the contents
						_receiveBuffer.rewind();
						_receiveBuffer.limit(messageSize);
					}
					else
					{
						// not enough room for the message in small buffer; redirect receive into a temporary buffer
						_receiveBuffer = ByteBuffer.allocate(messageSize);
					}
					
					_receivedHeader = true;
				}
				else
				{
					handleReceivedFrame(_receiveBuffer);

					_receiveBuffer = _smallBuffer;
					_receiveBuffer.rewind();
					_receiveBuffer.limit(4); // return limit to the original value it was right after construction
					
					_receivedHeader = false;
				}
			}
		}
	}
	
	protected void sendFrame(ByteBuffer data)
	{
		ByteBuffer thisHeader = ByteBuffer.allocate(4);
		thisHeader.order(ByteOrder.BIG_ENDIAN);
		thisHeader.putInt(data.remaining());
		thisHeader.flip();
	
		this.getConnection().send(thisHeader);
		this.getConnection().send(data);
	}
}
