/*
 * Enum with three constants; their declaration order fixes their ordinal values at 0, 1 and 2.
 */
package com.talnodex.ttec.utils;

public enum CuisineConstant {
	家常菜,川菜,粤菜
}
