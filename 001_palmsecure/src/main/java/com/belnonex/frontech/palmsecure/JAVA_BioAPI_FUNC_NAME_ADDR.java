package com.belnonex.frontech.palmsecure;

/**
 * Associates a string name with an object that implements the proc-address interface.
 */
public class JAVA_BioAPI_FUNC_NAME_ADDR
{
		public String                     Name;
		public JAVA_BioAPI_PROC_ADDR_IF   Address;
}
