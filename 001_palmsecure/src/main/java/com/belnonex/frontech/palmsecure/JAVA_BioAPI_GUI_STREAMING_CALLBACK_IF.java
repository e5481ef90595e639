package com.belnonex.frontech.palmsecure;

/**
 * Callback contract receiving the caller's context and a bitmap, which LOCAL_GUI_STREAMING_CB
 * passes as null when no bytes arrive.
 */
public interface JAVA_BioAPI_GUI_STREAMING_CALLBACK_IF
{
	public long JAVA_BioAPI_GUI_STREAMING_CALLBACK( Object GuiStreamingCallbackCtx, JAVA_BioAPI_GUI_BITMAP Bitmap );
}
