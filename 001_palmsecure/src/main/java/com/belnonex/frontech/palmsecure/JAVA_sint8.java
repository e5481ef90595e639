/*
 * Mutable box for a single signed byte, usable as an out-parameter.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_sint8
{
	public byte value;
}
