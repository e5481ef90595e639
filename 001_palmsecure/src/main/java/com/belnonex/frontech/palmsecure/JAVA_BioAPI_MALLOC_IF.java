package com.belnonex.frontech.palmsecure;

/**
 * Callback contract allocating an object of a given size, with an opaque allocator reference.
 */
public interface JAVA_BioAPI_MALLOC_IF
{
	public Object JAVA_BioAPI_MALLOC( long Size, Object AllocRef );
}
