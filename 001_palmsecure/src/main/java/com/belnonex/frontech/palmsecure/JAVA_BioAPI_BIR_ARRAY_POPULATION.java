/*
 * Pairs a member count with an array of BIR records; nothing here keeps the count and the array
 * length in step.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_BioAPI_BIR_ARRAY_POPULATION
{
		public long            NumberOfMembers;
		public JAVA_BioAPI_BIR[]   Members;
}
