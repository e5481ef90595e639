package com.belnonex.frontech.palmsecure;

/**
 * Callback contract receiving the caller's context, result, feedback and action codes plus a
 * bitmap; LOCAL_GUI_STATE_CB passes a null bitmap when it has no image bytes.
 */
public interface JAVA_BioAPI_GUI_STATE_CALLBACK_IF
{
	public long JAVA_BioAPI_GUI_STATE_CALLBACK( Object GuiStateCallbackCtx,
                                                long Result,
                                                short ResultType,
                                                long Feedback,
                                                short Action,
                                                JAVA_BioAPI_GUI_BITMAP Bitmap );
}
