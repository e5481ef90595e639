package com.belnonex.frontech.palmsecure;

/**
 * Event handler contract receiving a byte-array identifier, an application reference object and
 * three long values, and returning a long result.
 */
public interface JAVA_BioAPI_ModuleEventHandler_IF
{
	public long JAVA_BioAPI_ModuleEventHandler( byte[] BSPUuid,
                                                Object AppRef,
                                                long BFPType,
                                                long CallbackType,
                                                long Unknown );
}
