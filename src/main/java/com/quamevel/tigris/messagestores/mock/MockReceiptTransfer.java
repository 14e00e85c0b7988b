package com.quamevel.tigris.messagestores.mock;

import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;

/**
 * A receipt transfer for the Mock Message Store.
 *
 */
class MockReceiptTransfer implements ReceiptTransfer
{
	//region Private Fields
	
	MessageKey _key;
	int _receiptCode;
	/**
	 * These flags are only recorded; nothing in this class reads them.
	 */
	boolean _succeedCalled;
	boolean _rollbackCalled;
	
	//endregion
	
	//region Constructor and equality support
	
	/**
	 * Creates a new MockReceiptTransfer.
	 * @param key - The key of the message this receipt is for.
	 */
	public MockReceiptTransfer(MessageKey key)
	{
		super();
		// The receipt code stays 0 until setReceiptCode is called.
		_key = key;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (!(obj instanceof MockReceiptTransfer)) return false;
		MockReceiptTransfer other = (MockReceiptTransfer)obj;
		// Receipts are equal by message key only, whatever their receipt code.
		return _key.equals(other._key);
	}

	@Override
	public int hashCode()
	{
		return _key.hashCode();
	}

	//endregion
	
	//region ReceiptTransfer methods
	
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
	public int getReceiptCode()
	{
		return _receiptCode;
	}
	
	public void setReceiptCode(int value)
	{
		_receiptCode = value;
	}
	
	//endregion
}
