/*
 * Wraps a public byte array; the class does not fix its length.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_UUID {
	public byte[] value;
}
