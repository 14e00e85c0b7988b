/*
 * Maps numeric receipt codes to short readable descriptions and publishes size limits for messages
 * and identifiers. The description table is built from ReceiptCodes on the first lookup and kept
 * for later calls on the same instance. Codes not in the table read as a generic unknown error.
 */
package com.quamevel.tigris.messagestores;

import java.util.HashMap;

public class Messages {
  /**
   * Public limits for message and identifier length; getCodeDescription does not consult them.
   */
  final static public int MessageLengthLimit = 65536;
  final static public int IdentifierLengthLimit = 32;
  
  /**
   * Null until the first getCodeDescription call fills it; each Messages instance keeps its own
   * table.
   */
  HashMap<Integer, String> _codeDescriptions = null;
  
  /**
   * Returns the text for a receipt code; for example, 0x00030002 (ConnectRefused) yields "Connect
   * Failed, Refused".
   */
  public String getCodeDescription(int code) {
    // The table is filled only once, and later calls go straight to the lookup.
    if(_codeDescriptions == null) {
      _codeDescriptions = new HashMap<Integer, String>();
      _codeDescriptions.put(ReceiptCodes.Success,                      "Success");
      _codeDescriptions.put(ReceiptCodes.Pending,                      "Queued");
      _codeDescriptions.put(ReceiptCodes.ImplementationError,          "Internal Error");
      _codeDescriptions.put(ReceiptCodes.InvalidFrameLength,           "Invalid Frame Length");
      _codeDescriptions.put(ReceiptCodes.InvalidFrameType,             "Invalid Frame Type");
      _codeDescriptions.put(ReceiptCodes.LoopbackRegistration,         "Illegal Loopback Registration");
      _codeDescriptions.put(ReceiptCodes.MalformedName,                "Malformed Terminal Name");
      _codeDescriptions.put(ReceiptCodes.NameAndNumberMismatch,        "Terminal Name and Number Mismatch");
      _codeDescriptions.put(ReceiptCodes.MalformedNumber,              "Malformed Terminal Number");
      _codeDescriptions.put(ReceiptCodes.MalformedType,                "Malformed Message Type");
      _codeDescriptions.put(ReceiptCodes.MalformedSubtype,             "Malformed Message Subtype");
      _codeDescriptions.put(ReceiptCodes.UnknownSource,                "Unknown Source Address");
      _codeDescriptions.put(ReceiptCodes.UnknownDestination,           "Unknown Destination Address");
      _codeDescriptions.put(ReceiptCodes.SourceLookupError,            "Error Loading Host Records");
      _codeDescriptions.put(ReceiptCodes.Unauthorized,                 "Unauthorized Destination Address");
      _codeDescriptions.put(ReceiptCodes.InvalidDueToLegacyDestination,"Invalid Due to Legacy Destination");
      _codeDescriptions.put(ReceiptCodes.InvalidDestinationRegistration, "Invalid Destination Registration");
      _codeDescriptions.put(ReceiptCodes.TimeoutDueToNoRegistration,   "Destination not Registered");
      _codeDescriptions.put(ReceiptCodes.ConnectFailed,                "Connect Failed");
      _codeDescriptions.put(ReceiptCodes.ConnectTimedOut,              "Connect Failed, Timed Out");
      _codeDescriptions.put(ReceiptCodes.ConnectRefused,               "Connect Failed, Refused");
      _codeDescriptions.put(ReceiptCodes.ConnectNoRoute,               "Connect Failed, No Route");
      _codeDescriptions.put(ReceiptCodes.ConnectionLost,               "Connection Lost");
      _codeDescriptions.put(ReceiptCodes.ConnectionTimeout,            "Connection Timed Out");
    }
    // Any code outside the table, such as 0x00099999, returns "Unknown Error" rather than null.
    if(!_codeDescriptions.containsKey(code)) {
      return "Unknown Error";
    } else {
      return _codeDescriptions.get(code);
    }
  }
}
