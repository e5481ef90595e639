package com.belnonex.frontech.palmsecure;

/**
 * Package-private mutable short box, usable for passing a value back through a parameter.
 */
class LOCAL_SHORT
{
	short value;
}
