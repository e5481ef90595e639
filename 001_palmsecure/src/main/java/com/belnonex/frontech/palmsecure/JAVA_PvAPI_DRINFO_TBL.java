package com.belnonex.frontech.palmsecure;

/**
 * szDVersion is a raw byte array; nothing here fixes its length or encoding.
 */
public class JAVA_PvAPI_DRINFO_TBL
{
	public int		iFVersion;		/* FunctionVersion */
	public int		iFLevel;		/* FunctionLevel */
	public byte[] 	szDVersion;		/* Dll-Version */
	public long		uiCamera;		/* Max camera cnt */
	public long		uiReserve;		/* Reserve */
}
