package com.belnonex.frontech.palmsecure;

/**
 * The 16-byte BIR header that util/PalmSecureHelper reads and writes; Format starts null.
 */
public class JAVA_BioAPI_BIR_HEADER
{
	public long   Length;			/* Header + BiometricData length */
	public short  HeaderVersion;	/* Header Version */
	public short  Type;				/* BIR Data Type */
	public JAVA_BioAPI_BIR_BIOMETRIC_DATA_FORMAT Format;	/* Data Format */
	public byte   Quality;			/* Quality */
	public short  Purpose;			/* Purpose */
	public long   FactorsMask;		/* Factors Mask */
}
