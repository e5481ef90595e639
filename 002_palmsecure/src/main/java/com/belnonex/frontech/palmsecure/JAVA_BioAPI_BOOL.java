/*
 * Wraps one mutable public long that callers read and write directly.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_BOOL {
	public long value;
}
