package com.belnonex.frontech.palmsecure;

/**
 * Callback contract resizing a given object to a new size, with an opaque allocator reference.
 */
public interface JAVA_BioAPI_REALLOC_IF
{
	public Object JAVA_BioAPI_REALLOC( Object Ptr, long Size, Object AllocRef );
}
