/*
 * Adapts raw capture-state arguments into a bitmap object and forwards them, with a stored
 * context, to an application state callback. Set the callback and its context before CALLBACK
 * runs; while no callback is set, CALLBACK returns 0 and does nothing else.
 */
package com.belnonex.frontech.palmsecure;

class LOCAL_GUI_STATE_CB
{
	private JAVA_BioAPI_GUI_STATE_CALLBACK_IF stateCB = null;
	private Object stateCBCtx = null;
	
	/* local methods */
	void setCallbackObject( JAVA_BioAPI_GUI_STATE_CALLBACK_IF callback )
	{
		stateCB = callback;
	}
	
	void setCallbackContext( Object context )
	{
		stateCBCtx = context;
	}

	long CALLBACK( long Result,
                   short ResultType,
                   long Feedback,
                   short Action,
				   long Width,
				   long Height,
				   byte[] BitmapData)
	{
		long result = 0;

		if (stateCB == null)
		{
			return result;
		}

		JAVA_BioAPI_GUI_BITMAP bitmap = null;

		// A null BitmapData gives the callback a null bitmap; otherwise the array is shared, not
		// copied, and Length is its size.
		if (BitmapData != null) {
			bitmap = new JAVA_BioAPI_GUI_BITMAP();
			bitmap.Width = Width;
			bitmap.Height = Height;
			bitmap.Bitmap = new JAVA_BioAPI_DATA();
			bitmap.Bitmap.Length = BitmapData.length;
			bitmap.Bitmap.Data = BitmapData;
		}

		// Any exception from the callback is swallowed, so CALLBACK then returns 0.
		try {
			result = stateCB.JAVA_BioAPI_GUI_STATE_CALLBACK( stateCBCtx, Result, ResultType, Feedback, Action, bitmap );
		}
		catch (Exception e)
		{
			/* If an exception was caught, abort this function */
		}

		return result;
	}
}
