/*
 * Version, level, sub-counter and reserve values, each stored in a Java long.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_PvAPI_VLINFO_TBL
{
	public long	uiVersion;		/* VlVersion */
	public long	uiLevel;		/* VlLevel */
	public long	uiSubCounter;	/* SubCounter */
	public long	uiReserve;		/* Reserve */
}
