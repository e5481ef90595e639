package com.belnonex.frontech.palmsecure;

/**
 * Filled by GetLibraryInfo; the strings are cut at the first zero byte of their native buffers.
 */
public class JAVA_PvAPI_LBINFO
{
	public long   uiLibVersion;		/* Library Version */
	public long   uiLibLevel;		/* Library Level */
	public long   uiLibSubCounter;	/* Library SubCounter */
	public String szDrvVersion;		/* Driver Version */
	public long   uiFwVersion;		/* Sensor F/W Version */
	public long   uiFwLevel;		/* Sensor F/W Level */
	public long   uiSensorKind;		/* Sensor Type */
	public long   uiSensorExtKind;	/* Sensor Ext Type */
	public long   uiSerialNo;		/* Sensor Serial No */
	public String szUnitNo;			/* Product Serial No */
	public long   uiLoopMode;		/* Loop Mode */
	public long   uiCompressMode;	/* Compress Mode */
	public long   uiDriverKind;		/* Driver Kind */
	public long   uiEdition;		/* Edition */
	public byte[] szReserve;		/* Reserved */
}
