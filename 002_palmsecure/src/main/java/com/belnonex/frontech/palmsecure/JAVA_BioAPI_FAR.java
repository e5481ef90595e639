/*
 * Wraps one mutable public int that callers read and write directly.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_FAR {
	public int value;
}
