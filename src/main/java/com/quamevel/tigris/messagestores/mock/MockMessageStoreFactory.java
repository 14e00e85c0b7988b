package com.quamevel.tigris.messagestores.mock;

import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreFactory;
import com.quamevel.tigris.messagestores.base.MessageStorePlaintextCredentials;

/**
 * A message store factory that produces mock stores.
 */
public class MockMessageStoreFactory implements MessageStoreFactory
{
	//region Private Fields
	
	int _hostNumber;
	String _password;
	
	//endregion
	
	//region Constructor
	
	/**
	 * Creates a new MockMessageStoreFactory.
	 * @param hostNumber - The host number of the mock store.
	 * @param password - The password for the mock store.
	 */
	public MockMessageStoreFactory(int hostNumber, String password)
	{
		super();
		_hostNumber = hostNumber;
		_password = password;
	}
	
	//endregion
	
	//region Public Methods
	
	@Override
	public Object getCredentials()
	{
		// A new credentials object is built on every call, from the values given to the
		// constructor.
		return new MessageStorePlaintextCredentials(_hostNumber, _password);
	}

	@Override
	public MessageStore getStore()
	{
		// Each new store starts with one message from this host to itself (type 1, subtype 2), so
		// a fresh connection has something to send at once.
		MockMessageStore store = new MockMessageStore();
		
		// We send a single message in here, as a loopback.
		store.sendMessage(_hostNumber, _hostNumber, 1, 2, new byte[]{1, 2, 3, 4});
		
		return store;
	}

	@Override
	public boolean checkCredentials(Object credentials) {return false;}

	@Override
	public boolean getCanAuthenticate() {return true;}

	@Override
	public boolean getRequiresAuthentication() {return false;}
	
	//endregion
	
}
