/*
 * Callback contract for an allocator that takes an element count, an element size and an opaque
 * reference, and returns the allocated object.
 */
package com.belnonex.frontech.palmsecure;

public interface JAVA_BioAPI_CALLOC_IF
{
	public Object JAVA_BioAPI_CALLOC( long num, long size, Object AllocRef );
}
