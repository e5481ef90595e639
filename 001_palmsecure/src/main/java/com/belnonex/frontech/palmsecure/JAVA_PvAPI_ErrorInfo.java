package com.belnonex.frontech.palmsecure;

/**
 * Filled by GetErrorInfo and Cancel; the two arrays are the ones the native call filled.
 */
public class JAVA_PvAPI_ErrorInfo
{
	public long   ErrorLevel;		/* Error Level */
	public long   ErrorCode;		/* Error Code */
	public long   ErrorDetail;		/* Error Detail */
	public long   ErrorModule;		/* Error Module */
	public long   ErrorOptional1;	/* Optional Info 1 */
	public long   ErrorOptional2;	/* Optional Info 2 */
	public long[] APIInfo;			/* API Info */
	public long   ErrorInfo1;		/* Error Info 1 */
	public long   ErrorInfo2;		/* Error Info 2 */
	public long[] ErrorInfo3;		/* Error Info 3 */
}
