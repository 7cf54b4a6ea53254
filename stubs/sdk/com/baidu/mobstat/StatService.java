/*
 * Stand-in for the Baidu statistics SDK, which can't be had: it records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
