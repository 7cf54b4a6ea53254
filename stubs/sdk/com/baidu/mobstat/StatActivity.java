/*
 * Stand-in for the Baidu statistics SDK, which can't be had: a plain Activity that records nothing.
 */
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {
}
