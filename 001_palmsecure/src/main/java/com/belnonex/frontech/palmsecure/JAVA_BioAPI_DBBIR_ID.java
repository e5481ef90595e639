/*
 * Identifies a stored record by an int database handle together with a byte-array key.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_DBBIR_ID
{
		public int    DbHandle;
		public byte[] KeyValue;
}
