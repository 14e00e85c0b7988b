/*
 * Runs the Tigris command set on top of TokenProtocol and serves as the host of a local message
 * store. When the connection comes up, a peer whose factory can authenticate issues
 * 'authenticate', and the other side's AuthenticateHandler checks the version, the method and the
 * credentials. On success either side creates and opens the store and starts two loops. Messages
 * fetched from the store go out with 'send', preceded once by a 'set forwarding-timeout-intent'.
 * Receipts go out with 'acknowledge', and each successful response asks the store for the next
 * item. Incoming 'send' and 'acknowledge' requests are passed into the store, and fatal paths go
 * through shutdown, which records a reason and closes the connection.
 */
package com.quamevel.tigris.tigrisprotocols;

import android.util.Log;

import com.garvozo.reactorcore.CloseReason;
import com.garvozo.reactorcore.Reactor;
import com.quamevel.tigris.exceptions.FailureException;
import com.quamevel.tigris.exceptions.ProtocolException;
import com.quamevel.tigris.exceptions.ShutdownException;
import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreFactory;
import com.quamevel.tigris.messagestores.base.MessageStoreHost;
import com.quamevel.tigris.messagestores.base.MessageStorePlaintextCredentials;
import com.quamevel.tigris.messagestores.base.MessageTransfer;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;
import com.quamevel.tigris.tokenprotocols.Line;
import com.quamevel.tigris.tokenprotocols.TokenProtocol;
import com.quamevel.tigris.tokenprotocols.TokenProtocolCommander;
import com.quamevel.tigris.tokenprotocols.TokenProtocolHandler;
import com.quamevel.tigris.tokenprotocols.TokenProtocolRequest;

/**
 * Implements the Tigris communication protocol set.
 */
public class TigrisProtocol extends TokenProtocol implements MessageStoreHost {
    /**
     * Sent as the first argument of 'authenticate' and compared with the incoming version; any
     * other value is refused with unsupported-version-number.
     */
    public final int ProtocolVersion = 1;
	private boolean _shutdown;
	private Reactor _reactor;
	private ShutdownReasons _shutdownReason;
	private TigrisProtocolHost _host;
	private MessageStoreFactory _storeFactory = null;
	private MessageStore _store = null;
	/**
	 * False until the first message is fetched, which triggers the set command instead of 'send';
	 * that message is then sent from the set command's response handler.
	 */
	private boolean _sendConfigured = false;
	
	static final String _logTag = "TigrisProtocol";
	
	/**
	 * Registers the handlers for the four incoming commands; the store is not created here, so
	 * _store stays null until authentication succeeds on either side.
	 */
	public TigrisProtocol(TigrisProtocolHost host, Reactor reactor, MessageStoreFactory factory)
	{
		super(reactor);
		_reactor = reactor;
		_host = host;
		_storeFactory = factory;
		
		// Set up the protocol to route these commands through our handlers.
		this.addHandler("authenticate", new AuthenticateHandler());
		this.addHandler("quit", new QuitHandler());
		this.addHandler("send", new SendHandler());
		this.addHandler("acknowledge", new AcknowledgeHandler());
		
		_shutdownReason = ShutdownReasons.Unknown;
		_shutdown = false;
	}
	
	public MessageStore getMessageStore()
	{
		return _store;
	}

	//region Implementation of the BaseProtocol

	/**
	 * Overrode this, because if authentication has been enabled by a client, we need to 
	 * issue the authenticate command as soon as the connection comes up.
	 */
	@Override
	protected void connectionMade()
	{
		Log.i(_logTag, "Established Tigris Connection.");
		
		super.connectionMade();
		// The client side sends its credentials as soon as the connection is up; the cast requires
		// getCredentials to return MessageStorePlaintextCredentials. The arguments are version 1,
		// method, host number and password, the order in which AuthenticateHandler reads them.
		if (_storeFactory.getCanAuthenticate())
		{
			MessageStorePlaintextCredentials credentials = (MessageStorePlaintextCredentials)_storeFactory.getCredentials();
			this.issueCommand(
					new AuthenticateCommander(),
					"authenticate",
					1,
					"plaintext",
					credentials.getHostNumber(),
					credentials.getPassword()
					);
		}
		// The host is told about the connection before any authenticate response arrives, so
		// getMessageStore may still return null at that point.
		_host.connectionEstablished(this);
	}

	public boolean getHasShutdown()
	{
		return _shutdown;
	}
	
	public ShutdownReasons getShutdownReason()
	{
		return _shutdownReason;
	}
	
	@Override
	protected void onFatalProtocolError(String description) {
		_shutdownReason = ShutdownReasons.ProtocolError;
	}

	@Override
	protected void connectionLost(CloseReason reason) {
		// _shutdown is only set here, so this branch runs on the first loss; a non-local close
		// becomes Disconnected, while a local close keeps the reason that shutdown stored.
		if (!_shutdown)
		{
			/* If we got here, either someone shut us down through the shutdown()
			method, or the connection was lost normally.
			*/
			if (reason != CloseReason.LocalClose)
			{
				_shutdownReason = ShutdownReasons.Disconnected;
			}
		}
		_shutdown = true;
		super.connectionLost(reason);
		Log.i(_logTag, "Tigris connection lost, closing message store.");
		// The store exists only after authentication has succeeded, hence the null check.
		if (_store != null)
			_store.close();
		_host.connectionLost(this, reason);
	}
	
	//endregion
	
	//region Public/Internal protocol dumping methods.
	
	/**
	 * Closes this Tigris Protocol connection if it is not yet shut down already, and
	 * sets the shutdown reason to show why we shut down.
	 * @param reason - The reason for the shutdown.
	 */
	void shutdown(ShutdownReasons reason)
	{
		// The guard uses _shutdown, which only connectionLost sets, so once the connection is
		// gone, later reasons are ignored.
		if (!_shutdown)
		{
			_shutdownReason = reason;
			this.close();
			Log.i(_logTag, String.format("Closed Tigris connection. (%s)", reason));
		}
	}
	
	/**
	 * Shut the connection down, because an exception was thrown somewhere.
	 * @param reason - The shutdown reason.
	 * @param exception - The exception that caused the shutdown to happen.
	 */
	void shutdown(ShutdownReasons reason, Throwable exception)
	{
		if (!_shutdown)
		{
			_shutdownReason = reason;
			this.close();
			Log.e(_logTag, "Closed Tigris connection; an unhandled exception occurred.");
			//TODO: Possibily log the exception...
		}
	}
	
	/**
	 * A local quit is stored as LocalQuit; connectionLost keeps it if the close reports
	 * LocalClose.
	 */
	public void closeProtocol()
	{
		shutdown(ShutdownReasons.LocalQuit);
	}

	//endregion
	
	//region The private command management structure

	private class AuthenticateCommander implements TokenProtocolCommander {

		@Override
		public void handleResponse(Line response) {
			Log.i(_logTag, "Authenticated Tigris Connection.");
			
			// Crank up the message store...
			try
			{
				// Client-side store start after the remote peer accepted 'authenticate'; an
				// exception from getStore or open shuts the connection down with StoreFailure and
				// skips starting the loops.
				_store = _storeFactory.getStore();
				_store.open(TigrisProtocol.this);
			}
			catch (Throwable ex)
			{
				Log.e(_logTag, "Unable to open local message store.");
				TigrisProtocol.this.shutdown(ShutdownReasons.StoreFailure, ex);
				return;
			}
			
			// Start our main send/acknowledge loops.
			TigrisProtocol.this.startGettingMessages();
			TigrisProtocol.this.startGettingReceipts();
			Log.d(_logTag, "Authentication completed, Tigris protocol connection established.");
		}

		@Override
		public void handleFailure(String reason, String message) {
			if (reason == "connection-lost")
			{
				Log.e(_logTag, "Authentication failed because the connection was lost.");
			}
			else
			{
				Log.e(_logTag, String.format("Authentication failed: %s", message));
			}
			// Any authentication failure ends the connection with ProtocolError.
			TigrisProtocol.this.shutdown(ShutdownReasons.ProtocolError);
		}
		
	}
	
	private class AuthenticateHandler implements TokenProtocolHandler {

		@Override
		public void handleRequest(TokenProtocolRequest request) {
			// Arguments are read in the order the client sends them: version, method, host number,
			// password.
			int version = request.getCommand().getIntegerArgument(0);
			String method = request.getCommand().getStringArgument(1);
			int hostNumber = request.getCommand().getIntegerArgument(2);
			String password = request.getCommand().getStringArgument(3);
			
			// Set up some parameters
			if (version != ProtocolVersion)
			{
				throw new FailureException(
						"unsupported-version-number", 
						String.format("The specified version (%s) is not supported by this server software.",
								version));
			}
			
			if (!"plaintext".equals(method))
			{
				throw new FailureException(
						"unsupported-authentication-method",  
						String.format("The requested authentication method (\"%s\") is not supported by this server software.",
								method));
			}
			
			// A non-null store means this connection has already authenticated, in either
			// direction.
			if (_store != null)
			{
				throw new ProtocolException("The connection has already been authenticated.");
			}
			
			// Only a factory that requires authentication accepts this command; a client-side
			// factory rejects it with a ProtocolException.
			if (!_storeFactory.getRequiresAuthentication())
			{
				throw new ProtocolException("This peer does not support the authenticate command; it is a client.");
			}
			
			if (!_storeFactory.checkCredentials(new MessageStorePlaintextCredentials(hostNumber, password)))
			{
				throw new FailureException("bad-password",  "Unable to authenticate the connection; the supplied password is not correct.");
			}
			
			// We're here, then we authenticated successfully.
			_store = _storeFactory.getStore();
			_store.open(TigrisProtocol.this);
			
			// Start our main send/acknowledge loops.
			TigrisProtocol.this.startGettingMessages();
			TigrisProtocol.this.startGettingReceipts();
			
			// And send back the success.
			request.getResponse().set("success");
			request.complete();
		}
		
	}
	
	private class SendHandler implements TokenProtocolHandler {

		@Override
		public void handleRequest(TokenProtocolRequest request) {
			// Arguments are source, destination, identifier, type, subtype and data; they are
			// parsed before the authentication check.
			TigrisMessageTransfer msg = new TigrisMessageTransfer();
			msg.setKey(new MessageKey(
					request.getCommand().getIntegerArgument(0),
					request.getCommand().getIntegerArgument(1),
					request.getCommand().getArgument(2)
					));
			msg.setMessageType(request.getCommand().getIntegerArgument(3));
			msg.setMessageSubtype(request.getCommand().getIntegerArgument(4));
			msg.setMessageData(request.getCommand().getArgument(5));

			if (_store == null)
			{
				throw new ProtocolException("The send command is not available until the connection is authenticated.");
			}
			
			// storeMessage must finish synchronously by calling succeeded or rollback before it
			// returns; a transfer left incomplete makes this handler throw IllegalStateException.
			_store.storeMessage(msg);
			if (!msg.getCompleted())
			{
				throw new IllegalStateException();
			}
			
			if (msg.getSuccessful())
			{
				request.getResponse().set("success");
				request.complete();
			}
			else
			{
				request.completeWithThrow(new Exception("Storing the message failed due to an error within the message store."));
			}
		}

	}
	
	private class SendCommander implements TokenProtocolCommander {

		MessageTransfer _transfer;
		
		public SendCommander(MessageTransfer transfer)
		{
			_transfer = transfer;
		}
		
		/**
		 * A successful remote send completes the store's transfer and fetches the next message, so
		 * this loop keeps one send in flight at a time.
		 */
		@Override
		public void handleResponse(Line response) {
			_transfer.succeeded();
			TigrisProtocol.this.startGettingMessages();
		}

		/**
		 * On a lost connection the transfer is rolled back and returns without calling shutdown,
		 * leaving the close to connectionLost. Other failures roll back and shut down with
		 * SendFailure.
		 */
		@Override
		public void handleFailure(String reason, String message) {
			if (reason == "connection-lost")
			{
				_transfer.rollback(new ShutdownException("The connection was lost."));
				return;
			}
			else
			{
				_transfer.rollback(new ProtocolException(("An error occurred on the remote side.")));
			}
			TigrisProtocol.this.shutdown(ShutdownReasons.SendFailure);
			Log.e(_logTag, "An error issuing the send command on a remote host.");
		}
		
	}
	
	private class SetForwardingTimeoutIntentCommander implements TokenProtocolCommander
	{
		MessageTransfer _transfer;
		
		public SetForwardingTimeoutIntentCommander(MessageTransfer transfer)
		{
			_transfer = transfer;
		}
		
		/**
		 * Once the peer accepts the set command, the held message is sent with the same arguments
		 * as the normal send path, and SendCommander then continues the loop.
		 */
		@Override
		public void handleResponse(Line response) {
			TigrisProtocol.this.issueCommand(new SendCommander(_transfer),
				"send",
				_transfer.getKey().getSource(),
				_transfer.getKey().getDestination(),
				_transfer.getKey().getIdentifier(),
				_transfer.getMessageType(),
				_transfer.getMessageSubtype(),
				_transfer.getMessageData());
		}

		@Override
		public void handleFailure(String reason, String text) {
			if (reason == "connection-lost")
			{
				_transfer.rollback(new ShutdownException("The connection was lost."));
				return;
			}
			else
			{
				_transfer.rollback(new ProtocolException("An error occurred on the remote side."));
			}
			TigrisProtocol.this.shutdown(ShutdownReasons.SendFailure);
			Log.e(_logTag, "An error issuing the send command on a remote host.");
		}

	}
	
	/**
	 * Receipt counterpart of SendCommander: success marks the receipt and fetches the next one;
	 * remote errors roll back and shut down with AcknowledgeFailure.
	 */
	private class AcknowledgeCommander implements TokenProtocolCommander
	{
		ReceiptTransfer _transfer;
		
		public AcknowledgeCommander(ReceiptTransfer transfer)
		{
			_transfer = transfer;
		}

		@Override
		public void handleResponse(Line response) {
			_transfer.succeeded();
			TigrisProtocol.this.startGettingReceipts();
		}

		@Override
		public void handleFailure(String reason, String message) {
			if (reason == "connection-lost")
			{
				_transfer.rollback(new ShutdownException("The connection was lost."));
			}
			else
			{
				_transfer.rollback(new ProtocolException("An error occurred on the remote side."));
				TigrisProtocol.this.shutdown(ShutdownReasons.AcknowledgeFailure);
				Log.e(_logTag, "An error issuing the acknowledge command on a remote host.");
			}
		}
		
	}
	
	private class QuitHandler implements TokenProtocolHandler {

		@Override
		public void handleRequest(TokenProtocolRequest request) {
			// A remote quit is not answered here; the connection is closed with RemoteQuit.
			TigrisProtocol.this.shutdown(ShutdownReasons.RemoteQuit);
		}
		
	}
	
	private class AcknowledgeHandler implements TokenProtocolHandler {

		@Override
		public void handleRequest(TokenProtocolRequest request) {
			// The request is handed to the transfer, and this handler does not complete the
			// request itself.
			TigrisReceiptTransfer transfer = new TigrisReceiptTransfer(request);
			transfer.setKey(new MessageKey(
					request.getCommand().getIntegerArgument(0),
					request.getCommand().getIntegerArgument(1),
					request.getCommand().getArgument(2)
					));
			transfer.setReceiptCode(request.getCommand().getIntegerArgument(3));
			
			if (_store == null)
			{
				throw new ProtocolException("The acknowledge command is not available until the connection is authenticated.");
			}
			
			_store.storeReceipt(transfer);
		}

	}
	
	//endregion
	
	//region Main message transfer loops
	
	void startGettingMessages()
	{
		_store.getNextMessageTransfer();
	}
	
	@Override
	public void handleCompletedGetNextMessageTransfer(MessageTransfer msg)
	{
		// A null message is accepted only after shutdown; before that it raises
		// IllegalStateException.
		if (msg == null)
		{
			if (!_shutdown)
				throw new IllegalStateException();
			return;
		}
		// First fetched message: the flag is false, so it becomes true and 'set
		// forwarding-timeout-intent default-terminal-to-base' is issued while the message waits in
		// the commander. The second and later messages go straight to 'send'.
		if (_sendConfigured)
		{
			issueCommand(
					new SendCommander(msg),
					"send",
					msg.getKey().getSource(),
					msg.getKey().getDestination(),
					msg.getKey().getIdentifier(),
					msg.getMessageType(),
					msg.getMessageSubtype(),
					msg.getMessageData());
		}
		else
		{
			_sendConfigured = true;
			issueCommand(
					new SetForwardingTimeoutIntentCommander(msg),
					"set",
					"forwarding-timeout-intent",
					"default-terminal-to-base");
		}
	}

	/**
	 * A store error while fetching ends the connection with SendFailure and is logged with its
	 * cause.
	 */
	@Override
	public void handleFailedGetNextMessageTransfer(Throwable error)
	{
		TigrisProtocol.this.shutdown(ShutdownReasons.SendFailure, error);
		Log.e(_logTag, "An error occurred getting a message to send or while issuing the send " +
				"message on a remote host.", error);
	}

	void startGettingReceipts()
	{
		_store.getNextReceiptTransfer();
	}
	
	@Override
	public void handleCompletedGetNextReceiptTransfer(ReceiptTransfer transfer)
	{
		if (transfer == null)
		{
			if (!_shutdown)
				throw new IllegalStateException();
			return;
		}
		
		// Arguments are source, destination, identifier and receipt code, the same order
		// AcknowledgeHandler reads on the receiving side.
		issueCommand(
				new AcknowledgeCommander(transfer),
				"acknowledge",
				transfer.getKey().getSource(),
				transfer.getKey().getDestination(),
				transfer.getKey().getIdentifier(),
				transfer.getReceiptCode());
	}
	
	@Override
	public void handleFailedGetNextReceiptTransfer(Throwable error)
	{
		TigrisProtocol.this.shutdown(ShutdownReasons.AcknowledgeFailure, error);
		Log.e(_logTag, "An error occurred getting a receipt to send or while issuing the acknowledge " +
				"command on a remote host.", error);
	}

	/**
	 * The store schedules its work on this reactor, as MockMessageStore does with its zero-delay
	 * timers.
	 */
	@Override
	public Reactor getReactor()
	{
		return _reactor;
	}
	
	//endregion
}
