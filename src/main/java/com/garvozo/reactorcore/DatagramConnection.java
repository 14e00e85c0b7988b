/*
 * Adapts a connected DatagramChannel to IConnection. startConnection registers the channel with
 * the reactor for reads. send queues outgoing buffers and writes them until the channel accepts no
 * more. onReactorCallback passes each received datagram to the Protocol and resumes writing once
 * the channel becomes writable. Every close path cancels the key, closes the channel, clears
 * _isConnected and reports a CloseReason to the Protocol.
 */
package com.garvozo.reactorcore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.LinkedList;
import java.util.Queue;

public class DatagramConnection implements IReactorCallback,  IConnection
{
	/**
	 * _isConnected guards send and every close path; _waitingToTransmit stays true while a
	 * datagram waits for OP_WRITE.
	 */
	boolean _isConnected = false;
	boolean _waitingToTransmit = false;
	DatagramChannel _socket;
	SelectionKey _socketKey;
	Queue<ByteBuffer> _transmitQueue = new LinkedList<ByteBuffer>();
	ByteBuffer _transmitBuffer;
	ByteBuffer _receiveBuffer;
	Reactor _reactor;
	Protocol _protocol;

	protected DatagramConnection(Reactor reactor, Protocol protocol)
	{
		super();
		_reactor = reactor;
		_protocol = protocol;
	}

	void startConnection(DatagramChannel socket)
	{
		if (_isConnected)
			throw new UnsupportedOperationException();

		_isConnected = true;
		_socket = socket;

		_socketKey = _reactor.add(socket, SelectionKey.OP_READ, this);

		// Each read takes one datagram, and the channel silently drops any bytes beyond these
		// 1500.
		_receiveBuffer = ByteBuffer.allocate(1500);
		_receiveBuffer.clear();
	}

	public void send(ByteBuffer data)
	{
		if (!_isConnected)
			throw new UnsupportedOperationException("An attempt was made to send data through a closed socket.");
		
		// Empty buffers are dropped, since writing zero bytes would look like a full send buffer.
		if (data.remaining() == 0)
			return;
		
		_transmitQueue.add(data);

		kickSendBuffers();
	}

	void kickSendBuffers()
	{
		if (_waitingToTransmit)
			return;

		while (_transmitBuffer != null || _transmitQueue.size() > 0)
		{
			if (_transmitBuffer == null)
				_transmitBuffer = _transmitQueue.remove();

			int bytesTransmitted;

			try
			{
				bytesTransmitted = _socket.write(_transmitBuffer);
			}
			catch (IOException ex)
			{
				handleSocketException(ex);
				return;
			}

			if (bytesTransmitted < 0)
			{
				handleSocketClosed();
				return;
			}
			else if (bytesTransmitted == 0)
			{
				// Zero means the datagram was not sent, so it stays in _transmitBuffer and
				// OP_WRITE is requested so that onReactorCallback can retry it.
				_waitingToTransmit = true;
				_socketKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				return;
			}
			else
			{
				// A datagram write sends the whole buffer or nothing, so any positive count
				// finishes this buffer.
				_transmitBuffer = null;
			}
		}
	}

	public void onReactorCallback(SelectionKey key) throws IOException
	{
		if (key.isValid() && key.isReadable())
		{
			int readCount;

			try
			{
				readCount = _socket.read(_receiveBuffer);
			}
			catch (IOException ex)
			{
				handleSocketException(ex);
				return;
			}

			if (readCount < 0)
			{
				handleSocketClosed();
				return;
			}

			// The buffer is cleared and reused after the call, so the Protocol must consume or
			// copy the data inside dataReceived.
			_receiveBuffer.flip();
			
			_protocol.dataReceived(_receiveBuffer);
			
			_receiveBuffer.clear();
		}

		if (key.isValid() && key.isWritable())
		{
			// Dropping OP_WRITE again stops the selector from reporting writability on every pass
			// while nothing is waiting.
			_waitingToTransmit = false;
			_socketKey.interestOps(SelectionKey.OP_READ);
			kickSendBuffers();
		}
	}

	void closeSocketWhileIgnoringErrors()
	{
		try
		{
			_socketKey.cancel();
			_socket.close();
		}
		catch (IOException ex)
		{
			// errors while closing are ignored
		}
	}

	public void loseConnection()
	{
		if (!_isConnected)
			return;

		// Here the Protocol is told before the channel closes, while _isConnected is still true.
		_protocol.connectionLost(CloseReason.LocalClose);
		closeSocketWhileIgnoringErrors();

		_isConnected = false;
	}

	void handleSocketClosed()
	{
		if (!_isConnected)
			return;
		
		_protocol.connectionLost(CloseReason.RemoteClose);
		closeSocketWhileIgnoringErrors();

		_isConnected = false;
	}
	
	void handleProtocolException(Exception ex)
	{
		if (!_isConnected)
			return;
		
		closeSocketWhileIgnoringErrors();
		_isConnected = false;
		
		_protocol.connectionLost(CloseReason.ProtocolException);
	}

	void handleSocketException(Exception ex)
	{
		if (!_isConnected)
			return;
		
		closeSocketWhileIgnoringErrors();
		_isConnected = false;
		
		_protocol.connectionLost(CloseReason.SocketError);
	}
	
	void handleSocketReadFailed(Exception ex)
	{
		if (!_isConnected)
			return;
		
		closeSocketWhileIgnoringErrors();
		_isConnected = false;
		
		_protocol.connectionLost(CloseReason.SocketError);
	}
}
