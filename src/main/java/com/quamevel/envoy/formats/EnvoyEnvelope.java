package com.quamevel.envoy.formats;

import com.google.common.base.Charsets;
import com.quamevel.utilities.UnexpectedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.http.ParseException;

/**
 * Named byte-array attachments, one of them the body. Saved as an uncompressed header element
 * followed by name/data element pairs, optionally bzip2-compressed.
 */
public class EnvoyEnvelope {
	
	//=========================================================================
	// CONSTRUCTOR
	//=========================================================================

	/**
	 * Constructs the empty envelope.
	 */
	public EnvoyEnvelope() {
		_attachments = new HashMap<String, byte[]>();
		// Every envelope starts with an empty body, so getBody works on a new envelope.
		_attachments.put(_bodyAttachmentName, new byte[] {});
	}

	//=========================================================================
	// BODY ATTACHMENT METHODS
	//=========================================================================

	/**
	 * Gets the body of the message as a string in the UTF8 character encoding.
	 * @return
	 */
	public String getStringBody() {
		// Malformed UTF-8 is replaced with the replacement character rather than reported.
		return new String(getBody(), Charsets.UTF_8);
	}

	/**
	 * Sets the body of the message as a string in the UTF8 character encoding.
	 * @param value
	 */
	public void setStringBody(String value) {
		setBody(value.getBytes(Charsets.UTF_8));
	}

	/**
	 * Gets the body attachment of the envelope.  The body is a special attachment holding the main content of a message.
	 * @return
	 */
	public byte[] getBody() {
		return getAttachment(_bodyAttachmentName);
	}

	/**
	 * Sets the body attachment of the envelope.  The body is a special attachment holding the main content of a message.
	 * @param value
	 */
	public void setBody(byte[] value) {
		setAttachment(_bodyAttachmentName, value);		
	}

	//=========================================================================
	// GENERAL ATTACHMENT METHODS
	//=========================================================================

	/**
	 * Determines if an attachment with the supplied name exists in the envelope.
	 * @param attachmentName
	 * @return
	 */
	public boolean hasAttachment(String attachmentName) {
		return _attachments.containsKey(attachmentName);
	}

	/**
	 * Gets the contents of the attachment with the supplied name.
	 * @param attachmentName the name of the attachment to return.
	 * @return The binary data of the attachment.
	 */
	public byte[] getAttachment(String attachmentName) {
		if(hasAttachment(attachmentName) == false) {
			throw new IllegalArgumentException("The attachment with the supplied name does not exist.");
		}
		// Returns the stored array itself, so changes to it alter the envelope.
		return _attachments.get(attachmentName);
	}

	/**
	 * Adds the supplied attachment to the envelope.
	 * @param attachmentName
	 * @param attachmentData
	 */
	public void setAttachment(String attachmentName, byte[] attachmentData) {
		// Replaces any attachment of the same name, including the body. Saving reads the array's
		// length, so the data must not be null.
		_attachments.put(attachmentName, attachmentData);
	}
	
	//=========================================================================
	// PRIVATE MEMBERS
	//=========================================================================

	private final static int NoFilterHeader = 16;
	/**
	 * These tags are part of the saved format; changing them makes saved envelopes unreadable.
	 */
	private final static int CompressedHeader = 17;
	private final static int AttachmentName = 1;
	private final static int AttachmentData = 2;
	private final static String _bodyAttachmentName = "";

	private boolean _saveWithCompression = true;
	public boolean getSaveWithCompression() { return _saveWithCompression; }
	public void setSaveWithCompression(boolean value) { _saveWithCompression = value; }

	private HashMap<String, byte[]> _attachments;

	//=========================================================================
	// SAVING AND LOADING
	//=========================================================================

	/**
	 * Saves the contents of the Envelope to the indicated stream.
	 * @param targetStream an open OutputSteam ready to write to.
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	public void saveTo(OutputStream targetStream, int blockSize) throws IOException, OutOfMemoryError {

		// write out the header tag plus the number of attachments we have.
		TagEncoding.encodeTaggedTag(targetStream, _saveWithCompression ? CompressedHeader : NoFilterHeader, _attachments.size());

		// write out the attachment elements and attachment data
		if(_saveWithCompression) {
			BZip2CompressorOutputStream filteredStream = null;
			try {
				// Block sizes must be 1 to 9, in units of 100,000 bytes; larger blocks need more
				// memory.
				filteredStream = new BZip2CompressorOutputStream(targetStream, blockSize);
				saveAttachments(filteredStream);
			} finally {
				// Null if the constructor threw. Closing also closes targetStream, so the
				// compressed path leaves the caller's stream closed, unlike the uncompressed one.
				if(filteredStream != null) {
					// flush and close the filtered stream.
					filteredStream.flush();
					filteredStream.close();			
				}
			}
		} else {
			saveAttachments(targetStream);
		}
	}

	/**
	 * Constructs an EnvoyEnvelope from the given array.
	 * @param data the byte array holding the message.
	 * @return
	 */
	public static EnvoyEnvelope fromArray(byte[] data) {
		// Only IOException is wrapped; a ParseException from malformed data passes through
		// unchanged.
		EnvoyEnvelope msg = new EnvoyEnvelope();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		try {
			msg.loadFrom(inputStream);
		} catch (IOException e) {
			throw new UnexpectedException(e);
		}
		return msg;
	}

	/**
	 * Converts the message to an array of bytes.  Note: this holds the entire content of the message in memory.
	 * @return an array of bytes holding the entire contents of the message.
	 */
	public byte[] toArray() {
		// try saving with a number of different compression block sizes until one succeeds.
		boolean succeeded = false;
		int attempts = 1;
		int workingBlockSize = 9;
		// Attempts use block sizes 9, 4 and 1, so a failure such as running out of memory is
		// retried with a smaller compressor. A failure on the third attempt is rethrown wrapped.
		while(succeeded == false && attempts <= 3) {

			// set the block size for this attempt.
			switch(attempts) {
			case 2:
				// try writing the data out with a smaller block size.
				workingBlockSize = 4;
				break;
			case 3:
				// try writing out the data with the smallest block size.
				workingBlockSize = 1;
				break;
			}

			// Each attempt uses a new memory stream, so a failed attempt's output is discarded.
			try {
				// attempt write.
				ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
				saveTo(memoryStream, workingBlockSize);
				succeeded = true;
				attempts = 3;
				return memoryStream.toByteArray();
			} catch (IOException ex) {
				if(attempts >= 3) {
					throw new UnexpectedException(ex);
				}
			} catch (OutOfMemoryError ex) {
				if(attempts >= 3) {
					throw new UnexpectedException(ex);
				}
			} 
			attempts += 1;
		}
		throw new UnexpectedException(new Exception("Could not send Envoy Envelope, attempts = " + attempts + " Blocksize = " + workingBlockSize + ". Potentially there is an out of memory error happening here."));
	}

	void saveAttachments(OutputStream targetStream) throws IOException {
		// HashMap order is unspecified, so attachment order in the output varies. Loading relies
		// only on each name element directly preceding its data element.
		for(Map.Entry<String, byte[]> i : _attachments.entrySet()) {
			TagEncoding.encodeTaggedBuffer(targetStream, AttachmentName, i.getKey().getBytes(Charsets.UTF_8));
			TagEncoding.encodeTaggedBuffer(targetStream, AttachmentData, i.getValue());
		}
	}

	/**
	 * Loads the contents of the Envelope from the indicated stream.
	 * @param sourceStream an open InputStream ready to read from.
	 * @throws IOException
	 */
	public void loadFrom(InputStream sourceStream) throws IOException {
		// make an empty collection to hold our new elements.
		_attachments = new HashMap<String, byte[]>();

		// read the header
		int headerTag = TagEncoding.decodeTag(sourceStream);
		// The attachments were already replaced, so a failure here or later leaves the envelope
		// empty or partly filled.
		if(headerTag != NoFilterHeader && headerTag != CompressedHeader) {
			throw new ParseException("The header tag was not a valid tag for an envelope.");
		}

		// read the encoded length and value of the attachment count.
		int tagSizeTag = TagEncoding.decodeTag(sourceStream);
		// The count was written as its varint byte length, then the varint, and the two must
		// agree. For example, a count of 200 takes two bytes, so the length must read 2.
		int numberOfAttachments = TagEncoding.decodeTag(sourceStream);
		if(TagEncoding.getTagLength(numberOfAttachments) != tagSizeTag) {
			throw new ParseException("The attachment count tag in the header was not valid.");
		}

		// load the attachments.
		if(headerTag == NoFilterHeader) {
			// not filtered; load directly.
			loadAttachments(sourceStream, numberOfAttachments);

		} else {
			// filtered; decompress attachment data.
			BZip2CompressorInputStream filteredStream = new BZip2CompressorInputStream(sourceStream);
			try
			{
				// Closing the decompressor also closes sourceStream.
				loadAttachments(filteredStream, numberOfAttachments);

			} finally {
				// close the filtered stream.
				filteredStream.close();
			}
		}

		// check for the body attachment
		if(_attachments.containsKey(_bodyAttachmentName) == false) {
			throw new ParseException("The envelope was missing the body attachment.");
		}
	}

	void loadAttachments(InputStream sourceStream, int numberOfAttachments) throws IOException {
		for(int i = 0; i < numberOfAttachments; i++) {
			// read the attachment name element.
			TaggedBuffer attachmentNameElement = TagEncoding.decodeTaggedBuffer(sourceStream);
			// An element with another tag is skipped but still counts toward numberOfAttachments.
			// A repeated name keeps the last data read.
			if(attachmentNameElement.getTag() == AttachmentName) {
				// this is an attachment name tag as expected.
				String attachmentName = new String(attachmentNameElement.getData(), Charsets.UTF_8);
				// read the attachment data element.
				TaggedBuffer attachmentDataElement = TagEncoding.decodeTaggedBuffer(sourceStream);
				if(attachmentDataElement.getTag() == AttachmentData) {
					_attachments.put(attachmentName, attachmentDataElement.getData());
				} else {
					throw new ParseException("The attachment data tag was not found after the attachment name tag; the envelope is corrupted.");
				}
			}
		}
	}
}
