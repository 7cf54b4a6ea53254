/*
 * Shows a paged list of members in one of six listing modes chosen by the ShowType extra. Each
 * page is fetched on a worker thread and its rows are handed back to the UI thread through a
 * Handler. onCreate sets the title and any search filters from the intent, builds the list with a
 * load-more footer, and asks for page 1. The footer button, scrolling to the end and the search
 * dialog all call GetAllFriend, and these calls share curPage, list and the IsLoading flag.
 * Tapping a row opens a chat, and a long press offers profile, add-friend and message actions.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.SearchHuiYouAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;
import com.ralvebex.pointshow.view.SearchDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpoFriendsListActivity extends TopTitleActivity {
	private ListView listView;
	private View footview;
	private int lastVisibleItem;
	private Context mContext;
	private SearchHuiYouAdapter adapter;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Number of the last page asked for. It is raised before each load and lowered again when a
	 * load brings nothing or fails, so the next load asks for the same page.
	 */
	private Integer curPage = 0;
	/**
	 * A worker thread sets this once it starts fetching, and the handler clears it after the
	 * result is shown. A new worker waits on it before fetching.
	 */
	private volatile Boolean IsLoading = false;
	private String Keywords = "";
	private int CityID = 0, IndustryID = 0;
	private SearchDialog searchDialog;
	/**
	 * Listing mode 0 to 5, as in the table below. It picks the web call in GetAllFriend and
	 * becomes 5 after a dialog search.
	 */
	private int showType = 0;

	// ShowType=0:全部会友
	// =1:我的好友
	// =2:我关注的会友
	// =3:我的同行
	// =4:周边会友
	// =5:查找会友

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.expofriendslist);
		initTop();
		initView();
		this.initSearchDialog();
		// With reLoad false, curPage goes from 0 to 1, so page 1 is asked for.
		GetAllFriend(false);
	}

	private void initTop() {
		// Keywords, CityID and IndustryID are read from the intent only for mode 5; other modes
		// keep the initial keyword and zero IDs. A value outside 0 to 5 sets no title, and the
		// load then makes no web call and reports no rows.
		showType = this.getIntent().getIntExtra("ShowType", 0);
		switch (showType) {
		case 0:
			initThisTitle("全部会友");
			break;
		case 1:
			this.initThisTitle("我的好友");
			break;
		case 2:
			this.initThisTitle("我关注的会友");
			break;
		case 3:
			this.initThisTitle("我的同行");
			break;
		case 4:
			this.initThisTitle("周边会友");
			break;
		case 5:
			this.Keywords = this.getIntent().getStringExtra("Keywords");
			this.CityID = this.getIntent().getIntExtra("CityID", 0);
			this.IndustryID = this.getIntent().getIntExtra("IndustryID", 0);
			this.initThisTitle("查找会友");
			break;
		}
	}

	private void initThisTitle(String thistitle) {
		initTitle("返回", thistitle, "搜索");
	}

	private void initView() {
		// 初始化列表
		listView = (ListView) findViewById(R.id.listFriends);
		listView.setOnCreateContextMenuListener(this);
		// 列表底部的加载更多栏
		footview = View.inflate(ExpoFriendsListActivity.this,
				R.layout.more_list_bottom, null);
		// addFooter later removes this footer once no more pages are expected, and puts it back on
		// a reload.
		listView.addFooterView(footview, null, true);
		footview.findViewById(R.id.btnFootMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetAllFriend(false);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position of the last row on screen, counting the footer.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With no headers the footer sits at position adapter.getCount(), so this fires
				// when the list comes to rest with the footer in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleItem == adapter.getCount()) {
					GetAllFriend(false);
				}
			}
		});

		adapter = new SearchHuiYouAdapter(mContext, list);
		listView.setAdapter(adapter);
		// 点击item打开对应的聊天
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// the footer view has no entry in the list
				if (position >= list.size()) {
					return;
				}
				Common.Liaotian2User(
						mContext,
						SysUtil.ObjToInt(list.get(position).get("UserID")),
						SysUtil.ObjToStr(list.get(position).get("UserAlias")),
						0);
			}
		});
	}

	// 分页获取会友列表
	private void GetAllFriend(final Boolean reLoad) {
		// The handler cancels this progress toast after any result.
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",
				ExpoFriendsListActivity.this);
		// A reload resets to page 0, empties the list at once so the view clears while page 1 is
		// fetched, and restores the footer.
		if (reLoad) {
			curPage = 0;
			list.clear();
			addFooter(true, listView, footview);
			adapter.notifyDataSetChanged();
		}

		curPage++;
		final int page = curPage;
		// Built on the calling thread, here the UI thread, so handleMessage can touch the list and
		// adapter. what 1 carries rows, 2 means no rows, and anything else means the call failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> weblist = (ArrayList<HashMap<String, Object>>) msg.obj;
				try {
					if (msg.what == 1) {
						try {
							// The list is cleared again because rows from a load started before
							// the reload may have been added in between.
							if (reLoad) {
								list.clear();
							}
							for (int i = 0; i < weblist.size(); i++) {
								list.add(weblist.get(i));
							}
						} catch (Exception e) {
							SysUtil.Log("SearchFriends", e.toString());
						}

						// A short page means there is no more, so the footer is removed. For
						// example, if Common.PageSize is 20 and 7 rows come back, paging ends.
						if (weblist.size() < Common.PageSize) {
							addFooter(false, listView, footview);
						}
						adapter.notifyDataSetChanged();
					} else if (msg.what == 2) {
						// Nothing came back, so the page number steps back and the footer is
						// removed. For example, a load of page 3 with no rows leaves curPage at 2.
						curPage--;
						addFooter(false, listView, footview);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					} else {
						// A failed call keeps the footer, so pressing it retries the same page.
						curPage--;
						Toast.makeText(mContext, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				dlg.cancel();
				// Cleared last, after the UI is updated, so a waiting worker starts its fetch only
				// after this load's rows are shown.
				IsLoading = false;
			}
		};

		Thread thread = new Thread() {

			public void run() {
				Integer i = 0;
				// Locking on the activity makes waiting workers take turns checking the flag. Each
				// waits in 100 ms steps while a load runs, up to Common.WebAccessTimeSpan steps,
				// then marks itself as loading whether or not the earlier load finished.
				synchronized (ExpoFriendsListActivity.this) {
					while (IsLoading && i < Common.WebAccessTimeSpan) {
						i++;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
					IsLoading = true;
				}
				try {
					// The page was taken when the load was asked for, and the rows go to this
					// load's handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String, Object>> ret = null;
					// Modes 1 to 3 call GetExpoFriends with a single 1 in a different argument
					// position. Modes 0 and 4 differ only in the boolean passed to SearchNearUser.
					switch (showType) {
					case 0:// 全部会友
						ret = WebService.SearchNearUser(mContext, false, "",
								page, Common.PageSize);
						break;
					case 1:// 我的好友
						ret = WebService.GetExpoFriends(mContext, 0, 0, 1,
								0, 0, page, Common.PageSize);
						break;
					case 2:// 我关注的会友
						ret = WebService.GetExpoFriends(mContext, 1, 0, 0,
								0, 0, page, Common.PageSize);
						break;
					case 3:// 我的同行
						ret = WebService.GetExpoFriends(mContext, 0, 0, 0,
								1, 0, page, Common.PageSize);
						break;
					case 4:// 周边会友
						ret = WebService.SearchNearUser(mContext, true, "",
								page, Common.PageSize);
						break;
					case 5:// 条件查找
						ret = WebService.GetSearchExpoFriends(mContext,
								Keywords, CityID, IndustryID, page,
								Common.PageSize);
						break;
					default:
						break;
					}

					// A null result is handled like an empty page.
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
					// Any exception from the web call becomes message 0, the failure branch.
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	// 根据需要添加或移除列表底栏
	private void addFooter(boolean addFooter, ListView list, View footerView) {
		// Checking getFooterViewsCount keeps the footer from being added twice or removed when it
		// is absent.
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

	// 长按菜单
	// 0、查看资料 2、加为好友 3、私信
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item IDs 0, 2 and 3 match the cases in onContextItemSelected.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("会友");
		menu.add(0, 0, 0, "查看资料");
		menu.add(0, 2, 0, getResources().getString(R.string.jiahuiyou));
		menu.add(0, 3, 0, getResources().getString(R.string.sixin));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the pressed row. A long press on the footer gives a position past the list,
		// so the lookup throws, the catch swallows it and false is returned.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean ret = false;
		try {
			switch (item.getItemId()) {
			case 0:// 查看资料
				Common.ShowUserInfo(mContext, SysUtil.ObjToInt(list.get(
						menuinfo.position).get("UserID")));
				ret = true;
				break;
			case 1:// 关注他 UserFans
				Common.AddUserFocus(mContext, SysUtil.ObjToInt(Util
						.getLoginUser(mContext).get("UserID")), SysUtil
						.ObjToInt(list.get(menuinfo.position).get("UserID")),
						"UserFans");
				ret = true;
				break;
			case 2:// 加为好友
				Common.AddFriend(mContext, SysUtil.ObjToInt(list.get(
						menuinfo.position).get("UserID")), SysUtil
						.ObjToStr(list.get(menuinfo.position).get("UserAlias")));
				ret = true;
				break;
			case 3:// 对话
				Common.Liaotian2User(
						mContext,
						SysUtil.ObjToInt(list.get(menuinfo.position).get(
								"UserID")),
						SysUtil.ObjToStr(list.get(menuinfo.position).get(
								"UserAlias")), 0);
				ret = true;
				break;
			default:
				// IDs not handled here go to the base class.
				ret = super.onContextItemSelected(item);
				break;
			}
		} catch (Exception ex) {
		}

		return ret;
	}

	private void initSearchDialog() {
		// Built once in onCreate and shown again each time the search button is pressed.
		searchDialog = new SearchDialog(this, true, true, false);
		searchDialog.setTitle("高级搜索");
		searchDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {

					@Override
					public void onMainDialogOk() {
						Keywords = searchDialog.getKeyword();
						IndustryID = searchDialog.getIndustryID();// 行业
						CityID = searchDialog.getCityID();// 城市
						// 填充搜索结果
						showType = 5;// 条件查找
						// With reLoad true, the load restarts at page 1 with an empty list.
						GetAllFriend(true);
						initThisTitle("查找会友");
					}

					@Override
					public void onMainDialogCancel() {

					}
				});
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		// btnLeft closes the screen, and btnRight opens the search dialog.
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// 高级搜索
			searchDialog.show();
			break;
		}
	}

}
