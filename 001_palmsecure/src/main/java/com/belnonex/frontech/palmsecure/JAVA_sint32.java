/*
 * Mutable box letting a caller receive a signed 32-bit int through a parameter.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_sint32
{
	public int value;
}
