/*
 * Wraps streaming image arguments into a bitmap object and forwards them, with a stored context,
 * to an application streaming callback; CALLBACK returns 0 in every case.
 */
package com.belnonex.frontech.palmsecure;

class LOCAL_GUI_STREAMING_CB
{
	private JAVA_BioAPI_GUI_STREAMING_CALLBACK_IF streamingCB = null;
	private Object streamingCBCtx = null;

	/* local methods */
	void setCallbackObject( JAVA_BioAPI_GUI_STREAMING_CALLBACK_IF callback )
	{
		streamingCB = callback;
	}

	void setCallbackContext( Object context )
	{
		streamingCBCtx = context;
	}

	long CALLBACK( long Width,
				   long Height,
				   byte[] BitmapData)
	{
		long result = 0;

		if (streamingCB == null)
		{
			return result;
		}

		JAVA_BioAPI_GUI_BITMAP bitmap = null;

		// A null BitmapData gives a null bitmap; otherwise the array is shared, not copied, and
		// Length is its size.
		if (BitmapData != null) {
			bitmap = new JAVA_BioAPI_GUI_BITMAP();
			bitmap.Width = Width;
			bitmap.Height = Height;
			bitmap.Bitmap = new JAVA_BioAPI_DATA();
			bitmap.Bitmap.Length = BitmapData.length;
			bitmap.Bitmap.Data = BitmapData;
		}

		try {
			// The callback's return value is discarded, and exceptions from it are swallowed.
			streamingCB.JAVA_BioAPI_GUI_STREAMING_CALLBACK( streamingCBCtx, bitmap );
		}
		catch (Exception e)
		{
			/* If an exception was caught, abort this function */
		}

		return result;
	}
}
