package com.quamevel.tigris.exceptions;

/**
 * This exception may be thrown by many different parts of the package to signify that an operation has failed. Whenever possible, a tag is included with the
 * exception to help the caller determine the source of the fault.
 * 
 */
public class FailureException extends RuntimeException {
  /**
   * Fixed serial version; changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * A variable to hold the tag between the throw site and the catch site.
   */
  private String _tag;

  /**
   * Null when the exception was built without a tag.
   */
  public String getTag() {
    return _tag;
  }

  /**
   * Exception overloads provided to expose the same functionality as a normal exception.
   */
  public FailureException() {}

  /**
   * Tag only: the message and the cause stay null.
   */
  public FailureException(String tag) {
    _tag = tag;
  }

  public FailureException(String tag, String message) {
    super(message);
    _tag = tag;
  }

  public FailureException(String tag, String message, Exception cause) {
    super(message, cause);
    _tag = tag;
  }
}
