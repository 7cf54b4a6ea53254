package com.ralvebex.pointshow.util;

/**
 * Process-wide tuning values, all public static and mutable.
 */
public class SystemSetup {
	//限制每个应用中的内存会话堆的大小
	public static int CWJ_HEAP_SIZE = 6 * 1048576;
	//1m = 1024k; 1k = 1024b;
	//6M = 6*1024KB = 6*1024*1024 = 6291456 
	
	//调整堆的利用率
	public static float TARGET_HEAP_UTILIZATION = 0.75f;
	
	//是否查看图片
	public static Boolean ShowPicture = true;
}
