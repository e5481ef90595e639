package com.belnonex.frontech.palmsecure;

/**
 * Bitmap with long width and height values and its bytes wrapped in a data buffer.
 */
public class JAVA_BioAPI_GUI_BITMAP
{
		public long             Width;
		public long             Height;
		public JAVA_BioAPI_DATA Bitmap;
}
