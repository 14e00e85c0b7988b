/*
 * Opens a non-blocking DatagramChannel fixed to one remote address and wraps it in a
 * DatagramConnection that reads through the reactor. The Protocol is built only once opening,
 * configuring and resolving the address have succeeded. A failure closes the channel and goes to
 * connectionFailed.
 */
package com.garvozo.reactorcore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.UnresolvedAddressException;

public class DatagramSocketClientConnector
{
	DatagramChannel _socket = null;
	IProtocolFactory _factory = null;
	Reactor _reactor;
	
	public DatagramSocketClientConnector(Reactor reactor)
	{
		super();
		_reactor = reactor;
	}
	
	public void connect(IProtocolFactory factory, String hostname, int port)
	{
		_factory = factory;
		
		factory.startedConnecting();
		
		_socket = null;
		try
		{
			_socket = DatagramChannel.open();
			_socket.configureBlocking(false);
			// Connecting a datagram channel only fixes its peer address, so there is no handshake
			// to wait for and the connection starts at once.
			_socket.connect(new InetSocketAddress(hostname, port));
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

		Protocol proto;

		proto = _factory.buildProtocol();

		DatagramConnection conn = new DatagramConnection(_reactor, proto);
		conn.startConnection(_socket);

		proto.makeConnection(conn);
	}

	private void closeSocket()
	{
		if (_socket == null)
			return;
		try
		{
			_socket.close();
		}
		catch (IOException ex)
		{
		}
		// Nulling the field makes a repeated close return early.
		_socket = null;
	}
}
