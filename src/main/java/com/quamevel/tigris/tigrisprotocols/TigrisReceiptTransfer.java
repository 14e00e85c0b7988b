/*
 * Completes a pending token-protocol request once a message store reports how storing a receipt
 * went. On success the request is answered with a "success" response. On rollback it is completed
 * with an exception. Either outcome makes getCompleted return true.
 */
package com.quamevel.tigris.tigrisprotocols;

import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;
import com.quamevel.tigris.tokenprotocols.TokenProtocolRequest;

class TigrisReceiptTransfer implements ReceiptTransfer
{
	private MessageKey _key;
	private int _receiptCode;
	private boolean _succeeded = false;
	private boolean _rollback = false;
	private Throwable _reason = null;
	private TokenProtocolRequest _request;

	public TigrisReceiptTransfer(TokenProtocolRequest request)
	{
		_request = request;
	}

	public void succeeded()
	{
		_succeeded = true;
		// With no arguments, set gives the response an empty argument list, so the peer receives
		// the bare word "success".
		_request.getResponse().set("success");
		_request.complete();
	}

	public void rollback(Throwable reason)
	{
		_rollback = true;
		_reason = reason;
		// The rollback reason is kept in _reason, but the peer is sent only this generic message.
		_request.completeWithThrow(new Exception("Storing the receipt failed due to an error within the message store."));
	}

	public boolean getCompleted()
	{
		return _succeeded || _rollback;
	}

	public boolean getSuccessful()
	{
		return _succeeded;
	}

	public MessageKey getKey()
	{
		return _key;
	}

	public void setKey(MessageKey key)
	{
		_key = key;
	}

	public int getReceiptCode()
	{
		return _receiptCode;
	}

	public void setReceiptCode(int receiptCode)
	{
		_receiptCode = receiptCode;
	}
}
