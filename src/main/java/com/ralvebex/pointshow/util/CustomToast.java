/*
 * Wraps a progress toast from SysUtil behind the isCancelled flag. show clears the flag and
 * displays the toast, and cancel sets it and hides the toast. isShown reports the flag rather than
 * asking the toast.
 */
package com.ralvebex.pointshow.util;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	
	private Toast mToast; 
	private Handler mHandler = null;
	private Context mContext=null;
    private boolean isCancelled = true;
    
	public CustomToast(Context context, String text) {
		mHandler = new Handler();
    	mContext=context;
    	mToast = SysUtil.createProgressToast("",context);
	    isCancelled=true;
    }
    
    private void doShow() {
        if (isCancelled)
            return;
        if (isCancelled)
            return;
        
        mToast.show();
    }     
         
    public void cancel() {
    	isCancelled = true;
        mToast.cancel();
    }
    
    public boolean isShown() {
        return !isCancelled;
    }

    /**
     * Each call builds a fresh LinearLayout, horizontal by default, so a small spinner sits before
     * the text, and replaces the toast's whole view with it.
     */
    public void setText(String text,Context context)
    {
    	LinearLayout linearlayout=new LinearLayout(context);
    	
    	TextView tv=SysUtil.setTextView(text, context);
    	
    	ProgressBar pbar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    	
    	linearlayout.addView(pbar);
    	
    	linearlayout.addView(tv);
    	    	
    	mToast.setView(linearlayout);
    }
    
    public void show() {
	    isCancelled = false;
        doShow();
    }
 }
