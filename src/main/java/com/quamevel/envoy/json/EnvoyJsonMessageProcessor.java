package com.quamevel.envoy.json;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.envoy.avance.XmlWriter;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.DocumentUtilities;

public class EnvoyJsonMessageProcessor {
	
	/**
	 * Sets up the provided message in the form of an xml document and a byte array representing the xml document is
	 * inserted into the EnvoyMessageProcessor.
	 */
	public void sendJsonMessage(JsonMessage message) {
		XmlWriter writer = new XmlWriter("json-message"); //creates the document with a json-message root element.
		// The time is written in UTC with no zone suffix and no fractional seconds, so readers
		// must treat it as UTC.
		writer.addElementUtc("time", DateTime.now(), _timeFormat); //First element holds the time the message was created
		writer.addElement("message", message.serialise()); //Second element holds the serialised message
		
		EnvoyEnvelope envelope = new EnvoyEnvelope();
		envelope.setBody(DocumentUtilities.getByteArrayFromDocument(writer.getDocument()));
		
		// lock is taken outside the try, so release runs only after a successful lock, and always
		// runs once it has succeeded.
		SQLiteDatabase database = EnvoyDatabase.lock();
		try {
			if (EnvoyMessageProcessor.getInstance() == null) {
				Log.d(_logTag, "NULL ON THE ENVOY MESSAGE Processor");
				return;
			}
			EnvoyMessageProcessor.getInstance().sendEnvelope(database, envelope, "json-message-transfer", "");
			
		} finally {
			EnvoyDatabase.release();
		}
	}

	/**
	 * Sets up the provided message in the form of an xml document and a byte array representing the xml document is
	 * inserted into the EnvoyMessageProcessor. This method also allows for a file to be sent along side the message.
	 */
	public void sendJsonMessageWithAttachment(JsonMessage message, String fileName, byte[] fileContents) {
		XmlWriter writer = new XmlWriter("json-message"); //creates the document with a json-message root element.
		writer.addElementUtc("time", DateTime.now(), _timeFormat); //First element holds the time the message was created
		writer.addElement("message", message.serialise()); //Second element holds the serialised message

		EnvoyEnvelope envelope = new EnvoyEnvelope();
		envelope.setAttachment(fileName, fileContents);
		// The body is set after the attachment, so an attachment whose name matches the body's
		// name is overwritten by the XML document.
		envelope.setBody(DocumentUtilities.getByteArrayFromDocument(writer.getDocument()));
		
		SQLiteDatabase database = EnvoyDatabase.lock();
		try {
			if (EnvoyMessageProcessor.getInstance() == null) {
				Log.d(_logTag, "NULL ON THE ENVOY MESSAGE Processor");
				return;
			}
			EnvoyMessageProcessor.getInstance().sendEnvelope(database, envelope, "json-message-transfer", "");
			
		} finally {
			EnvoyDatabase.release();
		}
	}

	//Members
	private final String _timeFormat = "yyyy-MM-dd'T'HH:mm:ss"; //the format of the message time.

	//Single instance class
	private static EnvoyJsonMessageProcessor _instance; //Static reference to itself, used to make this class a singleton.
	/**
	 * Replaces any existing instance; getInstance returns null until this has been called.
	 */
	public static void createInstance() { _instance = new EnvoyJsonMessageProcessor(); }
	public static EnvoyJsonMessageProcessor getInstance() {return _instance;}

	private static final String _logTag = "JSON Message Processor";

}
