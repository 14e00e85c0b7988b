/*
 * Starts a non-blocking TCP connect and hands the connected socket to a new SocketConnection.
 * connect either fails at once and reports to connectionFailed, or registers this connector with
 * the reactor. onReactorCallback then finishes the connect, builds the Protocol and passes the
 * selection key on to the connection.
 */
package com.garvozo.reactorcore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

public class StreamSocketClientConnector implements IReactorCallback
{
	SocketChannel _socket = null;
	SelectionKey _socketKey = null;
	IProtocolFactory _factory = null;
	Reactor _reactor;
	
	public StreamSocketClientConnector(Reactor reactor)
	{
		super();
		_reactor = reactor;
	}
	
	public void connect(IProtocolFactory factory, String hostname, int port)
	{
		_factory = factory;
		boolean connectedAtOnce;
		
		try
		{
			_socket = SocketChannel.open();
			_socket.configureBlocking(false);
			connectedAtOnce = _socket.connect(new InetSocketAddress(hostname, port));
		}
		catch (IOException ex)
		{
			closeSocket();
			_factory.connectionFailed(ex);
			return;
		}
		catch (UnresolvedAddressException  ex)
		{
			closeSocket();
			_factory.connectionFailed(ex);
			return;
		}
		
		// startedConnecting is reported only after the connect call succeeds; immediate failures
		// go straight to connectionFailed.
		factory.startedConnecting();
		
		// A connect that completes at once never becomes connectable, but the socket is writable.
		_reactor.add(_socket, connectedAtOnce ? SelectionKey.OP_WRITE : SelectionKey.OP_CONNECT, this);
	}

	public void onReactorCallback(SelectionKey key) throws IOException
	{
		if (!key.isConnectable() && !key.isWritable())
			throw new UnsupportedOperationException();
		
		try
		{
			// Completes a pending connect, or returns at once for a socket that is already
			// connected.
			_socket.finishConnect();
		}
		catch (IOException ex)
		{
			_factory.connectionFailed(ex);
			
			try
			{
				key.cancel();
				_socket.close();
			}
			catch (IOException ex2)
			{
				
			}
			
			return;
		}

		Protocol proto;

		proto = _factory.buildProtocol();

		SocketConnection conn = new SocketConnection(_reactor, proto);
		// The connection takes over the key, so this connector receives no further events.
		conn.startConnection(_socket, key);

		// makeConnection comes last, so connectionMade can already send through a started
		// connection.
		proto.makeConnection(conn);
	}

	private void closeSocket()
	{
		try
		{
			if (_socket != null)
				_socket.close();
		}
		catch (IOException ex)
		{
			
		}
	}
}
