/*
 * Byte buffer with a separate Length field; nothing here checks Length against Data.length.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_DATA
{
		public long   Length;
		public byte[] Data;
}
