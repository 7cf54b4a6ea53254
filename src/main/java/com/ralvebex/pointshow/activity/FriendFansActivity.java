/*
 * Shows a paged list of a user's friends or fans, fetched from a web service, and in selection
 * mode returns the tapped friend to the calling activity. Intent extras choose the user and mode;
 * the footer button, the scroll listener and the top refresh button all start loads through
 * GetFriendFans. Each load takes the next page number on the UI thread, fetches it on a worker
 * thread, and posts the rows to a Handler that appends them, drops the footer on a short or empty
 * page and rolls the page back otherwise. The isLoading flag, set by the worker and cleared by the
 * handler, makes a new load wait briefly for the previous one.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.UserFriendFansAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendFansActivity extends TopTitleActivity {

	Context curContext;
	ListView listFriendFans;
	private ArrayList<HashMap<String, Object>> friendfanslist = new ArrayList<HashMap<String, Object>>();
	UserFriendFansAdapter saFriendFans;
	HashMap<String, Object> userinfo;
	Integer UserID;
	String UserAlias;
	/**
	 * Last page number requested; 0 before the first load, so the first request asks for page 1.
	 */
	Integer curPage = 0;

	EditText edTopSearch;
	ImageButton btnTopSearch;

	Integer FriendFans = 0; // 0 查看会友 1 查看拥趸
	Integer IsSelectFriend = 0;// 0 查看会友 1 选择会友

	/**
	 * Index of the last row on screen, footer included, as set by onScroll.
	 */
	Integer lastVisibleItem;
	View listfriendfans_footview;
	ClickListener clicklistener;

	/**
	 * Volatile so the worker thread sees the handler clear it on the UI thread.
	 */
	volatile Boolean isLoading = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_fans);
		curContext = this;
		IniView();
	}

	private void IniView() {
		// Without extras nothing below runs, so the list gets no adapter, listeners or data.
		if (this.getIntent().getExtras() != null) {
			userinfo = (HashMap<String, Object>) this.getIntent().getExtras()
					.getSerializable("UserInfo");
			FriendFans = this.getIntent().getExtras().getInt("FriendFans");
			try {
				IsSelectFriend = this.getIntent().getExtras()
						.getInt("IsSelectFriend");
			} catch (Exception ex) {
			}
			SysUtil.Log("GETFRIENDS", "message " + IsSelectFriend + "");

			UserID = SysUtil.ObjToInt(userinfo.get("UserID"));
			UserAlias = SysUtil.ObjToStr(userinfo.get("UserAlias"));

			clicklistener = new ClickListener();

			// Ids are compared as trimmed strings; a match means the signed-in user is viewing
			// their own list.
			if (UserID.toString()
					.trim()
					.equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get(
							"UserID")).trim())) {
				if (FriendFans == 0) {
					initTitle("返回", "我的会友", "刷新");
				} else if (FriendFans == 1) {
					initTitle("返回", "我的拥趸", "刷新");
				}
			} else {
				if (FriendFans == 0) {
					initTitle("返回", UserAlias + "的会友", "刷新");
				} else if (FriendFans == 1) {
					initTitle("返回", UserAlias + "的拥趸", "刷新");
				}
			}

			// Selection mode replaces whichever title was set above.
			if (IsSelectFriend == 1) {
				initTitle("返回", "选择会友", "刷新");
			}

			edTopSearch = (EditText) this.findViewById(R.id.edTopSearch);
			btnTopSearch = (ImageButton) this.findViewById(R.id.btnTopSearch);
			btnTopSearch.setOnClickListener(clicklistener);

			listFriendFans = (ListView) findViewById(R.id.listFriendFans);

			// -----------定义listview 底部 View
			listfriendfans_footview = View.inflate(curContext,
					R.layout.more_list_bottom, null);
			// The footer is added before setAdapter, which older Android versions require for
			// footers.
			listFriendFans.addFooterView(listfriendfans_footview, null, true);

			Button btnfootmore = (Button) listfriendfans_footview
					.findViewById(R.id.btnFootMore);
			btnfootmore.setOnClickListener(clicklistener);
			listFriendFans.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example, 10 as the first visible row with 5 visible gives 14.
					lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// With 20 rows the footer sits at index 20 and the count is 20, so this fires
					// only when scrolling stops with the footer in view.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleItem == saFriendFans.getCount()) {
						GetFriendFans(false);
					}
				}
			});

			if (IsSelectFriend == 0) {
				saFriendFans = new UserFriendFansAdapter(curContext,
						friendfanslist, this.FriendFans, true);
			} else {
				saFriendFans = new UserFriendFansAdapter(curContext,
						friendfanslist, this.FriendFans, false);
			}

			listFriendFans.setAdapter(saFriendFans);

			listFriendFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the footer view has no entry in the list
					if (position >= friendfanslist.size()) {
						return;
					}
					if (IsSelectFriend == 0) {
						Integer selectId_t = 0;
						// Friend rows carry the other user under FriendID, fan rows under UserID.
						if (FriendFans == 0) {
							selectId_t = SysUtil.ObjToInt(friendfanslist.get(
									position).get("FriendID"));
						} else if (FriendFans == 1) {
							selectId_t = SysUtil.ObjToInt(friendfanslist.get(
									position).get("UserID"));
						}
						Common.ShowUserInfo(curContext, selectId_t);
					} else {
						// In selection mode the caller reads FriendID and FriendName from the
						// result.
						Intent intent = new Intent();
						intent.putExtra("FriendID",
								SysUtil.ObjToInt(friendfanslist.get(position)
										.get("FriendID")));
						intent.putExtra("FriendName",
								SysUtil.ObjToStr(friendfanslist.get(position)
										.get("FriendName")));
						FriendFansActivity.this.setResult(RESULT_OK, intent);
						FriendFansActivity.this.finish();
					}
				}
			});

			GetFriendFans(false);

		}
	}

	/**
	 * Adds the footer when ok and none is attached, removes it otherwise; the count checks stop it
	 * being added twice or removed when absent.
	 */
	private void addFooter(boolean ok, ListView lv1, View foot) {
		if (ok) {
			if (lv1.getFooterViewsCount() == 0) {
				try {
					lv1.addFooterView(foot, null, true);
				} catch (Exception ex) {
					Log.v("FOOTERVIEW", ex.toString());
				}
			}
		} else {
			if (lv1.getFooterViewsCount() > 0) {
				try {
					lv1.removeFooterView(foot);
				} catch (Exception ex) {
					Log.v("FOOTERVIEW", ex.toString());
				}
			}
		}
	}

	/**
	 * 获取会友或拥趸 参数： reLoad --重新加载或加载更多（true-重新加载）
	 */
	private void GetFriendFans(final Boolean reLoad) {
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",
				curContext);
		// A reload starts over at page 1 and restores a footer that an earlier end of list
		// removed.
		if (reLoad) {
			curPage = 0;
			friendfanslist.clear();
			addFooter(true, listFriendFans, listfriendfans_footview);
			saFriendFans.notifyDataSetChanged();
		}
		// The page advances before the fetch; the handler decrements it on an empty or failed load
		// so the same page is asked for next time.
		curPage++;
		final int page = curPage;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
				try {
					if (msg.what == 1) {
						try {
							// Clearing again drops rows another load may have appended since the
							// reset.
							if (reLoad)
								friendfanslist.clear();
							for (int i = 0; i < webretlist.size(); i++) {
								friendfanslist.add(webretlist.get(i));
							}
						} catch (Exception e) {

						}
						// A page shorter than PageSize is taken as the last one, so the footer
						// goes.
						if (webretlist.size() < Common.PageSize) {
							addFooter(false, listFriendFans,
									listfriendfans_footview);
						}
						saFriendFans.notifyDataSetChanged();
					} else if (msg.what == 2) {
						// Empty or null result: the page is rolled back and the footer removed as
						// the list has ended.
						curPage--;
						addFooter(false, listFriendFans,
								listfriendfans_footview);
					} else {
						// Any exception in the worker lands here; the footer stays so the user can
						// retry.
						curPage--;
						Toast.makeText(curContext, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				// Runs in every branch, since exceptions above are swallowed, so the spinner
				// always closes and the next load is not kept waiting.
				dlg.cancel();
				isLoading = false;
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 等待上一次加载结束，最多等待 WebAccessTimeSpan 次
				Integer ii = 0;
				// Locking on the activity lets only one worker wait and set isLoading at a time;
				// after WebAccessTimeSpan checks 100 ms apart it proceeds even if the previous
				// load has not finished.
				synchronized (FriendFansActivity.this) {
					while (isLoading && ii < Common.WebAccessTimeSpan) {
						ii++;
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
					}// end while

					isLoading = true;
				}
				try {
					// The page was taken when the load was asked for, and the rows go to this
					// load's handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String, Object>> ret = null;
					if (FriendFans == 0) {
						ret = WebService.GetUserFriend(curContext,
								UserID, page, Common.PageSize);
					} else if (FriendFans == 1) {
						ret = WebService.GetUserFans(curContext, UserID,
								page, Common.PageSize);
					}
					// A null and an empty result are both reported as message 2.
					if (ret != null) {

						if (ret.size() == 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.obtainMessage(1, ret).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// Refresh reloads from the first page.
			GetFriendFans(true);
			break;
		}
	}

	/**
	 * 在当前列表中搜索
	 * 
	 * @param key
	 */
	private void SearchList(String key) {
		// A blank key does nothing; otherwise the list scrolls to the first row whose displayed
		// alias contains the key, matched case-sensitively.
		if (!key.trim().equals("")) {
			String sx = "FriendAlias"; // 搜索字段，即列表显示的名字
			// Friend rows show FriendAlias, fan rows FansAlias.
			if (FriendFans == 0) {
				sx = "FriendAlias";
			} else if (FriendFans == 1) {
				sx = "FansAlias";
			}
			String s;
			for (int i = 0; i < friendfanslist.size(); i++) {
				s = SysUtil.ObjToStr(friendfanslist.get(i).get(sx));
				if (s.indexOf(key) >= 0) {
					listFriendFans.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Routes the top search button and the footer more button.
	 */
	class ClickListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnTopSearch:
				SearchList(edTopSearch.getText().toString());
				break;// 搜索
			case R.id.btnFootMore:
				GetFriendFans(false);
				break;
			}
		}
	}
}
