/*
 * Creates a new TigrisProtocol on each buildProtocol call, giving each one the same host, reactor
 * and message store factory that were passed to the constructor. Connection failures are forwarded
 * to the host, and the start-of-connect notice is ignored.
 */
package com.quamevel.tigris.tigrisprotocols;

import com.garvozo.reactorcore.IProtocolFactory;
import com.garvozo.reactorcore.Protocol;
import com.garvozo.reactorcore.Reactor;
import com.quamevel.tigris.messagestores.base.MessageStoreFactory;

public class TigrisProtocolFactory implements IProtocolFactory
{
	private Reactor _reactor;
	private MessageStoreFactory _factory;
	private TigrisProtocolHost _host;

	public TigrisProtocolFactory(TigrisProtocolHost host, Reactor reactor, MessageStoreFactory factory)
	{
		_reactor = reactor;
		_factory = factory;
		_host = host;
	}

	public Protocol buildProtocol()
	{
		return new TigrisProtocol(_host, _reactor, _factory);
	}

	public void startedConnecting()
	{
	}

	public void connectionFailed(Exception e)
	{
		_host.connectionFailed(e);
	}
}
