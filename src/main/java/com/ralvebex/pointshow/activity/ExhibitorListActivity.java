/*
 * Shows a paged list of exhibitor or visitor companies and opens a detail screen for a tapped row.
 * The ShowType and PartnerRoleID extras pick which list is shown. onCreate reads the extras and
 * sets the title, then builds the list with a "more" footer and starts the first load.
 * GetZhanShang fetches one page on a worker thread and hands the rows to a main-thread Handler,
 * which appends them to zhanshanglist, the list the adapter shows; the footer is dropped once a
 * short or empty page arrives. The isLoading flag is set by the worker and cleared by the Handler
 * so loads do not overlap, and the search dialog switches the screen to type 5 and reloads from
 * page one.
 */
package com.ralvebex.pointshow.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.ExhibitorAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;
import com.ralvebex.pointshow.view.SearchDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ExhibitorListActivity extends TopTitleActivity {

	private Context mContext;
	/**
	 * Rows from the web service, one map per company; the adapter is given this same list, so each
	 * change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> zhanshanglist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Number of the last page asked for; it is raised before each request and lowered again when
	 * the request yields nothing or fails, so it counts the pages actually shown.
	 */
	private Integer curPage = 0;
	private View listzhanshang_footview;
	private ListView listZhanShang;
	/**
	 * True from the moment a worker thread claims the loader until its Handler has processed the
	 * reply; volatile so a waiting worker sees the main thread's reset.
	 */
	private volatile Boolean isLoading = false;
	private ExhibitorAdapter adapter;
	/**
	 * Position of the last row on screen, updated on every scroll callback.
	 */
	private Integer lastVisibleItem;
	private Integer showType;// 0我的 1点评 2关注 3有需求 4附近 5查找
	private TextView textheader;
	private SearchDialog searchDialog;
	/**
	 * Search filters, used only when showType is 5; they are filled from the extras or from the
	 * search dialog.
	 */
	private String Keywords = "";
	private String role = "";
	private int CityID = 0;
	private int IndustryID = 0;
	private Integer PartnerRoleID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitorlist);
		mContext = this;
		textheader = (TextView) findViewById(R.id.textheader);
		initTop();
		IniView();
		initSearchDialog();
	}

	private void initTop() {
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle with both values.
		showType = getIntent().getExtras().getInt("ShowType");
		PartnerRoleID = getIntent().getExtras().getInt("PartnerRoleID");
		// A PartnerRoleID other than 1 or 2 leaves role empty, so the title shows only its prefix.
		switch (PartnerRoleID) {
		case 1:
			role = "参展商";
			break;
		case 2:
			role = "观展商";
			break;
		}
		switch (showType) {
		case 0:
			initThisTitle("我的" + role);
			break;
		case 1:
			initThisTitle("点评的" + role);
			break;
		case 2:
			initThisTitle("关注的" + role);
			break;
		case 3:
			initThisTitle("有需求的" + role);
			break;
		case 4:
			initThisTitle("附近的" + role);
			break;
		case 5:
			// Only the search type carries filters in its extras; the other types keep the zero
			// and empty defaults.
			CityID = getIntent().getExtras().getInt("CityID");
			IndustryID = getIntent().getExtras().getInt("IndustryID");
			Keywords = getIntent().getExtras().getString("Keywords");
			initThisTitle("查找" + role);
			break;
		}
	}

	private void initThisTitle(String header) {
		initTitle("返回", header, "搜索");
	}

	private void IniView() {
		listZhanShang = (ListView) findViewById(R.id.listCanZhanShang);
		listZhanShang.setOnCreateContextMenuListener(this);
		listzhanshang_footview = View.inflate(mContext,
				R.layout.more_list_bottom, null);
		// The footer is added before setAdapter, so the ListView wraps the adapter and the footer
		// takes the position right after the last adapter row.
		listZhanShang.addFooterView(listzhanshang_footview, null, true);
		listzhanshang_footview.findViewById(R.id.btnFootMore).setOnClickListener(new ClickListener());
		listZhanShang.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, a first visible position of 12 with 5 rows on screen gives 16.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page when scrolling stops with the last visible position
					// equal to the adapter's count, that is with the footer in view; with 20 rows
					// at positions 0 to 19, the footer sits at 20.
					if (lastVisibleItem == adapter.getCount()) {
						GetZhanShang(false);
					}
				}
			}
		});
		adapter = new ExhibitorAdapter(mContext, zhanshanglist, PartnerRoleID);
		listZhanShang.setAdapter(adapter);
		listZhanShang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the footer view has no entry in the list
				if (position >= zhanshanglist.size()) {
					return;
				}
				ShowCompanyInfo(position);
			}
		});
		// Loads the first page for the chosen type.
		GetZhanShang(false);
	}

	/**
	 * Keeps at most one footer: adding is skipped when one is already attached, and removing is
	 * skipped when none is, so repeated calls after several loads change nothing.
	 */
	private void addFooter(boolean isAdd, ListView list, View FootView) {
		if (isAdd && list.getFooterViewsCount() == 0) {
			try {
				list.addFooterView(FootView, null, true);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		} else if (isAdd == false && list.getFooterViewsCount() > 0) {
			try {
				list.removeFooterView(FootView);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		}
	}

	/**
	 * Copies the row at companyPos into the extras read by ZhanShangShowActivity. Text fields pass
	 * through ObjToStr and the two dates through GetDate, while RegisteredCapital and SalesAmount
	 * become ints first and then strings.
	 */
	private void LoadCompanyInfo(Integer companyPos) {
		Intent i = new Intent(this,
				ZhanShangShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("PartnerRoleID", PartnerRoleID);
		bundle.putInt(
				"ZhanShangID",
				SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("PartnerID")));
		bundle.putString(
				"ZhanShangName",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get(
						"CompanyName")));
		bundle.putString("Booth", SysUtil.ObjToStr(zhanshanglist.get(companyPos)
				.get("Booth")));
		bundle.putString("Map", SysUtil.ObjToStr(zhanshanglist.get(companyPos)
				.get("Map")));
		bundle.putString(
				"CompanyAlias",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get(
						"CompanyAlias")));
		bundle.putString("MobileNo",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("MobileNo")));
		bundle.putString("OfficeNo",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("OfficeNo")));
		bundle.putString("Email", SysUtil.ObjToStr(zhanshanglist.get(companyPos)
				.get("Email")));
		bundle.putString("WebSite",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("WebSite")));
		bundle.putString("Logo", SysUtil.ObjToStr(zhanshanglist.get(companyPos)
				.get("Logo")));
		bundle.putInt("Rating",
				SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("Rating")));
		bundle.putString(
				"CityName",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("CityName")));
		bundle.putString("Tags", SysUtil.ObjToStr(zhanshanglist.get(companyPos)
				.get("Tags")));
		bundle.putString("Promotion",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Promotion")));
		bundle.putString(
				"BeginDate",
				SysUtil.GetDate(SysUtil.ObjToStr(zhanshanglist.get(companyPos)
						.get("BeginDate"))));
		bundle.putString("EndDate",
				SysUtil.GetDate(SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("EndDate"))));
		bundle.putString("Address",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("Address")));
		bundle.putString("ScaleName", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("ScaleName")));
		bundle.putString("CompanyTypeName", SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("CompanyTypeName")));
		bundle.putString("RegisteredCapital",
				SysUtil.ObjToStr(SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("RegisteredCapital"))));
		bundle.putString("SalesAmount",
				SysUtil.ObjToStr(SysUtil.ObjToInt(zhanshanglist.get(companyPos).get("SalesAmount"))));
		bundle.putString("BuyWords",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("BuyWords")));
		bundle.putString("SaleWords",
				SysUtil.ObjToStr(zhanshanglist.get(companyPos).get("SaleWords")));

		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * reLoad true starts again at page one with an empty list; false asks for the page after
	 * curPage.
	 */
	private void GetZhanShang(final Boolean reLoad) {
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",
				mContext);
		if (reLoad) {
			curPage = 0;
			zhanshanglist.clear();
			// A reload re-attaches the footer that an earlier short page removed.
			addFooter(true, listZhanShang, listzhanshang_footview);
			adapter.notifyDataSetChanged();
		}
		curPage++;
		final int page = curPage;
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
				try {
					if (msg.what == 1) {
						try {
							if (reLoad) {
								zhanshanglist.clear();
							}
							for (int i = 0; i < webretlist.size(); i++) {
								zhanshanglist.add(webretlist.get(i));
							}
						} catch (Exception ex) {
						}
						// A page shorter than Common.PageSize is the last one, so the footer goes;
						// for example, with a page size of 10, a reply of 4 rows ends paging.
						if (webretlist.size() < Common.PageSize) {
							addFooter(false, listZhanShang,
									listzhanshang_footview);
						}
						// Any rows arriving hide textheader; it is shown again only when page one
						// comes back empty.
						textheader.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else if (msg.what == 2) {
						// A null or empty reply undoes the page increment and drops the footer; if
						// that was page one, curPage returns to 0 and the empty-list header
						// appears.
						curPage--;
						addFooter(false, listZhanShang, listzhanshang_footview);
						if (curPage == 0) {
							textheader.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} else {
						// Reached by what 0, which the worker sends when the web call throws: the
						// page number is given back so the next request retries it, and the footer
						// stays.
						curPage--;
						Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
				}
				// Runs after every reply branch, so the progress toast closes and a waiting load
				// can claim isLoading.
				dlg.cancel();
				isLoading = false;
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				Integer ii = 0;
				// Locking the activity lets only one worker test and set isLoading at a time. A
				// second load waits here, holding the lock and polling every 100 ms for up to
				// Common.WebAccessTimeSpan rounds, then claims the flag even if the earlier load
				// has not finished.
				synchronized (ExhibitorListActivity.this) {
					while (isLoading && ii < Common.WebAccessTimeSpan) {
						ii++;
						// 等待上一次读取操作完成
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					isLoading = true;
				}
				try {
					// The page was taken when the load was asked for, and the rows go to this
					// load's handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String, Object>> ret = null;
					// Types 0 to 3 each call GetExhibitorList with their own code. Type 4 searches
					// with no keyword or filters and its own flag, and type 5 uses the stored
					// Keywords, CityID and IndustryID; any other type leaves ret null.
					switch (showType) {
					case 0:
						ret = WebService.GetExhibitorList(mContext,
								0, PartnerRoleID, page,
								Common.PageSize);
						break;
					case 1:
						ret = WebService.GetExhibitorList(mContext,
								64, PartnerRoleID,
								page, Common.PageSize);
						break;
					case 2:
						ret = WebService.GetExhibitorList(mContext,
								4, PartnerRoleID, page,
								Common.PageSize);
						break;
					case 3:
						ret = WebService.GetExhibitorList(mContext,
								32, PartnerRoleID, page,
								Common.PageSize);
						break;
					case 4:
						ret = WebService.GetSearchExhibitorList(
								mContext, "", 0, 0, 1, PartnerRoleID, page,
								Common.PageSize);
						break;
					case 5:
						ret = WebService.GetSearchExhibitorList(
								mContext, Keywords, CityID, IndustryID, 0,
								PartnerRoleID, page, Common.PageSize);
						break;
					}
					// Null and empty replies are both reported as what 2, meaning no more rows.
					if (ret == null) {
						handler.sendEmptyMessage(2);
					} else if (ret.size() == 0) {
						handler.sendEmptyMessage(2);
					} else {
						handler.obtainMessage(1, ret).sendToTarget();
					}
				} catch (Exception e) {
					// what 0 goes to the handler's failure branch, which shows the load-failed
					// toast.
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.zhanshang);
		// Item ids 0, 1 and 3 must match the cases in onContextItemSelected.
		menu.add(0, 0, 0, R.string.guanzhu);
		menu.add(0, 1, 0, R.string.shoucang);
		menu.add(0, 3, 0, R.string.pinglun);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuinfo.position indexes zhanshanglist directly; a long-press on the footer has no row,
		// so get throws inside the try and the method returns false.
		final AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		try {
			switch (item.getItemId()) {
			case 0:
				// Follows the company for the logged-in user, whose UserID is read from the stored
				// login.
				Common.AddUserFocus(
						mContext,
						SysUtil.ObjToInt(Util.getLoginUser(mContext).get(
								"UserID")),
						SysUtil.ObjToInt(zhanshanglist.get(menuinfo.position)
								.get("PartnerID")), "UserCompany");
				return true;
			case 1:
				Common.AddUserFav(
						mContext,
						SysUtil.ObjToInt(Util.getLoginUser(mContext).get(
								"UserID")),
						SysUtil.ObjToInt(zhanshanglist.get(menuinfo.position)
								.get("PartnerID")), "UserFavCompany", "");
				return true;
			// Ids 2 and 4 are never added to the menu; they are consumed without action.
			case 2:
				return true;
			case 3:
				Common.SendMsg2Company(
						mContext,
						SysUtil.ObjToInt(zhanshanglist.get(menuinfo.position)
								.get("PartnerID")),
						SysUtil.ObjToStr(zhanshanglist.get(menuinfo.position)
								.get("CompanyName")));
				return true;
			case 4:
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} catch (Exception ex) {
		}
		return false;
	}

	// 点击查看公司信息
	private void ShowCompanyInfo(final Integer companyPos) {
		final Dialog dlg = SysUtil.progressDialog(mContext, "", "正在载入...");
		dlg.show();
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dlg.dismiss();
				adapter.notifyDataSetChanged();
				LoadCompanyInfo(companyPos);
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, Object>> retproduct = WebService
							.GetZhanShangProduct(mContext, SysUtil
									.ObjToInt(zhanshanglist.get(companyPos)
											.get("PartnerID")));
					if (retproduct != null) {
						if (retproduct != null && retproduct.size() > 0) {
							// Only the first product record is used; its values overwrite those
							// keys in the row map that LoadCompanyInfo reads.
							zhanshanglist.get(companyPos).put(
									"BuyWords",
									retproduct.get(0).get(
											"BuyWords"));
							zhanshanglist.get(companyPos).put(
									"SaleWords",
									retproduct.get(0).get(
											"SaleWords"));
						}
					}
				} catch (Exception ex) {

				}
				// The handler is messaged even when the fetch failed, so the detail screen still
				// opens with whatever the row already holds.
				try {
					handler.sendEmptyMessage(0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}

	// 初始化搜索框
	private void initSearchDialog() {
		searchDialog = new SearchDialog(mContext, true, true, false);
		searchDialog.setTitle("高级搜索");
		searchDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
					@Override
					public void onMainDialogOk() {
						// Confirming the dialog turns the screen into a search: the filters are
						// stored, showType becomes 5, and the list reloads from page one before
						// the title changes.
						Keywords = searchDialog.getKeyword();
						IndustryID = searchDialog.getIndustryID();
						CityID = searchDialog.getCityID();
						showType = 5;
						GetZhanShang(true);
						initThisTitle("查找" + role);
					}

					@Override
					public void onMainDialogCancel() {
					}
				});
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The footer button requests the next page, the same as scrolling to the end.
			case R.id.btnFootMore:
				GetZhanShang(false);
				break;
			}
		}
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		// The right title button, labelled for search, opens the search dialog.
		case R.id.btnRight:
			searchDialog.show();
			break;
		}
	}
}
