/*
 * Declares an empty class with no fields or methods.
 */
package com.quamevel.tigris.tokenprotocols;

public class Log
{
}
