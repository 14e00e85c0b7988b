/*
 * Runs a line-based request/response protocol over a reactor connection. Incoming bytes are queued
 * and split on CR LF into lines. A parsed command goes to the TokenProtocolHandler registered for
 * its command word, and a response goes to the TokenProtocolCommander stored under its ACT.
 * issueCommand gives each outgoing command a fresh counter-based ACT so its response can be
 * matched. A repeating timer sends a ping after a quiet period and closes the connection if the
 * ping stays unanswered, and connectionLost fails every command still outstanding.
 */
package com.quamevel.tigris.tokenprotocols;

import com.garvozo.reactorcore.CloseReason;
import com.garvozo.reactorcore.Protocol;
import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.garvozo.reactorcore.TimerQueueEntry;
import com.quamevel.tigris.exceptions.FatalProtocolException;
import com.quamevel.tigris.logging.Loggable;
import com.quamevel.tigris.logging.LoggableData;
import com.quamevel.tigris.logging.LoggableLevel;
import com.quamevel.tigris.logging.Logging;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class TokenProtocol extends Protocol
{
	static final String _logTag = "TokenProtocol";
	/**
	 * Limit in bytes on one received line, not counting CR LF; a longer line, or a buffered
	 * partial line longer than this, ends in a fatal error.
	 */
	private static final int _maximumLineLength = 199681;
	/**
	 * CR LF: appended to every sent line and searched for in received data.
	 */
	private static final byte[] _lineTerminator = new byte[] { 13, 10 };

	private Map<String, TokenProtocolHandler> _handlers;
	/**
	 * Commanders awaiting a response, keyed by the ACT string sent with the command; an entry is
	 * removed when its response arrives, or all are removed on connection loss.
	 */
	private Map<String, TokenProtocolCommander> _issuedCommands;
	private Reactor _reactor;
	/**
	 * Incremented once per issueCommand, so each command gets a different ACT.
	 */
	private int _nextAct;
	private ByteCollectionBuffer _receiveQueue;
	/**
	 * Reactor timer time of connection start or of the last received line that parsed; the timer
	 * callback measures both timeouts from it.
	 */
	private long _lastTraffic;
	private TimerHandle _lastTrafficTimer;
	/**
	 * Set when the idle ping is sent and cleared only by a success response to it; it blocks a
	 * second ping and enables the disconnect check.
	 */
	private boolean _pingIssued;

	// This is a number of milliseconds of inactivity before we itemize that the other communication has timed out and needs to be logged off.
	private long _lastTrafficTimeoutMilliseconds = 60000;

	// After a ping is issued [based upon the _lastTrafficTimeoutMilliseconds value] we wait another this number of milliseconds for the other device to respond.
	private long _lastTrafficDisconnectTimeoutMilliseconds = 120000;
	private boolean _loggingEnabled = false;
	/**
	 * Set on connection loss; completeRequest then discards responses.
	 */
	private boolean _closed = false;
	/**
	 * Set by close so extractLinesFromReceived stops dispatching lines still sitting in the
	 * buffer.
	 */
	private boolean _closing = false;

	public TokenProtocol(Reactor reactor)
	{
		super();

		_handlers = new HashMap<String, TokenProtocolHandler>();
		_issuedCommands = new HashMap<String, TokenProtocolCommander>();
		_reactor = reactor;
		_nextAct = 0;
		// Every instance answers "ping" commands; subclasses register further commands with
		// addHandler.
		_handlers.put("ping", new PingHandler());
		_receiveQueue = new ByteCollectionBuffer();
	}

	protected void connectionMade()
	{
		super.connectionMade();

		_lastTraffic = TimerQueueEntry.getCurrentTimerTime();
		addLastTrafficTimer();
	}

	private void addLastTrafficTimer()
	{
		// The callback calls this again each time it runs, so the idle check repeats at this
		// interval until connectionLost cancels the stored handle.
		_lastTrafficTimer = _reactor.addTimer(_lastTrafficTimeoutMilliseconds, new LastTrafficTimerCallback(), null);
	}

	class PingCommander implements TokenProtocolCommander
	{
		public PingCommander()
		{
		}

		public void handleResponse(Line response)
		{
			// A failure response does not clear _pingIssued, so the disconnect deadline still
			// applies.
			_pingIssued = false;
		}

		public void handleFailure(String failureType, String message)
		{
			android.util.Log.e(_logTag, "The response from a ping command was not success.");
		}
	}

	private class LastTrafficTimerCallback implements TimerCallback
	{
		public void handleTimerCallback(long currentUtcTimeMilliseconds, Object data)
		{
			long currentNonUtcTimeMilliseconds = TimerQueueEntry.getCurrentTimerTime();

			// With the defaults, a check more than 60000 ms after the last received line sends one
			// ping; a check more than 120000 ms after it, with that ping still unanswered, times
			// out and closes.
			if (currentNonUtcTimeMilliseconds > (_lastTraffic + _lastTrafficTimeoutMilliseconds) && !_pingIssued)
			{
				_pingIssued = true;
				issueCommand(new PingCommander(), "ping");
			}

			if (currentNonUtcTimeMilliseconds > (_lastTraffic + _lastTrafficDisconnectTimeoutMilliseconds) && _pingIssued)
			{
				onTimeout();
				close();
			}

			// The timer is re-added even after close; connectionLost cancels whichever handle was
			// stored last.
			addLastTrafficTimer();
		}
	}

	/**
	 * Hook for subclasses; the default does nothing.
	 */
	protected void onFatalProtocolError(String message)
	{
	}

	/**
	 * Hook for subclasses, run just before an idle timeout closes the connection; the default does
	 * nothing.
	 */
	protected void onTimeout()
	{
	}

	protected void close()
	{
		// Set before dropping the connection so the line loop stops after the line it is handling.
		_closing = true;
		getConnection().loseConnection();
	}

	protected void addHandler(String command, TokenProtocolHandler handler)
	{
		_handlers.put(command, handler);
	}

	protected void issueCommand(TokenProtocolCommander commander, String command, Object... arguments)
	{
		Line line = new Line();
		// The ACT is the counter value in decimal, so the third command sent gets "2"; the
		// commander is registered before the line is sent.
		String act = Integer.toString(_nextAct);

		line.setAct(Line.encodeString(act));
		_nextAct++;
		line.setLineType(LineTypes.Command);
		line.set(command, arguments);

		_issuedCommands.put(act, commander);
		sendLine(line.marshal());
	}

	void fatalError(String message)
	{
		Line line = new Line();

		// A fatal error line has an empty ACT and carries the message in the command slot, which
		// is where lineReceived looks for it.
		line.setLineType(LineTypes.FatalProtocolError);
		line.setAct(new byte[]{});
		line.set(message);

		sendLine(line.marshal());

		onFatalProtocolError(message);

		close();
	}

	/**
	 * Builds a loggable view of at most 1024 bytes; control bytes and bytes 127 and above
	 * (negative as Java bytes) become '.'.
	 */
	String lineToString(byte[] line)
	{
		int length = line.length;
		//TODO these constants are bad
		if (length > 1024)
		{
			length = 1024;
		}

		byte[] trimmed = new byte[length];

		for (int i = 0; i < length; i++)
		{
			byte b = line[i];

			if (b < 32 || 127 <= b)
			{
				b = (byte)'.';
			}

			trimmed[i] = b;
		}

		return new String(trimmed);
	}

	private void lineReceived(byte[] line)
	{
		Line marshalledLine = new Line();

		android.util.Log.i(_logTag, "Received: " + lineToString(line));

		try
		{
			// A FatalProtocolException from parsing is answered with a fatal error line and close;
			// other runtime exceptions propagate to extractLinesFromReceived.
			marshalledLine.unmarshal(line);
		}
		catch (FatalProtocolException e)
		{
			fatalError(e.getMessage());
			return;
		}

		// Only a line that parses counts as traffic for the idle timer.
		_lastTraffic = TimerQueueEntry.getCurrentTimerTime();

		switch (marshalledLine.getLineType())
		{
			case Command:
				processCommand(marshalledLine);
				break;

			case Response:
				processResponse(marshalledLine);
				break;

			case FatalProtocolError:
				String message = marshalledLine.getCommand();

				if (message == null)
				{
					message = "Unknown error";
				}

				android.util.Log.e(_logTag, String.format("A fatal protocol exception was received from the remote peer: \"%s\". Closing connection.", message));
				onFatalProtocolError(message);
				close();
				break;

			case Unknown:
				throw new java.lang.IllegalStateException();
		}
	}

	protected void dataReceived(ByteBuffer data)
	{
		// Reads straight from the backing array at position for the remaining bytes, so data must
		// be array-backed with these indexes matching array indexes.
		_receiveQueue.write(data.array(), data.position(), data.remaining());
		extractLinesFromReceived();
	}

	protected void connectionLost(CloseReason reason)
	{
		super.connectionLost(reason);

		_closed = true;

		_lastTrafficTimer.cancel();

		// Each command still awaiting a response gets handleFailure with type "connection-lost",
		// and then the map is emptied.
		for (Map.Entry<String, TokenProtocolCommander> entry : _issuedCommands.entrySet())
		{
			entry.getValue().handleFailure("connection-lost", "The connection to the server was lost while the command was in progress.");
		}

		_issuedCommands.clear();
	}

	private class PingHandler implements TokenProtocolHandler
	{
		public void handleRequest(TokenProtocolRequest request)
		{
			// Echoes the ping's arguments in a success response; the cast passes the array as the
			// varargs list instead of as a single argument.
			request.getResponse().set("success", (Object[])request.getCommand().getLiteralArguments());
			request.complete();
		}
	}

	void HandlePing(TokenProtocolRequest request)
	{
	}

	/**
	 * The response reuses the command's ACT so the peer can match it. An unsupported command
	 * throws ProtocolException to the caller without sending a response, while a handler's
	 * exceptions are captured in the request and answered by completeRequest.
	 */
	void processCommand(Line command)
	{
		Line response = new Line();

		response.setAct(command.getAct());
		response.setLineType(LineTypes.Response);

		TokenProtocolRequest request = new TokenProtocolRequest(command, response, this);

		if (!_handlers.containsKey(command.getCommand()))
		{
			throw new com.quamevel.tigris.exceptions.ProtocolException(String.format("The \"%s\" command is not supported.", command.getCommand()));
		}

		try
		{
			_handlers.get(command.getCommand()).handleRequest(request);
		}
		catch (Throwable e)
		{
			request.completeWithThrow(e);
		}
	}

	/**
	 * Sends a finished request's response; if the handler threw, the response is replaced:
	 * ProtocolException becomes "protocol-failure" with the message, FailureException becomes
	 * "failure" with message and tag, and anything else becomes "internal-failure" and is logged.
	 */
	void completeRequest(TokenProtocolRequest request)
	{
		if (_closed)
		{
			// If the socket has been closed for whatever reason,
			// the handlers can continue on as normal while
			// the responses are silently discarded.
			return;
		}

		if (request.getResponse().getCommand() == null)
		{
			throw new com.quamevel.tigris.exceptions.InternalException("The response was not correctly generated by the server.");
		}

		if (request.getThrown() != null)
		{
			if (request.getThrown() instanceof com.quamevel.tigris.exceptions.ProtocolException)
			{
				request.getResponse().set("protocol-failure", request.getThrown().getMessage());
			}

			if (request.getThrown() instanceof com.quamevel.tigris.exceptions.FailureException)
			{
				com.quamevel.tigris.exceptions.FailureException e = (com.quamevel.tigris.exceptions.FailureException)request.getThrown();
				request.getResponse().set("failure", e.getMessage(), e.getTag());
			}

			if (!(request.getThrown() instanceof com.quamevel.tigris.exceptions.ProtocolException) && !(request.getThrown() instanceof com.quamevel.tigris.exceptions.FailureException))
			{
				request.getResponse().set("internal-failure", request.getThrown().getMessage());
				android.util.Log.e(_logTag, String.format("Unhandled exception thrown from command handler routine \"%s\".", request.getCommand().getCommand()), request.getThrown());
			}
		}

		sendLine(request.getResponse().marshal());
	}

	/**
	 * An unknown ACT or a response without a type token causes a fatal error and close. The
	 * commander is removed before dispatch, so each ACT is answered once. Only "success" and
	 * "failure" reach the commander; the other types throw out of lineReceived after it has been
	 * removed.
	 */
	private void processResponse(Line response)
	{
		String act = Line.decodeString(response.getAct());

		if (!_issuedCommands.containsKey(act))
		{
			fatalError(String.format("The response with an ACT \"%s\" was not expected.", act));
			return;
		}

		if (response.getCommand() == null)
		{
			fatalError(String.format("The response with an ACT \"%s\" has no response type.", act));
			return;
		}

		TokenProtocolCommander commander = _issuedCommands.get(act);
		_issuedCommands.remove(act);

		if (response.getCommand().equals("success"))
		{
			commander.handleResponse(response);
		}
		else if (response.getCommand().equals("failure"))
		{
			// For example, a failure response whose first argument is "disk full" calls
			// handleFailure("failure", "disk full"); a missing argument throws ProtocolException.
			commander.handleFailure("failure", response.getStringArgument(0));
		}
		else if (response.getCommand().equals("protocol-failure"))
		{
			throw new com.quamevel.tigris.exceptions.ProtocolException(response.getStringArgument(0));
		}
		else if (response.getCommand().equals("internal-failure"))
		{
			throw new com.quamevel.tigris.exceptions.InternalException(response.getStringArgument(0));
		}
		else
		{
			throw new com.quamevel.tigris.exceptions.ProtocolException(String.format("The response type \"%s\" is not valid.", response.getCommand()));
		}
	}

	/**
	 * Scans the live bytes for CR LF, copying out and dispatching each complete line; lineStart
	 * then points past its terminator. Indexes are absolute in the queue array, so lineStart -
	 * queueOffset bytes are consumed and a trailing partial line stays queued. Example: "a\r\nbc"
	 * at offset 0 dispatches "a", sets lineStart to 3, consumes 3 bytes and leaves "bc".
	 */
	private void extractLinesFromReceived()
	{
		byte[] queueBuffer = _receiveQueue.getBuffer();
		int queueOffset = _receiveQueue.getBufferOffset();
		int queueLength = _receiveQueue.getBufferLength();
		int inQueueOffset = queueOffset;
		int lineStart = queueOffset;

		// Stops one byte early because a terminator needs two bytes; a lone trailing CR is scanned
		// again once more data arrives.
		while (inQueueOffset < (queueOffset + queueLength) - 1)
		{
			if (queueBuffer[inQueueOffset] == _lineTerminator[0] && queueBuffer[inQueueOffset + 1] == _lineTerminator[1])
			{
				int length = inQueueOffset - lineStart;

				if (length > _maximumLineLength)
				{
					discardReceivedAndFail();
					return;
				}

				byte[] line = new byte[length];
				System.arraycopy(queueBuffer, lineStart, line, 0, length);

				if (_loggingEnabled)
				{
					Loggable loggable = new LoggableData(line, this, "Received line.");
					loggable.setLevel(LoggableLevel.Debug);
					Logging.broadcast(loggable);
				}

				lineStart = inQueueOffset + _lineTerminator.length;
				inQueueOffset = lineStart;

				try
				{
					lineReceived(line);
				}
				catch (RuntimeException e)
				{
					// Consumes the lines already dispatched, including the failing one, before
					// rethrowing, so they are not dispatched again on the next call.
					_receiveQueue.consume(lineStart - queueOffset);
					throw e;
				}

				// After close, the remaining buffered lines are left unprocessed.
				if (_closing)
				{
					_receiveQueue.consume(lineStart - queueOffset);
					return;
				}
			}
			else
			{
				inQueueOffset++;
			}
		}

		_receiveQueue.consume(lineStart - queueOffset);

		// A partial line already over the limit is rejected without waiting for its terminator.
		if (_receiveQueue.getBufferLength() > _maximumLineLength)
		{
			discardReceivedAndFail();
		}
	}

	private void discardReceivedAndFail()
	{
		// The queue is emptied before the fatal error is sent, so nothing more is parsed from it.
		_receiveQueue.consume(_receiveQueue.getBufferLength());
		fatalError("The line exceeds the maximum line length.");
	}

	private void sendLine(byte[] line)
	{
		android.util.Log.i(_logTag, "Sent: " + lineToString(line));
		// The line and CR LF go into one buffer, and flip limits it to the bytes written before it
		// is sent.
		ByteBuffer buffer = ByteBuffer.allocate(line.length + _lineTerminator.length);

		buffer.put(line);
		buffer.put(_lineTerminator);
		buffer.flip();

		try
		{
			getConnection().send(buffer);
		}
		catch (java.lang.UnsupportedOperationException e)
		{
			android.util.Log.e(_logTag, "A send operation failed, closing the connection.", e);
			close();
		}
	}
}
