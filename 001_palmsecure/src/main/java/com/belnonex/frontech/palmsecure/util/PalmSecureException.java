/*
 * Throwable that carries an error number and the causing Exception in public fields; catch
 * (Exception) never catches it.
 */
package com.belnonex.frontech.palmsecure.util;

public class PalmSecureException extends Throwable {


	private static final long serialVersionUID = 1L;
	public int ErrNumber;
	public Exception ErrCause;
	
	public PalmSecureException(){}
	public PalmSecureException(int ErrNumber,Exception ErrCause){
		this.ErrNumber = ErrNumber;
		this.ErrCause = ErrCause;
	}

}
