package com.belnonex.frontech.palmsecure;

/**
 * Same first three fields as JAVA_PvAPI_SensorInfo, plus uiFwVersion and uiFwLevel.
 */
public class JAVA_PvAPI_SensorInfoEx
{
	public long   uiSerialNo;	/* Sensor Serial No */
	public String szUnitNo;		/* Product Serial No */
    public long   uiSensor;		/* Sensor Type */
    public long   uiFwVersion;	/* Sensor F/W Version */
    public long   uiFwLevel;	/* Sensor F/W Level */
	public Object    szReserve;	/* Reserved */
}
