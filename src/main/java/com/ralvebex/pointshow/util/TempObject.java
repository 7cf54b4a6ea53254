/*
 * Holds a mutable static counter and a zero constant.
 */
package com.ralvebex.pointshow.util;

public class TempObject {

	public static int checkHttpReturnResult = 0;
	public final static int Result = 0;
}
