package com.belnonex.frontech.palmsecure;

/**
 * Package-private mutable long box, usable for passing a value back through a parameter.
 */
class LOCAL_LONG
{
	long value;
}
