package com.belnonex.frontech.palmsecure;

/**
 * Contract with two no-argument methods, one returning an int and one returning nothing.
 */
public interface JAVA_BioAPI_PROC_ADDR_IF
{
	public int  JAVA_BioAPI_PROC_ADDR();
	public void JAVA_BioAPI_PROC_ADDR64();
}
