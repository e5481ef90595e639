package com.belnonex.frontech.palmsecure;

/**
 * uiSerialNo and uiSensor are long, wide enough for unsigned 32-bit values; lpvReserve2 is an
 * untyped Object.
 */
public class JAVA_PvAPI_SensorInfo
{
	public long   uiSerialNo;	/* Sensor Serial No */
	public String szUnitNo;		/* Product Serial No */
    public long   uiSensor;		/* Sensor Type */
	public Object    lpvReserve2;	/* Reserved */
}
