package com.belnonex.frontech.palmsecure;

/**
 * Input record with a short form code and three fields for a stored id, an int value and an inline
 * BIR.
 */
public class JAVA_BioAPI_INPUT_BIR
{
		public short Form;
		public JAVA_BioAPI_DBBIR_ID     BIRinDb;
		public int                      BIRinBSP;
		public JAVA_BioAPI_BIR          BIR;
}
