package com.quamevel.tigris.tigrisprotocols;

import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageTransfer;

/**
 * A basic message transfer object.
 *
 */
class TigrisMessageTransfer implements MessageTransfer
{
	//region public fields
	
	public MessageKey _key;
	/**
	 * These public fields can be written directly, bypassing the setters.
	 */
	public int _messageType;
	public int _messageSubtype;
	
	//endregion
	
	//region private fields
	
	private boolean _succeeded=false;
	/**
	 * The two flags are independent. If both succeeded and rollback are called, getSuccessful
	 * still returns true.
	 */
	private boolean _rollback=false;
	/**
	 * Stays null until setMessageData is called.
	 */
	private byte[] _data;
	private Throwable _reason;
	
	//endregion
	
	//region Constructors and MessageTransfer overrides
	
	/**
	 * Creates a new TigrisMessageTransfer.
	 */
	public TigrisMessageTransfer()
	{
		super();
	}

	@Override
	public void succeeded()
	{
		_succeeded = true;
	}

	@Override
	public void rollback(Throwable exception)
	{
		_rollback = true;
		_reason = exception;
	}

	//endregion
	
	//region Public helper methods
	
	public boolean getCompleted()
	{
		// SendHandler checks this right after storeMessage, so a store must finish the transfer
		// before storeMessage returns.
		return _succeeded || _rollback;
	}

	public boolean getSuccessful()
	{
		return _succeeded;
	}
	
	//endregion
	
	//region MessageTransfer interface implementation

	@Override
	public MessageKey getKey()
	{
		return _key;
	}
	
	public void setKey(MessageKey value)
	{
		_key = value;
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
		return _data;
	}
	
	public void setMessageData(byte[] value)
	{
		_data = value;
	}
	
	//endregion
}
