/*
 * Shows a paged list of one user's saved favorites, with a keyword filter; the user comes from the
 * UserInfo extra. IniView builds the list, footer and click handlers, then loads page 1. The
 * footer button, scrolling to the end, the refresh button and the search button all call
 * GetFavorite. GetFavorite fetches on a worker thread and hands rows to a Handler on the UI
 * thread, and curPage, favlist, keywords and isLoading are shared across these calls. Tapping a
 * row opens a profile, expo or company page, depending on the row's FocusType.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.FavoriteAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteActivity extends TopTitleActivity {
	ImageButton btnTopSearch;
	EditText edTopSearch;
	FavoriteAdapter saFav;
	private ArrayList<HashMap<String, Object>> favlist = new ArrayList<HashMap<String, Object>>();
	ListView listFav;
	View listfav_footview;
	String UserAlias;
	Integer UserID;
	int lastVisibleItem = 0;
	String keywords = "";
	/**
	 * Last page number asked for. It is raised before each load and lowered when a load returns
	 * nothing or fails.
	 */
	Integer curPage = 0;
	/**
	 * A worker sets this once it starts fetching, and the handler clears it. Later workers wait on
	 * it.
	 */
	volatile Boolean isLoading = false;
	Context curContext;
	ClickListener clicklistener;
	HashMap<String, Object> userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		curContext = this;
		IniView();
	}

	private void IniView() {
		// Without extras nothing is set up: no title, no list and no load.
		if (this.getIntent().getExtras() != null) {
			userinfo = (HashMap<String, Object>) this.getIntent().getExtras()
					.getSerializable("UserInfo");
			UserID = SysUtil.ObjToInt(userinfo.get("UserID"));
			UserAlias = SysUtil.ObjToStr(userinfo.get("UserAlias"));
			// One listener serves both the footer button and the top search button, which it tells
			// apart by view ID.
			clicklistener = new ClickListener();
			// 自己的收藏
			if (UserID
					.toString()
					.trim()
					.equals(SysUtil
							.ObjToStr(
									Util.getLoginUser(curContext).get("UserID"))
							.trim())) {
				// Reached when the shown UserID matches the login user's, compared as trimmed
				// strings. Otherwise the title is built from UserAlias.
				initTitle("返回", "我的收藏", "刷新");
			} else {// 对方的收藏
				initTitle("返回", UserAlias + "的收藏", "刷新");
			}
			edTopSearch = (EditText) findViewById(R.id.edTopSearch);
			btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
			btnTopSearch.setOnClickListener(clicklistener);

			listFav = (ListView) findViewById(R.id.listFav);
			listfav_footview = View.inflate(curContext,
					R.layout.more_list_bottom, null);
			listFav.addFooterView(listfav_footview, null, true);
			listfav_footview.findViewById(R.id.btnFootMore).setOnClickListener(clicklistener);
			listFav.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// The footer sits at position saFav.getCount(), so this fires when the list
					// comes to rest with the footer in view.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& lastVisibleItem == saFav.getCount()) {
						GetFavorite(false);
					}
				}
			});

			saFav = new FavoriteAdapter(curContext, favlist);
			listFav.setAdapter(saFav);
			listFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// the footer view has no entry in the list
					if (position >= favlist.size()) {
						return;
					}
					// FocusType picks the target. Message types open the sender's profile from
					// SrcUserID. Expo and company types open DestID as an expo or a company, and
					// UserFans opens DestID as a user. Any other type does nothing.
					String dType = SysUtil.ObjToStr(
							favlist.get(position).get("FocusType")).trim();
					// 1、对话类型
					if (dType.equals("Msg2User")
							|| dType.equals("Msg2Expo")
							|| dType.equals("Msg2Company")
							|| dType.equals("Msg2Place")) {
						try {
							Common.ShowUserInfo(curContext, SysUtil.ObjToInt(favlist.get(position).get("SrcUserID")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 2、展位类型：VExpo、Expo、UserExpo
					else if (dType.equals("VExpo") || dType.equals("Expo") || dType.equals("UserExpo")) {
						Common.ShowExpoInfo(curContext,SysUtil.ObjToInt(favlist.get(position).get("DestID")));
					}
					// 3、公司：Company、UserCompany
					else if (dType.equals("Company") || dType.equals("UserCompany")) {
						Common.ShowCompanyInfo(curContext,SysUtil.ObjToInt(favlist.get(position).get("DestID")));
					}
					// 4、用户 UserFans
					else if (dType.equals("UserFans")) {
						Common.ShowUserInfo(curContext,SysUtil.ObjToInt(favlist.get(position).get("DestID")));
					}

				}
			});

			// 第一次进入加载1页
			GetFavorite(false);
		}
	}

	// 根据需要添加或移除列表底栏
	private void addFooter(boolean addFooter, ListView list, View footerView) {
		if (addFooter && list.getFooterViewsCount() == 0) {
			try {
				list.addFooterView(footerView, null, true);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		} else if (!addFooter && list.getFooterViewsCount() > 0) {
			try {
				list.removeFooterView(footerView);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		}
	}

	// 获取收藏列表
	private void GetFavorite(final Boolean reLoad) {
		// A reload, from refresh or a new search, restarts at page 0, empties the list and
		// restores the footer.
		if (reLoad) {
			curPage = 0;
			favlist.clear();
			addFooter(true, listFav, listfav_footview);
			saFav.notifyDataSetChanged();
		}

		curPage++;
		final int page = curPage;
		// Bound to the calling UI thread. what 1 carries rows, 2 means no rows, and anything else
		// means the call failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
				try {
					if (msg.what == 1) {
						try {
							// Cleared again in case rows from an earlier load arrived after the
							// reload.
							if (reLoad) {
								favlist.clear();
							}
							for (int i = 0; i < webretlist.size(); i++) {
								favlist.add(webretlist.get(i));
							}
						} catch (Exception ex) {
						}
						// Fewer rows than Common.PageSize means no more pages, so the footer is
						// removed.
						if (webretlist.size() < Common.PageSize) {
							addFooter(false, listFav, listfav_footview);
						}
						saFav.notifyDataSetChanged();
					} else if (msg.what == 2) {
						// An empty page steps the page number back. For example, a load of page 2
						// with no rows leaves curPage at 1, and the footer is removed.
						curPage--;
						addFooter(false, listFav, listfav_footview);
					} else {
						// A failure keeps the footer, so pressing it retries the same page.
						curPage--;
						Toast.makeText(curContext, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
				}
				// Cleared after the UI update, which lets a waiting worker proceed.
				isLoading = false;
			}

		};

		Thread thread = new Thread() {

			public void run() {
				Integer i = 0;
				// Waiting workers take turns on the activity's lock. Each sleeps in 100 ms steps
				// while a load runs, up to Common.WebAccessTimeSpan steps, then marks itself as
				// loading either way.
				synchronized (FavoriteActivity.this) {
					while (isLoading && i < Common.WebAccessTimeSpan) {
						i++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}

					isLoading = true;
				}

				try {
					// keywords stays in force for later pages and refreshes until a new search
					// replaces it. The page was taken when the load was asked for, and the rows
					// go to this load's handler in its message, so an overlapping load changes
					// neither.
					ArrayList<HashMap<String, Object>> ret = WebService.GetVUserFav(curContext, UserID,
							page, Common.PageSize, keywords);
					if (ret != null) {
						if (ret.size() == 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.obtainMessage(1, ret).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception ex) {
					// Any exception from the web call becomes message 0, the failure branch.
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
			// Refresh reloads from page 1 and keeps the current keywords.
			GetFavorite(true);
			break;
		}
	}

	private void SearchList(String txtkeyword) {
		// The new keyword replaces the old one before the reload, so page 1 is fetched with it.
		keywords = txtkeyword;
		GetFavorite(true);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnFootMore:
				GetFavorite(false);
				break;
			case R.id.btnTopSearch:
				SearchList(edTopSearch.getText().toString());
				break;

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SysUtil.Log("Activity Return", "Restore Success!");
		switch (requestCode) {
		// A successful result for request code 79 is passed on to this screen's caller, and the
		// screen closes. Other codes and results are ignored.
		case 79:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();

			}
			break;
		}
	}
}
