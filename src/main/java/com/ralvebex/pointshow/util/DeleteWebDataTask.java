package com.ralvebex.pointshow.util;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvebex.pointshow.http.WebService;

/**
 * Deletes a demand on the web service in the background
 *
 */
public class DeleteWebDataTask extends AsyncTask<String,Void,Void>{

	private Context mContext;
	
	public DeleteWebDataTask(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Needs at least two arguments, passed in order to WebService.DeleteDemand. Fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected Void doInBackground(String... params) {
		WebService.DeleteDemand(mContext, params[0],params[1]);
		return null;
	}

}
