/*
 * Waits for the UPDATE_COMPLETE broadcast, reloads the demands of its Type from DBManager on a
 * background thread, then replaces the contents of the list it was given in place and notifies the
 * adapter. The list must be the one the adapter reads from, since the refresh changes only that
 * object.
 */
package com.ralvebex.pointshow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.ralvebex.pointshow.http.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateQRCodeReceiver extends BroadcastReceiver {

	public static final String UPDATE_COMPLETE = "update_complete";

	private ArrayList<HashMap<String, Object>> list;
	private BaseAdapter adapter;
	/**
	 * 0 or 1 picks the argument to getDemands; any other value leaves list_new null, so nothing is
	 * refreshed.
	 */
	private int Type;

	public UpdateQRCodeReceiver(ArrayList<HashMap<String, Object>> list, BaseAdapter adapter,int Type) {
		this.list = list;
		this.adapter = adapter;
		this.Type = Type;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored even if the receiver is registered for them.
		if (UPDATE_COMPLETE.equals(intent.getAction())) {
			new UpdateListTask(context, list, adapter).execute(Type);
		}
	}

	/**
	 * 
	 * 更新List
	 **/
	private class UpdateListTask extends AsyncTask<Integer, Void, Integer> {

		private BaseAdapter adapter1;
		private ArrayList<HashMap<String, Object>> list1;
		private ArrayList<HashMap<String, Object>> list_new;
		private Context context;

		public UpdateListTask(Context context,ArrayList<HashMap<String, Object>> list, BaseAdapter adapter) {
			this.context = context;
			this.list1 = list;
			this.adapter1 = adapter;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			DBManager dbManager = DBManager.getInstance(context);
			switch (params[0]) {
			case 0:
				list_new = dbManager.getDemands(0);
				break;
			case 1:
				list_new = dbManager.getDemands(1);
				break;
			default:
				break;
			}

			if (list_new != null) {
				// The list is refilled in onPostExecute on the UI thread, with notifyDataSetChanged.
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result is 1 only when the query returned a list, so a failed or unknown-type query
			// leaves the current rows shown.
			if (result == 1) {
				list1.clear();
				list1.addAll(list_new);
				adapter1.notifyDataSetChanged();
			}
		}

	}

}
