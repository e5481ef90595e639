package com.belnonex.frontech.palmsecure;

/**
 * Package-private mutable int box, usable for passing a value back through a parameter.
 */
class LOCAL_INT
{
	int value;
}
