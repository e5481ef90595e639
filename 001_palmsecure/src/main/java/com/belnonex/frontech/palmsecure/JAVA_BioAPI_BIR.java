/*
 * Plain holder grouping a header object, a raw byte payload and a long signature value.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_BIR
{
		public JAVA_BioAPI_BIR_HEADER   Header;
		public byte[]                   BiometricData;
		public long                     Signature;
}
