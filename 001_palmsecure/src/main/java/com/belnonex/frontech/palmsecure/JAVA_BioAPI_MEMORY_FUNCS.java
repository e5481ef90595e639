package com.belnonex.frontech.palmsecure;

/**
 * Groups the four allocator callbacks with the single AllocRef object that each of their methods
 * accepts.
 */
public class JAVA_BioAPI_MEMORY_FUNCS
{
		public JAVA_BioAPI_MALLOC_IF    Malloc_func;
		public JAVA_BioAPI_FREE_IF      Free_func;
		public JAVA_BioAPI_REALLOC_IF   Realloc_func;
		public JAVA_BioAPI_CALLOC_IF    Calloc_func;
		public Object                   AllocRef;
}
