package com.belnonex.frontech.palmsecure;

/**
 * Holds a short type tag alongside both an int database handle and an in-memory BIR array
 * population.
 */
public class JAVA_BioAPI_IDENTIFY_POPULATION
{
		public short  Type;
		public int    BIRDataBase;
		public JAVA_BioAPI_BIR_ARRAY_POPULATION  BIRArray;
}
