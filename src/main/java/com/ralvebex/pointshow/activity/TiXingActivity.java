/*
 * Shows a paged list of a user's alerts, fetched from WebService.GetUserAlert on worker threads
 * and added to the list through main-thread Handlers. IniView reads UserID, ShowType and UserAlias
 * from the intent extras, then sets up the title, footer button, scroll listener, adapter and tap
 * handler, and starts the first load. GetXiaoXi advances curPage, and its worker waits on the
 * shared isLoading flag before fetching. Its handler appends the rows, removes the footer when no
 * further page is expected, and clears the flag. A long press offers editing through
 * Common.EditTiXingDialog or deletion through DelUserAlert, which drops the row once the server
 * call succeeds.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.XiaoXiTiXingAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 提醒列表
 * 
 */
public class TiXingActivity extends TopTitleActivity {

	ListView listXiaoXi;
	ArrayList<HashMap<String, Object>> xiaoxilist;
	XiaoXiTiXingAdapter saXiaoXiItems;
	LinearLayout titlelayout;
	Integer UserID;
	Integer ShowType;// 0 我的信息 1 他人信息
	String UserAlias;
	ClickListener clicklistener;
	/**
	 * Last page requested. It is raised before each load and lowered again when that load brings
	 * no rows or fails, so the next attempt asks for the same page.
	 */
	Integer curPage = 0;
	/**
	 * Set by a worker once it stops waiting and cleared by the handler on the main thread;
	 * volatile so the waiting loop sees the change.
	 */
	volatile Boolean isLoading = false;
	Context curContext;
	/**
	 * Position of the last visible row, footer included, written on every scroll and compared with
	 * the adapter's row count.
	 */
	Integer totalItems;
	View listxiaoxi_footview;
	TextView textheader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxitixing);
		curContext = this;
		xiaoxilist = new ArrayList<HashMap<String, Object>>();
		textheader = (TextView) this.findViewById(R.id.textheader);
		IniView();

	}

	/**
	 * Adds the footer only when the list has none and removes it only when one is present, so
	 * repeated calls are harmless; failures are only logged.
	 */
	private void addFooter(boolean addflag, ListView list, View footview) {
		if (addflag && (list.getFooterViewsCount() == 0)) {
			try {
				list.addFooterView(footview, null, true);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		} else if (!addflag && (list.getFooterViewsCount() > 0)) {
			try {
				list.removeFooterView(footview);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		}
	}

	private void IniView() {
		clicklistener = new ClickListener();

		// Without extras, no view is wired up and nothing is loaded.
		if (getIntent().getExtras() != null) {
			UserID = getIntent().getExtras().getInt("UserID");
			ShowType = getIntent().getExtras().getInt("ShowType");
			UserAlias = getIntent().getExtras().getString("UserAlias");
			titlelayout = (LinearLayout) findViewById(R.id.titlelayout);
			if (ShowType == 0) {
				titlelayout.setVisibility(View.GONE);
			} else {
				titlelayout.setVisibility(View.VISIBLE);
			}
			if (ShowType == 1) { // 显示标题栏
				// Compares the requested UserID with the logged-in user's ID as trimmed strings,
				// so the user's own list gets the "my alerts" title.
				if (UserID.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim())) {
					initTitle("返回", "我的提醒", "");
					setGone(R.id.btnRight);
				} else {
					initTitle("返回", UserAlias + "的提醒", "");
					setGone(R.id.btnRight);
				}
			}

			listXiaoXi = (ListView) findViewById(R.id.listXiaoXi);
			listXiaoXi.setOnCreateContextMenuListener(this);
			listxiaoxi_footview = View.inflate(curContext, R.layout.more_list_bottom, null);
			// The footer goes in before setAdapter, which older Android versions require.
			this.listXiaoXi.addFooterView(listxiaoxi_footview, null, true);
			Button btnmore = (Button) listxiaoxi_footview.findViewById(R.id.btnFootMore);
			btnmore.setOnClickListener(clicklistener);
			listXiaoXi.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// For example, with 20 rows loaded, the footer sits at position 20; seeing
					// positions 15 to 20 gives 15 + 6 - 1 = 20, which equals the adapter count.
					totalItems = (firstVisibleItem + visibleItemCount) - 1;
				}

				public void onScrollStateChanged(AbsListView view, int scrolledState) {
					// The next page loads only when scrolling stops with the footer in view.
					if ((scrolledState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (totalItems == saXiaoXiItems.getCount())) {
						GetXiaoXi(false);
					}
				}
			});
			if (ShowType == 0) {
				saXiaoXiItems = new XiaoXiTiXingAdapter(getParent(), xiaoxilist);
			} else {
				saXiaoXiItems = new XiaoXiTiXingAdapter(curContext, xiaoxilist);
			}
			listXiaoXi.setAdapter(saXiaoXiItems);
			listXiaoXi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the footer view has no entry in the list
					if (position >= xiaoxilist.size()) {
						return;
					}
					if (ShowType == 0) {// 我的提醒
						Common.EditTiXingDialog(getParent(), xiaoxilist.get(position), false, saXiaoXiItems);
					} else {
						// In another user's list, a tap opens the editor only when that user is
						// the one logged in.
						if (UserID.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim())) {
							Common.EditTiXingDialog(curContext, xiaoxilist.get(position), false, saXiaoXiItems);
						}
					}
				}
			});
			GetXiaoXi(false);
		}
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case LEFT:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * With reLoad true, the page restarts at 1 and the shown rows are emptied before the fetch.
	 */
	public void GetXiaoXi(final Boolean reLoad) {
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...", curContext);
		if (reLoad) {
			curPage = 0;
			this.xiaoxilist.clear();
			saXiaoXiItems.notifyDataSetChanged();
		}
		curPage = curPage + 1;
		final int page = curPage;
		// Created on the calling thread, so its messages run on the UI thread: what 1 carries
		// rows, 2 means no rows, 0 means an error.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
				try {
					if (msg.what == 1) {
						try {
							if (reLoad) {
								xiaoxilist.clear();
							}
							for (int i = 0; i < webretlist.size(); i++) {
								xiaoxilist.add(webretlist.get(i));
							}
						} catch (Exception e) {
						}
						// A short page is taken as the last one; with a page size of 10, a reply
						// of 7 rows removes the "more" footer.
						if (webretlist.size() < Common.PageSize) {
							addFooter(false, listXiaoXi, listxiaoxi_footview);
						}
						if (xiaoxilist.size() > 0) {
							textheader.setVisibility(View.GONE);
						}
						saXiaoXiItems.notifyDataSetChanged();
					} else {
						if (msg.what == 2) { // 由于这一页不存在数据，所以应该恢复页码
							curPage = curPage - 1;
							addFooter(false, listXiaoXi, listxiaoxi_footview);
							if (xiaoxilist.size() == 0) {
								textheader.setVisibility(View.VISIBLE);
							}
						} else {
							curPage = curPage - 1;
							Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {

				}
				// Runs whatever the outcome, so a worker waiting on isLoading can go ahead.
				dlg.cancel();
				isLoading = false;
			}
		};
		Thread thread = new Thread() {
			public void run() {
				Integer waitTicks = 0;
				// Locking on the activity lets only one worker poll at a time. It checks every 100
				// ms for at most WebAccessTimeSpan rounds, then takes the flag even if the earlier
				// load is still running.
				synchronized (TiXingActivity.this) {
					while (isLoading && (waitTicks < Common.WebAccessTimeSpan)) { // 等待上一个请求结束
						waitTicks++;
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
					}
					isLoading = true;
				}
				try {
					// The page was taken when the load was asked for, and the rows go to this load's
					// handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String, Object>> ret = WebService.GetUserAlert(curContext, UserID, page, Common.PageSize);
					// A null reply and an empty reply are both treated as "no data".
					if (ret != null) { // 可能找不到
						if (ret.size() == 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.obtainMessage(1, ret).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					// Any exception from the call ends as what 0, which rolls back the page and
					// shows the failure toast.
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the list is shown inside a parent activity, the back key is handled by that
			// parent.
			if (ShowType == 0) {
				result = getParent().onKeyDown(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("提醒");
		menu.add(0, 0, 0, "重新设置");
		menu.add(0, 1, 0, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		// A long press on the footer gives a position past the list's end; the get call then
		// throws, and the catch returns false.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			switch (item.getItemId()) {
			case 0:
				if (ShowType == 0) {// 我的提醒
					Common.EditTiXingDialog(getParent(), xiaoxilist.get(menuinfo.position), false, saXiaoXiItems);
				} else {
					Common.EditTiXingDialog(curContext, xiaoxilist.get(menuinfo.position), false, saXiaoXiItems);
				}
				result = true;
				break;
			case 1:
				if (ShowType == 0) {// 我的提醒
					DelUserAlert(getParent(), menuinfo.position, xiaoxilist, saXiaoXiItems);
				} else {
					DelUserAlert(curContext, menuinfo.position, xiaoxilist, saXiaoXiItems);
				}
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * Shows a progress dialog, deletes the row's "ID" on a worker thread, then updates the list
	 * through the handler. The curContext parameter hides the field of the same name.
	 */
	private void DelUserAlert(final Context curContext, final Integer pos, final ArrayList<HashMap<String, Object>> list, final XiaoXiTiXingAdapter adapter) {
		final Dialog dlg = SysUtil.progressDialog(curContext, "", "请稍候...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dlg.dismiss();
				// 1 means success; 0 and -1 are both reported as a failure.
				if (msg.what > 0) {
					// pos is an Integer, so list.remove(pos) would choose remove(Object) and match
					// nothing; fetching the element first removes the intended row.
					list.remove(list.get(pos));
					adapter.notifyDataSetChanged();
					Toast.makeText(curContext, "已取消提醒", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(curContext, "取消失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					ArrayList<HashMap<String, Object>> ret = WebService.DelUserAlert(curContext, SysUtil.ObjToInt(list.get(pos).get("ID")));
					// A null reply counts as failure; any other reply is sent as success.
					if (ret != null) {
						if (ret.size() >= 0) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
	}

	/**
	 * Handles only the footer's "more" button, which loads the next page.
	 */
	class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnFootMore:
				GetXiaoXi(false);
				break;
			default:
				break;
			}
		}
	}
}
