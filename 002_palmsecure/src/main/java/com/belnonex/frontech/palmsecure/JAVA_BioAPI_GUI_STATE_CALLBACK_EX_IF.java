/*
 * Extends the state callback interface: redeclares its six-argument callback and adds an overload
 * taking a JAVA_PvAPI_GUI_GUIDE, so implementers must supply both.
 */
package com.belnonex.frontech.palmsecure;

public interface JAVA_BioAPI_GUI_STATE_CALLBACK_EX_IF extends
		JAVA_BioAPI_GUI_STATE_CALLBACK_IF {
	@Override
	long JAVA_BioAPI_GUI_STATE_CALLBACK(Object GuiStateCallbackCtx, long Level,
			short Changes, long Command, short Prompt,
			JAVA_BioAPI_GUI_BITMAP BmpForGui);

	long JAVA_BioAPI_GUI_STATE_CALLBACK(Object GuiStateCallbackCtx, long Level,
			short Changes, long Command, short Prompt,
			JAVA_BioAPI_GUI_BITMAP BmpForGui, JAVA_PvAPI_GUI_GUIDE ConfirmForGui);

}
