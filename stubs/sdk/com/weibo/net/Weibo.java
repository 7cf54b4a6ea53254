/*
 * Stand-in for the Weibo sign-in SDK, which can't be had: the app only releases it on exit, and
 * nothing here holds a session to release.
 */
package com.weibo.net;

public class Weibo {
	public static void release() {
	}
}
