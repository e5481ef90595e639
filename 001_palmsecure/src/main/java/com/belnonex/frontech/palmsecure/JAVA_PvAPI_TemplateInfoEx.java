package com.belnonex.frontech.palmsecure;

/**
 * Filled by GetTemplateInfoEx; uiRExtInfo, auiReserve and auiMultiDataMode are set by the Android
 * part only.
 */
public class JAVA_PvAPI_TemplateInfoEx
{
	public long   uiVersion;		/* BIR Header Version */
	public long   uiSensor;			/* Sensor Type */
	public long   uiGuideMode;		/* Guide Mode */
	public long   uiCompressMode;	/* Compress Mode */
	public long   uiExtractKind;	/* Extract Kind */
	public long   uiIndexKind;		/* Index Kind */
	public long   uiSensorExtKind;	/* Sensor Ext Type */
	public long   uiM2ExtInfo;		/* M2 Ext Info */
	public long   uiDataExtInfo;	/* Data Ext Info */
	public long   uiGExtendedMode;	/* G Extended Mode */
	public long   uiRExtInfo;		/* R Ext Info */
	public long[] auiReserve;		/* Reserved */
	public long[] auiMultiDataMode;	/* Multi Data Mode */
	public byte[] szReserve;		/* Reserved */
}
