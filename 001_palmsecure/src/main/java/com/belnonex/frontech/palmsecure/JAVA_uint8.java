/*
 * Box holding an unsigned 8-bit quantity in a short, covering 0 to 255, which Java byte cannot.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_uint8
{
	public short value;
}
