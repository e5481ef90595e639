package com.belnonex.frontech.palmsecure;

/**
 * Version number held as separate long major and minor parts.
 */
public class JAVA_BioAPI_VERSION
{
		public long Major;
		public long Minor;
}
