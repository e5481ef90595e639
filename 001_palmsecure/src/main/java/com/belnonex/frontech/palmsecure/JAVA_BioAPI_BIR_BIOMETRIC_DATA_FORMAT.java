/*
 * Two int fields that name a data format by an owner value and an identifier.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT
{
		public int FormatOwner;
		public int FormatID;
}
