/*
 * Candidate record holding a short type tag, a byte array and a long position for the matched
 * record, and two int rate values.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_CANDIDATE
{
		public short  Type;
		public byte[] BIRInDataBase;
		public long   BIRInArray;
		public int    FARAchieved;
		public int    FRRAchieved;
}
