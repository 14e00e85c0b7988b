package com.quamevel.tigris.messagestores.mock;

import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageTransfer;

import java.io.UnsupportedEncodingException;

/**
 * Represents a message transfer in the mock message store.
 *
 */
public class MockMessageTransfer implements MessageTransfer
{
	//region Private fields
	
	MessageKey _key;
	int _messageType;
	int _messageSubtype;
	byte[] _data;
	/**
	 * These flags are only recorded; nothing in this class reads them.
	 */
	boolean _succeedCalled;
	boolean _rollbackCalled;
	
	//endregion
	
	//region Conatructor and equality support methods
	
	/*
	 * Creates a new MockMessageTransfer.
	 */
	public MockMessageTransfer(MessageKey key)
	{
		super();
		_key = key;
		// Data starts as an empty array rather than null, so getMessageData and getStringData work
		// before any data is set.
		_data = new byte[0];
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (!(obj instanceof MockMessageTransfer)) return false;
		MockMessageTransfer other = (MockMessageTransfer)obj;
		// Equality and hash use the key only. Two transfers with the same key but different type
		// or data are equal, and a null key throws NullPointerException here.
		return _key.equals(other._key);
	}


	@Override
	public int hashCode()
	{
		return _key.hashCode();
	}

	//endregion
	
	//region MessageTransfer implementation
	
	@Override
	public void succeeded()
	{
		_succeedCalled = true;
	}

	@Override
	public void rollback(Throwable exception)
	{
		_rollbackCalled = true;
	}

	@Override
	public MessageKey getKey()
	{
		return _key;
	}

	@Override
	public int getMessageType()
	{
		return _messageType;
	}
	
	public void setMessageType(int value)
	{
		_messageType = value;
	}

	@Override
	public int getMessageSubtype()
	{
		return _messageSubtype;
	}
	
	public void setMessageSubtype(int value)
	{
		_messageSubtype = value;
	}

	@Override
	public byte[] getMessageData()
	{
		// Returns the stored array itself, so changes made by the caller alter this message.
		return _data;
	}
	
	public void setMessageData(byte[] value)
	{
		_data = value;
	}
	
	//endregion
	
	//region Custom Methods
	
	public String getStringData()
	{
		try
		{
			// Bytes outside the ASCII range decode to the replacement character.
			return new String(_data, "US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
	
	public void setStringData(String value)
	{
		try
		{
			// Characters outside ASCII are encoded as '?'. A null value throws
			// NullPointerException.
			_data = value.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			// The US-ASCII charset is always available; the exception is
			// only caught to keep the compiler happy, and then ignored.
		}
	}
	
	//endregion
}
