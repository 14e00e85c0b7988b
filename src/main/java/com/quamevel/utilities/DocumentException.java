/*
 * Unchecked error for a required XML element that is missing or invalid.
 */
package com.quamevel.utilities;

public class DocumentException extends RuntimeException
{	
	private static final long serialVersionUID = 1L;
	
	public DocumentException(String message)
	{
		super(message);
	}
}
