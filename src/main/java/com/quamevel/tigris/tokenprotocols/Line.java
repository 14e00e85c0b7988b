/*
 * Models one protocol line of space-separated tokens: a type marker ("?" command, "!" response,
 * "*" fatal error), an ACT that identifies the exchange, a command word and byte-array arguments.
 * marshal passes each token through TokenQuoting and joins them with single spaces. unmarshal
 * splits on raw spaces, unquotes each token and fills the fields back in. The typed getters index
 * into the arguments after the command and turn a missing or malformed argument into an exception.
 */
package com.quamevel.tigris.tokenprotocols;

import com.quamevel.tigris.exceptions.FatalProtocolException;
import com.quamevel.tigris.exceptions.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Line
{
	/**
	 * unmarshal splits on this byte before unquoting, so a line only parses back correctly if
	 * quoteToken's output contains no raw space.
	 */
	static final byte tokenSeperator = (byte) ' ';

	private LineTypes _lineType = LineTypes.Unknown;
	private byte[] _act = null;
	private String _command = null;
	private byte[][] _arguments = null;

	public LineTypes getLineType()
	{
		return _lineType;
	}

	public void setLineType(LineTypes type)
	{
		_lineType = type;
	}

	public byte[] getAct()
	{
		return _act;
	}

	public void setAct(byte[] a)
	{
		_act = a;
	}

	public String getCommand()
	{
		return _command;
	}

	public void setCommand(String command)
	{
		_command = command;
	}

	/**
	 * Replaces the command and every argument. A String or Integer becomes its ASCII bytes (42
	 * becomes "42"), and a byte array is stored as it is. A null argument throws
	 * NullPointerException from getClass, and any other type throws IllegalArgumentException.
	 */
	public void set(String command, Object... arguments)
	{
		_command = command;

		_arguments = new byte[arguments.length][];

		for (int i = 0; i < arguments.length; i++)
		{
			Object arg = arguments[i];
			Class<?> type = arg.getClass();

			if (type == String.class)
			{
				_arguments[i] = encodeString((String)arg);
			}
			else if (type == byte[].class)
			{
				_arguments[i] = (byte[])arg;
			}
			else if (type == Integer.class)
			{
				_arguments[i] = encodeString(arg.toString());
			}
			else
			{
				throw new java.lang.IllegalArgumentException("An unhandled argument type was passed.");
			}
		}
	}

	private static void writeToken(OutputStream stream, byte[] token) throws IOException
	{
		// TODO I should really by streaming directly to the output stream instead of having to have this fixed sized buffer.
		byte[] quoted = TokenQuoting.quoteToken(token);

		stream.write(quoted, 0, quoted.length);

	}

	private static void writeToken(OutputStream stream, String token) throws IOException
	{
		byte[] encoded = Line.encodeString(token);

		writeToken(stream, encoded);
	}

	public static byte[] encodeString(String s)
	{
		try
		{
			// getBytes replaces characters that ASCII cannot represent with the charset's
			// replacement byte rather than failing.
			return s.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ProtocolException();
		}
	}

	static String decodeString(byte[] s)
	{
		// Decodes with the platform default charset, not ASCII.
		return new String(s);
	}

	public byte[] marshal()
	{
		// All four fields must be set. A line that unmarshal parsed from only a type and an ACT
		// has a null command and null arguments, so it cannot be marshalled again.
		if
		(
			(_lineType == LineTypes.Unknown) ||
			(_act == null) ||
			(_command == null) ||
			(_arguments == null)
		)
		{
			throw new java.lang.IllegalStateException();
		}

		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			// Before quoting, a Command with ACT "3", command "ping" and no arguments produces the
			// tokens "?", "3" and "ping".
			writeToken(stream, lineTypeToString(_lineType));

			stream.write(tokenSeperator);

			writeToken(stream, _act);

			stream.write(tokenSeperator);

			writeToken(stream, _command);

			for (byte[] argument: _arguments)
			{
				stream.write(tokenSeperator);

				writeToken(stream, argument);
			}

			return stream.toByteArray();
		}
		catch (IOException e)
		{
			throw new ProtocolException();
		}
	}

	private String lineTypeToString(LineTypes type)
	{
		switch (type)
		{
			case Command:
				return "?";

			case Response:
				return "!";

			case FatalProtocolError:
				return "*";

			case Unknown:
				throw new java.lang.IllegalStateException();
		}

		return null;
	}

	private LineTypes stringToLineType(String str)
	{
		if (str.equals("?"))
		{
			return LineTypes.Command;
		}
		else if (str.equals("!"))
		{
			return LineTypes.Response;
		}
		else if (str.equals("*"))
		{
			return LineTypes.FatalProtocolError;
		}

		return LineTypes.Unknown;
	}

	public void unmarshal(byte[] bytes)
	{
		ArrayList<byte[]> tokens = new ArrayList<byte[]>();

		int tokenStart = 0;

		// The loop runs one index past the end so the last token, which has no trailing space, is
		// still emitted. Two spaces in a row yield an empty token, and empty input yields a single
		// empty token, which the size check below rejects.
		for (int inLineOffset = 0; inLineOffset <= bytes.length; inLineOffset++)
		{
			if (inLineOffset >= bytes.length || bytes[inLineOffset] == tokenSeperator)
			{
				byte[] token = new byte[inLineOffset - tokenStart];

				System.arraycopy(bytes, tokenStart, token, 0, inLineOffset - tokenStart);
				tokenStart = inLineOffset + 1;

				byte[] unquotedToken = TokenQuoting.unquoteToken(token);

				tokens.add(unquotedToken);
			}
		}

		// Verifies that it is large enough to have a payload.
		if (tokens.size() < 2)
		{
			throw new FatalProtocolException("Too few tokens to be a valid command.");
		}

		_lineType = stringToLineType(decodeString(tokens.get(0)));

		if (_lineType == LineTypes.Unknown)
		{
			throw new FatalProtocolException("Unknown line type.");
		}

		_act = tokens.get(1);

		// A line with only a type and an ACT is accepted; its command and arguments stay null, and
		// the argument getters then throw IllegalStateException.
		if (tokens.size() < 3)
		{
			_command = null;
			_arguments = null;
		}
		else
		{
			_command = decodeString(tokens.get(2));

			// Remove the line type, ACT and command.
			tokens.remove(0);
			tokens.remove(0);
			tokens.remove(0);

			// Whatever follows the command becomes the argument array, which may be empty.
			_arguments = tokens.toArray(new byte[0][]);
		}
	}

	public byte[][] getLiteralArguments()
	{
		return _arguments;
	}

	/**
	 * Unlike getArgument, an index past the end returns null instead of throwing.
	 */
	public String getOptionalStringArgument(int n)
	{
		if (_arguments == null)
		{
			throw new java.lang.IllegalStateException();
		}

		if (n < 0)
		{
			throw new java.lang.IllegalArgumentException("Negative argument indexes are not valid.");
		}

		if (n >= _arguments.length)
		{
			return null;
		}

		return decodeString(_arguments[n]);
	}

	public byte[] getArgument(int n)
	{
		if (_arguments == null)
		{
			throw new java.lang.IllegalStateException();
		}

		if (n < 0)
		{
			throw new java.lang.IllegalArgumentException("Negative argument indexes are not valid.");
		}

		// TokenProtocol.completeRequest turns this ProtocolException into a "protocol-failure"
		// response when it escapes a handler.
		if (n >= _arguments.length)
		{
			throw new com.quamevel.tigris.exceptions.ProtocolException("Too few arguments supplied for the command or response.");
		}

		return _arguments[n];
	}

	private byte[] getNonEmptyArgument(int n)
	{
		byte[] arg = getArgument(n);

		if (arg.length < 1)
		{
			throw new com.quamevel.tigris.exceptions.ProtocolException(String.format("Argument %s must be non-empty.", n));
		}

		return arg;
	}

	public String getStringArgument(int n)
	{
		return decodeString(getArgument(n));
	}

	public String getNonEmptyStringArgument(int n)
	{
		return decodeString(getNonEmptyArgument(n));
	}

	public int getIntegerArgument(int n)
	{
		String arg = getStringArgument(n);
		int result;

		try
		{
			// parseInt accepts "+5" and "-12", but " 5" or "12a" become a ProtocolException that
			// names the argument index.
			result = Integer.parseInt(arg);
		}
		catch (NumberFormatException e)
		{
			throw new com.quamevel.tigris.exceptions.ProtocolException(String.format("Argument %s must be an integer.", Integer.toString(n)));
		}

		return result;
	}
}
