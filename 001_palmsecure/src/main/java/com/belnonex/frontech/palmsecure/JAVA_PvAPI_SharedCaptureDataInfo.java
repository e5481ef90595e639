package com.belnonex.frontech.palmsecure;

/**
 * String fields start null; uiSharedMode and uiReserve start at 0.
 */
public class JAVA_PvAPI_SharedCaptureDataInfo
{
	public long		uiSharedMode;			/* Shared MODE */
	public String	szCaptureSharedKey;		/* Shared KEY */
	public long		uiReserve;				/* Reserved */
	public String	szReserve;				/* Reserved */
}
