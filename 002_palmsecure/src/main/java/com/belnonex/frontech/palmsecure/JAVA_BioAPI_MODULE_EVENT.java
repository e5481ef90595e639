/*
 * Wraps one mutable public long, Event, read and written directly.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_MODULE_EVENT {
	public long Event;
}
