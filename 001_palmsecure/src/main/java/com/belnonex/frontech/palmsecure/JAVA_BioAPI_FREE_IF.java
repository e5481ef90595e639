/*
 * Callback contract for releasing an object, given together with an opaque allocator reference.
 */
package com.belnonex.frontech.palmsecure;

public interface JAVA_BioAPI_FREE_IF
{
	public void JAVA_BioAPI_FREE( Object Ptr, Object AllocRef );
}
