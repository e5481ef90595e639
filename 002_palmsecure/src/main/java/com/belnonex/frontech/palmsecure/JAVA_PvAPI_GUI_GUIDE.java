/*
 * Groups public double arrays Pos and Deg with a long State.
 */
package com.belnonex.frontech.palmsecure;

public class JAVA_PvAPI_GUI_GUIDE {
	private JAVA_BioAPI_GUI_BITMAP Dmy;

	public double Pos[];

	public double Deg[];

	public long State;

}
