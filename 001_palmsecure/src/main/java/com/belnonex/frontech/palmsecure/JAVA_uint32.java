/*
 * Box holding an unsigned 32-bit quantity in a long, since Java int cannot hold values above
 * 2147483647.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_uint32
{
	public long value;
}
