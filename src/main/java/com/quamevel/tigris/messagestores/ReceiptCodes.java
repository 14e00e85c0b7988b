/*
 * Integer receipt codes that report the outcome of a message transfer, with Success as zero and
 * Pending as one. The higher bits group related failures: frame and address errors, connection
 * attempts and lost connections each sit in separate 0x10000 ranges. Messages turns each code into
 * readable text.
 */
package com.quamevel.tigris.messagestores;

/**
 * Receipt codes reported for message transfers. Codes are grouped into categories by multiples of 0x10000.
 */
public class ReceiptCodes {
  // Success
  public static final int Success                         = 0x00000000;

  // Pending
  public static final int Pending                         = 0x00000001;

  // Common Error, used by a variety of other codes, etc
  public static final int InvalidFrameLength              = 0x00010001;
  public static final int InvalidFrameType                = 0x00010002;
  public static final int LoopbackRegistration            = 0x00010003;
  public static final int MalformedName                   = 0x00010004;
  public static final int NameAndNumberMismatch           = 0x00010005;
  public static final int MalformedNumber                 = 0x00010006;
  public static final int MalformedType                   = 0x00010007;
  public static final int MalformedSubtype                = 0x00010008;

  // Host lookup error codes
  public static final int UnknownSource                   = 0x00010009;
  public static final int UnknownDestination              = 0x00010010;
  public static final int SourceLookupError               = 0x00010012;
  public static final int Unauthorized                    = 0x00010013;

  public static final int InvalidDueToLegacyDestination  = 0x00020011;

  public static final int InvalidDestinationRegistration  = 0x00020000;

  /**
   * Reported when a destination is not registered; it has its own 0x0005xxxx range.
   */
  public static final int TimeoutDueToNoRegistration      = 0x00050000;

  /**
   * Connection attempt failures: the low bits tell the causes apart, with 0x00030000 as the
   * general failure.
   */
  public static final int ConnectFailed                   = 0x00030000;
  public static final int ConnectTimedOut                 = 0x00030001;
  public static final int ConnectRefused                  = 0x00030002;
  public static final int ConnectNoRoute                  = 0x00030003;

  public static final int ConnectionLost                  = 0x00040000;

  public static final int ConnectionTimeout               = 0x00040000;

  /**
   * Internal errors share the low range with Success and Pending instead of sitting in an error
   * category.
   */
  public static final int ImplementationError             = 0x00000002;
}
