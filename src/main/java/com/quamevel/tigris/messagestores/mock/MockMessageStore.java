/*
 * Keeps an in-memory queue of outgoing messages and another of receipts, and hands their heads to
 * the host that was passed to open. getNextMessageTransfer and getNextReceiptTransfer answer from
 * a zero-delay timer on the host's reactor. The timer callback either removes the head of the
 * queue or, when the queue is empty, sets an expected flag so that the next enqueue of that kind
 * goes straight to the host. storeMessage answers each stored message with a receipt for the same
 * key and code 0, and storeReceipt just marks the receipt as succeeded. sendMessage may run before
 * open only while no request is pending, because delivery then uses only the queue.
 */
package com.quamevel.tigris.messagestores.mock;

import com.garvozo.reactorcore.TimerCallback;
import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreHost;
import com.quamevel.tigris.messagestores.base.MessageTransfer;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;
import com.quamevel.tigris.messagestores.database.DatabaseMessageTransfer;
import com.quamevel.tigris.messagestores.database.DatabaseReceiptTransfer;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * A mock message store implementation.
 */
public class MockMessageStore implements MessageStore
{
	
	//region Private fields
	
	MessageStoreHost _host;
	Queue<MockMessageTransfer> _messages;
	Queue<MockReceiptTransfer> _receipts;
	Random _seed;
	boolean _closing;
	/**
	 * Each flag records one pending get request of its kind; an enqueue clears it and serves just
	 * that request.
	 */
	boolean _messageExpected;
	boolean _receiptExpected;
	
	//endregion
	
	//region Constructor and Lifetime
	
	public MockMessageStore()
	{
		super();
		_messages = new LinkedList<MockMessageTransfer>();
		_receipts = new LinkedList<MockReceiptTransfer>();
		_seed = new Random();
		_closing = false;
		_messageExpected = false;
		_receiptExpected = false;
	}
	
	@Override
	public void open(MessageStoreHost host)
	{
		_host = host;
	}

	@Override
	public void close()
	{
		_closing = true;
	}

	//endregion
	
	//region Enqueueing Messages
	
	public void sendMessage(int source, int dest, int type, int subtype, byte[] data)
	{
		// Eight random bytes become the message identifier, and the key made from source, dest and
		// these bytes is what MockMessageTransfer uses for equals and hashCode.
		byte[] key = new byte[8];
		_seed.nextBytes(key);
		
		MessageKey theKey = new MessageKey(source, dest, key);
		MockMessageTransfer msg = new MockMessageTransfer(theKey);
		msg.setMessageType(type);
		msg.setMessageSubtype(subtype);
		msg.setMessageData(data);
		
		enqueueMessage(msg);
	}
	
	void enqueueMessage(MockMessageTransfer msg)
	{
		if (_messageExpected)
		{
			_messageExpected = false;
			_host.handleCompletedGetNextMessageTransfer(msg);
		}
		else
		{
			_messages.add(msg);
		}
	}
	
	@Override
	public void messageTransferStart(DatabaseMessageTransfer msg) {}

	@Override
	public void messageTransferRollback(DatabaseMessageTransfer msg) {}

	@Override
	public void messageTransferSucceeded(DatabaseMessageTransfer msg) {}

	@Override
	public void storeMessage(MessageTransfer msg)
	{
		// The receipt reuses the stored message's key with code 0; if a receipt request is
		// pending, it reaches the host before msg.succeeded() runs.
		MockReceiptTransfer reply = new MockReceiptTransfer(msg.getKey());
		reply.setReceiptCode(0);
		this.enqueueReceipt(reply);
		msg.succeeded();
	}
	
	//endregion
	
	//region Receipt Transfers
	
	@Override
	public void receiptTransferStarted(DatabaseReceiptTransfer msg) {}

	@Override
	public void receiptTransferSucceeded(DatabaseReceiptTransfer msg) {}

	@Override
	public void receiptTransferRollback(DatabaseReceiptTransfer msg) {}

	@Override
	public void storeReceipt(ReceiptTransfer receipt)
	{
		receipt.succeeded();
	}
	
	//endregion
	
	//region Sending Transfers to the Tigris Protocol
	
	void enqueueReceipt(MockReceiptTransfer msg)
	{
		if (_receiptExpected)
		{
			_receiptExpected = false;
			_host.handleCompletedGetNextReceiptTransfer(msg);
		}
		else
		{
			_receipts.add(msg);
		}
	}
	
	@Override
	public void getNextMessageTransfer()
	{
		// The answer comes from a timer callback on the host's reactor rather than from inside
		// this call, so the host's completion handler runs outside its own getNext call.
		_host.getReactor().addTimer(0, new TimerCallback() {
			@Override
			public void handleTimerCallback(long handle, Object context) {
				if (_messages.size() > 0)
				{
					_host.handleCompletedGetNextMessageTransfer(_messages.remove());
				}
				else
				{
					_messageExpected = true;
				}
			}
		}, null);
	}
	
	@Override
	public void getNextReceiptTransfer()
	{
		_host.getReactor().addTimer(0, new TimerCallback() {
			@Override
			public void handleTimerCallback(long handle, Object context) {
				if (_receipts.size() > 0)
				{
					_host.handleCompletedGetNextReceiptTransfer(_receipts.remove());
				}
				else
				{
					_receiptExpected = true;
				}
			}
		}, null);
	}
	
	//endregion
}
