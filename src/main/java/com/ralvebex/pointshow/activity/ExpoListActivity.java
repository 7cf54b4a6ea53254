/*
 * Shows a paged list of expos from the web service, with the kind of list picked by the
 * ExpoList_ShowType extra. GetExpo fetches one page per call on a worker thread, guarded by
 * isLoading and numbered by curPage, and a main-thread Handler appends the rows to expolist, which
 * the adapter displays. Reaching the footer or tapping its button asks for the next page. A row
 * tap fetches details and opens ZhanHuiShowActivity, or in picking mode returns the expo to the
 * caller. A long press offers follow, favourite, invite, message, reminder and share actions, and
 * the title bar opens an advanced search that reloads the list as a search.
 */
package com.ralvebex.pointshow.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.MainZhanHuiAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;
import com.ralvebex.pointshow.view.SearchDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ExpoListActivity extends TopTitleActivity {
	
	/**
	 * Rows shown by the adapter, one map per expo keyed by server field names such as ExpoID and
	 * ExpoName; click and context-menu positions index straight into it.
	 */
	public ArrayList<HashMap<String, Object>> expolist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Result of the last reminder add or update; the reminder worker writes it and the reminder
	 * Handler reads the new alert's ID from its first row.
	 */
	ArrayList<HashMap<String, Object>> ret = null;
	boolean flag1;
	boolean flag2 = true;
	ClickListener clicklistener;
	ListView listZhanHui;
	View listzhanhui_footview;
	MainZhanHuiAdapter saExpoItems;
	Context curContext;
	/**
	 * Last page number requested; pages count from 1, since a reload sets it to 0 and GetExpo
	 * increments it before use.
	 */
	Integer curPage = 0;
	String curKeyword="";
	public Integer curCityID = 0;
	Integer curIndustryID = 0;
	Integer curInterestID = 0;

	/**
	 * True while a page load runs; a new load's worker waits on it, and the load's Handler clears
	 * it.
	 */
	public volatile Boolean isLoading = false;
	/**
	 * Picks both the title and the web call; 0 and 9 are filtered searches, 10 is a search by city
	 * alone, and the search dialog switches it to 9.
	 */
	Integer ExpoList_ShowType = 0;
	/**
	 * Position of the last visible list item, counting the footer; static, so every instance
	 * shares it.
	 */
	private static int visibleLastIndex = 0;
    private SearchDialog searchDialog;
    /**
     * Static, so it keeps its value across instances until IniView reads it again.
     */
    private static int IsSelectFriend=0;

    /**
     * Text built by the latest reminder or share action; shareText also becomes the reminder's
     * default content.
     */
    private static String zhanhuiTitle;
    private static String zhanhuiRicheng;
    private static String zhanhuiDizhi;
    private static String shareText;
    /**
     * Expo ID that shezhiTixing puts into the reminder as FocusID.
     */
    int Focusid;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expolist);
		curContext = this;
		try {
		// A failure while building the view is only logged, and the search dialog is still set up
		// afterwards.
		IniView();
		} catch (Exception ee) {
			SysUtil.Log("MainZhanhuiInitView", ee.toString());
		}
		initSearchDialog();
	}
	
	private void initTop()
	{
		// Type 0 also reads its search filters from the extras, so GetExpo's first search uses
		// them; types without a case, such as 1, leave the title unset.
		switch(ExpoList_ShowType)
		{
			case 0:
				curIndustryID = getIntent().getExtras().getInt("IndustryID");
				curCityID = getIntent().getExtras().getInt("CityID");
				curKeyword = getIntent().getExtras().getString("Keyword");
					initThisTitle("搜索展会");
				break;
			case 2:
				initThisTitle("热门展会");
				break;
			case 3:
				initThisTitle("最新展会");
				break;
			case 4:
				initThisTitle("推荐展会");
				break;
			case 5:
				initThisTitle("我的展会");
				break;
			case 6:
				initThisTitle("我参展的展会");
				break;
			case 7:
				initThisTitle("我参观的展会 ");
				break;
			case 8:
				initThisTitle("我关注的展会");
				break;
			case 9:
				initThisTitle("搜索展会");
				break;
			case 10:
				initThisTitle("周边展会");
				break;
			case 11:
				initThisTitle("正在举办展会");
				break;
		}
	
	}
	
	private void initThisTitle(String centerText)
	{
		// The left and right texts label the buttons onTopClick handles: the left one finishes,
		// the right one opens the advanced search.
		initTitle("返回", centerText, "搜索");
	}
		
	
	
 public void IniView() {

	 
	 // All setup, including the list and the first load, happens only when the intent carries
	 // extras.
	 if (getIntent().getExtras() != null) {
			ExpoList_ShowType = getIntent().getExtras().getInt(
					"ExpoList_ShowType");

			// 非0时点击展会会把所选展会返回给调用方
 			try{
			// Bundle.getInt gives 0 for a missing key, so a caller that omits it gets the
			// detail-opening mode.
			IsSelectFriend = getIntent().getExtras().getInt("IsSelectFriend");
		 }
		 catch(Exception ex)
		 {
			 SysUtil.Log("SelectZhanhui", ex.toString());
		 }

	 initTop();
	 
		clicklistener = new ClickListener();

		listZhanHui = (ListView) findViewById(R.id.listZhanHui);
		listZhanHui.setOnCreateContextMenuListener(this);
        listZhanHui.setOnScrollListener(new AbsListView.OnScrollListener() {

    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			// Loads the next page when scrolling stops with the last visible position equal to
    			// saExpoItems.getCount(), the position just past the last row where the footer
    			// sits. For example, with a count of 20, first visible 12 and 9 visible, the last
    			// index is 20 and a load starts.
    			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    					&& visibleLastIndex == saExpoItems.getCount()) {
    				
    					GetExpo(false);
    			}
    		}

    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {
    			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    		}
        });

		saExpoItems = new MainZhanHuiAdapter(curContext, expolist);
		listzhanhui_footview = View.inflate(curContext, R.layout.more_list_bottom, null);
		// The footer goes in before setAdapter, as older platform versions accept footers only
		// before an adapter is set.
		addFooter(true);
		listzhanhui_footview.findViewById(R.id.btnFootMore).setOnClickListener(clicklistener);
		listZhanHui.setAdapter(saExpoItems);

		listZhanHui.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// the footer view has no entry in the list
				if (position >= expolist.size()) {
					return;
				}
				// In picking mode the chosen expo's ID and name go back to the caller as strings
				// under ToExpoID and ExpoName, and the list closes.
				if(IsSelectFriend==0)
				ShowExpoInfo(position);
				else {
					 Bundle bun=new Bundle();
					 bun.putString("ToExpoID", expolist.get(position).get("ExpoID").toString());
					 bun.putString("ExpoName",expolist.get(position).get("ExpoName").toString());
				     Intent mIntent = new Intent();  
				     mIntent.putExtras(bun);
				     //设置返回数据  
				     ExpoListActivity.this.setResult(RESULT_OK, mIntent);
					 finish();    
				}
			}

			});

		// The first fill is a full reload from page 1.
		GetExpo(true);
		}
	}
	
	
	/**
	 * Keeps at most one footer: true adds it only if none is present, false removes it only if one
	 * is; errors are logged, not thrown.
	 */
	private void addFooter(boolean b)
	{
		if (b && listZhanHui.getFooterViewsCount() == 0) {
			try {
				listZhanHui.addFooterView(listzhanhui_footview,null,true);
			} catch (Exception e) {
				Log.v("FOOTERVIEW", e.toString());
			}
		} else if (b == false && listZhanHui.getFooterViewsCount() > 0) {
			try {
				listZhanHui.removeFooterView(listzhanhui_footview);
			} catch (Exception e) {
				Log.v("Error", e.toString());
			}
		}
	}
	
	/**
	 * Copies the row's fields into extras for ZhanHuiShowActivity. The two ratings pass through
	 * ObjToInt and back to text, and BeginDate and EndDate call toString on the raw value, so the
	 * row must hold both.
	 */
	private void LoadExpoInfo(Integer expoPos)
	{
		Intent i = new Intent(this, ZhanHuiShowActivity.class);
		Bundle bun = new Bundle();
		bun.putInt("ExpoID", SysUtil.ObjToInt(expolist.get(expoPos).get("ExpoID")));
		bun.putString("ExpoName", SysUtil.ObjToStr(expolist.get(expoPos).get("ExpoName")));
		bun.putString("ExpoRating", SysUtil.ObjToStr(SysUtil.ObjToInt(expolist.get(expoPos).get("ExpoRating"))));
		bun.putString("Rating",SysUtil.ObjToStr(SysUtil.ObjToInt(expolist.get(expoPos).get("Rating"))));
		bun.putString("BeginDate", SysUtil.GetDateTime(
				expolist.get(expoPos).get("BeginDate").toString()).toString());
		bun.putString("EndDate", SysUtil.GetDateTime(
				expolist.get(expoPos).get("EndDate").toString()).toString());
		bun.putString("OfficeNo", SysUtil.ObjToStr(expolist.get(expoPos).get("OfficeNo")));
		bun.putString("MobileNo",SysUtil.ObjToStr(expolist.get(expoPos).get("MobileNo")));
		bun.putString("AboutInfo",SysUtil.ObjToStr(expolist.get(expoPos).get("AboutInfo")));
		bun.putString("PlaceName",SysUtil.ObjToStr(expolist.get(expoPos).get("PlaceName")));
		bun.putString("PlaceAddress",SysUtil.ObjToStr(expolist.get(expoPos).get("PlaceAddress")));
		bun.putString("PlaceOfficeNo",SysUtil.ObjToStr(expolist.get(expoPos).get("PlaceOfficeNo")));
		bun.putString("PlaceMobileNo", SysUtil.ObjToStr(expolist.get(expoPos).get("PlaceMobileNo")));
		bun.putString("Logo", SysUtil.ObjToStr(expolist.get(expoPos).get("Logo")));
		bun.putString("ZhaoZhanDanWei", SysUtil.ObjToStr(expolist.get(expoPos).get("ZhaoZhanDanWei")));
		bun.putString("FocusCount", SysUtil.ObjToStr(expolist.get(expoPos).get("FocusCount")));
		bun.putString("VisitCount", SysUtil.ObjToStr(expolist.get(expoPos).get("VisitCount")));
		bun.putString("CityName", SysUtil.ObjToStr(expolist.get(expoPos).get("CityName")));
		i.putExtras(bun);
		// Other list types start the detail for result under 79, so a RESULT_OK from it also
		// closes this list in onActivityResult.
		if(ExpoList_ShowType.intValue()==0)
			startActivity(i);
		else
			startActivityForResult(i, 79);
	}
	
	/**
	 * Shows a progress dialog, fetches the expo's detail on a worker thread and merges it into the
	 * row, then on the main thread dismisses the dialog and opens the detail screen.
	 */
	private void ShowExpoInfo(final Integer expoPos)
	{
		final Dialog dlg = SysUtil.progressDialog(this, "", "");
		dlg.show();
		// Built on the main thread, so LoadExpoInfo runs there; it is reached on success, on a
		// null or empty reply and after an exception, and the detail then opens with whatever the
		// row holds.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
 				try {
 					dlg.dismiss();
 					LoadExpoInfo(expoPos);
 	            } catch (Exception e) {
 	                e.printStackTrace();
 				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					 // Asks for the detail by the row's ExpoID; the reply's last row carries the
					 // expo's own fields, and any earlier rows are organisers.
					 ArrayList< HashMap<String, Object> > retlist= WebService.GetZhanHuiDetail(curContext,SysUtil.ObjToInt(expolist.get(expoPos).get("ExpoID")),0,"",1,Common.PageSize);
					 if (retlist != null&&retlist.size()>0) {
							String organisers="";
							// Joins the organisers' CompanyName values (every row but the last, which
							// is the expo) with a leading space each, with a line break after every
							// non-blank name except the last. For example A, "", B gives " A\r\n  B".
							for(int i=0;i<retlist.size()-1;i++)
							{
								if(!SysUtil.ObjToStr(retlist.get(i).get("CompanyName")).trim().equals("")&&i<retlist.size()-2)
									organisers+=" "+SysUtil.ObjToStr(retlist.get(i).get("CompanyName"))+"\r\n";
								else
									organisers+=" "+SysUtil.ObjToStr(retlist.get(i).get("CompanyName"));
							}
							// The row map is changed in place, so LoadExpoInfo and the list see
							// the merged contact and place fields.
							HashMap<String, Object> expdata=expolist.get(expoPos);
							expdata.put("ZhaoZhanDanWei", organisers);
							
							expdata.put("OfficeNo",  retlist.get(retlist.size()-1).get("OfficeNo"));
							expdata.put("MobileNo", retlist.get(retlist.size()-1).get("MobileNo"));
							expdata.put("AboutInfo", retlist.get(retlist.size()-1).get("AboutInfo"));
							expdata.put("PlaceName", retlist.get(retlist.size()-1).get("PlaceName"));
							expdata.put("PlaceOfficeNo", retlist.get(retlist.size()-1).get("PlaceOfficeNo"));
							expdata.put("PlaceMobileNo", retlist.get(retlist.size()-1).get("PlaceMobileNo"));
							expdata.put("CityName", retlist.get(retlist.size()-1).get("CityName"));
						}
					handler.sendEmptyMessage(0);
				} catch (Exception ex) {
					SysUtil.Log("Error", "" + ex);
					handler.sendEmptyMessage(0);
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * Loads one page for the current list type. reLoad true starts over from page 1 with an empty
	 * list and the footer restored; false asks for the page after curPage.
	 */
	public void GetExpo(final Boolean reLoad) {

		// Progress toast, cancelled by the Handler once any message arrives.
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...", curContext);
		if (reLoad) {
			curPage = 0;
			expolist.clear();
			addFooter(true);
			saExpoItems.notifyDataSetChanged();
		}

		curPage++;
		// The page number is fixed here, before the worker starts.
		final int page = curPage;

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;

				try {
					if (msg.what == 1) {

						try {
							// Clearing again here means a reload shows only this reply's rows,
							// even if other rows were added meanwhile.
							if (reLoad) {
								expolist.clear();
							}
							for (int i = 0; i < webretlist.size(); i++) {
								expolist.add(webretlist.get(i));
							}
						} catch (Exception e) {
							SysUtil.Log("RELOAD", e.toString());
						}
						// A short page is the last one: with a PageSize of 10, a reply of 7 rows
						// removes the footer, so neither scrolling nor the button asks for more.
						if (webretlist.size() < Common.PageSize)
							addFooter(false);
						saExpoItems.notifyDataSetChanged();
					} else if (msg.what == 2) {
						// Undoing the increment makes a later request ask for the same page again;
						// for example a failed page 3 leaves curPage at 2, and the next call asks
						// for 3.
						curPage--;
						Toast.makeText(curContext, "已经没有展会了...",
								Toast.LENGTH_SHORT).show();
						addFooter(false);
						saExpoItems.notifyDataSetChanged();
					} else if (msg.what == 3) {
						curPage--;
						// A checkHttpReturnResult of 2 is reported as a network fault; any other
						// null reply as a load failure.
						if (TempObject.checkHttpReturnResult == 2) {
							Toast.makeText(curContext, "网络故障，请设置网络！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Log.e("FooterView", ex.toString());
				}

				// Runs for every message, including 0 after a worker exception, so the toast goes
				// and the next load may start.
				dlg.cancel();
				isLoading = false;
			}

		};
		Thread thread = new Thread() {

			public void run() {

				Integer ii = 0;

				// Holding the activity's monitor lets one worker at a time wait for the running
				// load, polling every 100 ms for at most Common.WebAccessTimeSpan polls; it then
				// claims the flag even if the wait timed out.
				synchronized (ExpoListActivity.this) {
					while (isLoading && ii < Common.WebAccessTimeSpan) {
						ii++;
						try {
							sleep(100);
						} catch (InterruptedException e) {
							SysUtil.Log("TAG", e.toString());

						}
					}

					isLoading = true;
				}
				try {
					// The page was taken when the load was asked for, and the rows go to this
					// load's handler in its message, so an overlapping load changes neither.
					ArrayList<HashMap<String, Object>> ret = null;
					switch (ExpoList_ShowType) {
					case 0:
						ret = WebService.SearchExpo(curContext,
								curIndustryID, curCityID, curInterestID,curKeyword,
								page, Common.PageSize);
						break;
					case 2:
						ret = WebService.GetNewHotExpo(curContext,
								"TopHot", page, Common.PageSize);
						break;
					case 3:
						ret = WebService.GetNewHotExpo(curContext,
								"TopNew", page, Common.PageSize);
						break;
					case 4:
						ret = WebService.GetNewHotExpo(curContext,
								"TopRecommand", page, Common.PageSize);
						break;
					case 5:
						ret = WebService.GetMyExpo(curContext, page,
								Common.PageSize);
						break;
					case 6:
						ret = WebService.GetMyExhibitExpo(curContext,
								page, Common.PageSize);
						break;
					case 7:
						ret = WebService.GetMyVisitExpo(curContext,
								page, Common.PageSize);
						break;
					case 8:
						ret = WebService.GetMyAttentionExpo(curContext,
								page, Common.PageSize);
						break;
					case 9:
						ret = WebService.SearchExpo(curContext,
								curIndustryID, curCityID, curInterestID,curKeyword,
								page, Common.PageSize);
						break;
					case 10:
						// The city list re-reads CityID from the extras on each load and searches
						// by city alone.
						curCityID= getIntent().getExtras().getInt("CityID");
						ret = WebService.SearchExpo(curContext,
								0, curCityID, 0, "",
								page, Common.PageSize);
						break;
					case 11:
						ret = WebService.GetExpoHold(curContext,
								page, Common.PageSize);
						break;
					}
					
					// Null means the call failed (message 3), an empty list means no more expos
					// (2), and rows travel in message 1; a type with no case here leaves ret null
					// and so reports a failure.
					if (ret != null) {
						if (ret.size() == 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.obtainMessage(1, ret).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception ex) {
					// Any exception sends 0, which only ends the load.
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
	
        switch (requestCode) {
            // 79 is the request code LoadExpoInfo uses.
            case 79:
                if (resultCode==RESULT_OK)
                {              
                    this.finish();
                }
                break;
            default:
                break;
        }
	}
	@Override 
	   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
	        super.onCreateContextMenu(menu, v, menuInfo);    
	        // Item IDs 0 to 6 are the cases onContextItemSelected switches on.
	        menu.add(0,0,0,R.string.guanzhu);
	        menu.add(0,1,0,R.string.shoucang);
	        menu.add(0,2,0,R.string.yaoqing);
	        menu.add(0,3,0,R.string.pinglun);//msg2expo
	        menu.add(0,4,0,R.string.tixing);//设置提醒
	        menu.add(0,5,0,R.string.fenxiangdaohuibo);
	        menu.add(0,6,0,R.string.fenxiangdaoxinlangweibo);
	   } 
	    
	 @Override 
	     public boolean onContextItemSelected(MenuItem item) 
	     { 
		 boolean isOk=false;
	         // menuinfo.position is the long-pressed list position, used directly as the index
	         // into expolist.
	         AdapterView.AdapterContextMenuInfo menuinfo=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
		 // An exception in any action makes the method return false.
		 try{
	         switch(item.getItemId())
	         { 
	 	        case 0: //关注
	 	        {
	 	        	Common.AddUserFocus(curContext, 
	 	        			SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
	 	        			SysUtil.ObjToInt(expolist.get(menuinfo.position).get("ExpoID")),"UserExpo");
	 	        	isOk=true;
	 	            break; 
	 	        }
		 	    case 1: //收藏
		 	     {
		 	     
		 	    	Common.AddUserFav(curContext, 
		 	    			SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), 
		 	    			SysUtil.ObjToInt(
		 	    					expolist.get(menuinfo.position).get("ExpoID")), 
		 					"UserFavExpo","");
			 	     isOk=true;
		 	         break;
		 	   
		 	     }
	 	        case 2: //邀请好友
	 	        {
	 	        	Intent intent = new Intent(this, inviteFriends.class);
	 	        	intent.putExtra("sendContent", "咱们一起去看"+SysUtil.ObjToStr(expolist.get(menuinfo.position).get("ExpoName"))+"--会展通");
	 	            startActivity(intent);
	 	          
	 	        	isOk=true;
	 	        }
	 	        	break;
	 	        case 3:
	 	        {
	 	        	Common.SendMsg2Expo(this, 
	 	        			SysUtil.ObjToInt(
	 	        					expolist.get(menuinfo.position).get("ExpoID")), 
	 	        			SysUtil.ObjToStr(expolist.get(menuinfo.position).get("ExpoName")));
	 	        	isOk=true;
	 	            break; 
	 	        }
	 	        case 4: // 设置提醒
	 	        {
	 	       	 	zhanhuiTitle=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("ExpoName"));

	 	            // The schedule text is the begin date, 至, then the end date, each through
	 	            // SysUtil.GetDate.
	 	            zhanhuiRicheng=SysUtil.GetDate(SysUtil.ObjToStr(expolist.get(menuinfo.position).get("BeginDate")))+" 至 "
 			           					+SysUtil.GetDate(SysUtil.ObjToStr(expolist.get(menuinfo.position).get("EndDate")));
 	            
 	            zhanhuiDizhi=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("PlaceName"));
 	            // shareText and Focusid must be set before shezhiTixing, which reads both from
 	            // fields.
 	            shareText=zhanhuiTitle+"\r\n"+"时间："+zhanhuiRicheng+"\r\n"+"地址："+zhanhuiDizhi;
 	            Focusid=Integer.parseInt(expolist.get(menuinfo.position).get("ExpoID").toString());
 	        	String StartTime=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("BeginDate"));
 	        	shezhiTixing(StartTime);
 	        	isOk=true;
 	        	break;
	 	          
	 	     }
	 	    case 5:
	 	    {
	 	        	 	zhanhuiTitle=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("ExpoName"));

	 	            zhanhuiRicheng=SysUtil.GetDate(SysUtil.ObjToStr(expolist.get(menuinfo.position).get("BeginDate")))+" 至 "
			           					+SysUtil.GetDate(SysUtil.ObjToStr(expolist.get(menuinfo.position).get("EndDate")));
	            
	            zhanhuiDizhi=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("PlaceName"));
	            // Same text as the reminder, but joined with <br /> tags for the message sent
	            // through Common.SendMsg2User.
	            shareText=zhanhuiTitle+"<br />"+"时间："+zhanhuiRicheng+"<br />"+"地址："+zhanhuiDizhi;
	            
	            Common.SendMsg2User(curContext,
	                    0, "", shareText, "");
	        	isOk=true;
	        	break;
		          
		     }
		    case 6:
		    {
		    	 zhanhuiTitle=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("ExpoName"));

		            zhanhuiRicheng=SysUtil.GetDate(SysUtil.ObjToStr(expolist.get(menuinfo.position).get("BeginDate")))+" 至 "
		           					+SysUtil.GetDate(SysUtil.ObjToStr(expolist.get(menuinfo.position).get("EndDate")));
		            
		            zhanhuiDizhi=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("PlaceName"));
		            shareText=zhanhuiTitle+"\r\n"+"时间："+zhanhuiRicheng+"\r\n"+"地址："+zhanhuiDizhi;
		            String imagepath=SysUtil.ObjToStr(expolist.get(menuinfo.position).get("Logo"));
		            // The image is looked up in the cache dir by the last path segment of Logo:
		            // "img/a.png" gives cacheDir/a.png, and with no slash lastIndexOf gives -1, so
		            // the whole value is used.
		            String imgname=imagepath.substring(imagepath.lastIndexOf("/")+1);
		            String imgpath=this.getCacheDir()+"/"+imgname;
		            SysUtil.shareToSinaweibo(this, shareText,imgpath);
        		isOk=true;
        		break;
		    }
		   default: 
	              isOk=super.onContextItemSelected(item);
	           
	         }
		 }
		 catch(Exception ex)
		 {
			 ex.printStackTrace();
			 isOk=false;
		 }
		 
	         return isOk; 
	     } 
	
	/**
	 * Builds a new alert record for the login user with the expo as FocusID and shareText as
	 * content, then opens the editor with the expo's BeginDate as the starting alert date.
	 */
	private void shezhiTixing(String start) {
		int id = SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID"));
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("UserID", id);
		data.put("FocusType", 1);
		data.put("FocusID", Focusid);
        data.put("Content", shareText);
		data.put("AlertType", 1);
		data.put("Status", 1);
		data.put("AlertDate", start);
		EditTiXingDialog(this, data, true);
	}
	
	/**
	 * Edits the alert's text, date and time; OK saves it on a worker thread, adding when isNew and
	 * updating otherwise, and on success sets a local alarm through SysUtil.setAlarm.
	 */
	private void EditTiXingDialog(final Context context,final HashMap<String, Object> data, final Boolean isNew) {

		LayoutInflater inflater = LayoutInflater.from(context); 
	    final View view = inflater.inflate(R.layout.edit_xiaoxitixing, null); 
	    final MainDialog mainDialog = new MainDialog(context);
	    mainDialog.setTitle("提醒设置");
	    final EditText edContent = (EditText)view.findViewById(R.id.edContent);
	    final Button btnDate = (Button)view.findViewById(R.id.btnDate);
	    final Button btnTime = (Button)view.findViewById(R.id.btnTime);
	    final Calendar cal1 = Calendar.getInstance();
	    edContent.setText(SysUtil.ObjToStr(data.get("Content")));
	    // A given AlertDate sets the default to 10:00 on the day before it; Calendar.add rolls
	    // across month ends, so a start on the 1st defaults to the last day of the month before. A
	    // parse failure is logged and the default stays the current time.
	    if (!SysUtil.ObjToStr(data.get("AlertDate")).trim().equals("")) {
	    	String d = SysUtil.GetDate(SysUtil.ObjToStr(data.get("AlertDate")))+" 10:00:00";
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				cal1.setTime(sdf.parse(d));
				cal1.add(Calendar.DAY_OF_MONTH, -1);
			} catch (ParseException e1) {
				SysUtil.Log("SETTIXING", e1.toString());
			}
		}
	    // Calendar months count from 0, hence the +1; fields are not padded, so 9:05 shows as 9:5.
	    btnDate.setText(cal1.get(Calendar.YEAR)+"-"+(cal1.get(Calendar.MONTH)+1)+"-"+cal1.get(Calendar.DAY_OF_MONTH));
	    btnTime.setText(cal1.get(Calendar.HOUR_OF_DAY)+":"+cal1.get(Calendar.MINUTE));
	    btnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view,
							int year, int month, int dayOfMonth) {
						btnDate.setText(year+"-"+(month+1)+"-"+dayOfMonth);
						cal1.set(Calendar.YEAR, year);
						cal1.set(Calendar.MONTH, month);
						cal1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				}, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
	    btnTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker shows a 24-hour clock (last argument true) and writes back into cal1,
				// which the OK handler reads.
				Dialog dialog = new TimePickerDialog(context, 0, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
						btnTime.setText(hourOfDay+":"+minute);
						cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
						cal1.set(Calendar.MINUTE, minute);
					}
				}, cal1.get(Calendar.HOUR_OF_DAY), cal1.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
	    
	    mainDialog.setCenterView(view);
	    mainDialog.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
			public void onMainDialogOk() {
				final Dialog dlg = SysUtil.progressDialog(context, "", "请稍候...");
				dlg.show();
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
		 				dlg.dismiss();
						if (msg.what > 0) {
							// ret is the field the worker just set, and its first row's ID becomes
							// the alarm's ID.
							SysUtil.setAlarm(context,cal1,Integer.parseInt(ret.get(0).get("ID").toString()), edContent.getText().toString());
							Toast.makeText(context, "提醒设置成功", Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(context, "提醒设置失败", Toast.LENGTH_SHORT).show();
					}
				};
				Thread thread = new Thread() {
					public void run() {
						data.put("Content", edContent.getText().toString());
						// The saved date is built from cal1 as year-month-day hour:minute:00,
						// unpadded, with the month shifted from 0-based.
						data.put("AlertDate", cal1.get(Calendar.YEAR)+"-"+(cal1.get(Calendar.MONTH)+1)+"-"+
								cal1.get(Calendar.DAY_OF_MONTH)+" "+cal1.get(Calendar.HOUR_OF_DAY)+":"+cal1.get(Calendar.MINUTE)+":00");
						if (isNew)
							ret = WebService.AddUserAlert(curContext, data);
						else
							ret = WebService.UpdateUserAlert(curContext, data);
						// Any reply with at least one row counts as success; null or empty counts
						// as failure.
						if (ret != null) {
							if (ret.size() >= 1) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				};
				thread.start();
			}
			public void onMainDialogCancel() {}
		});
	    mainDialog.show();
	}
	
	
	/**
	 * Handles the footer's more button by loading the next page.
	 */
	class ClickListener implements View.OnClickListener {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnFootMore:
				GetExpo(false);
				break;
			
			}

		}
	}
	
	
	
	///高级搜索
	private void initSearchDialog() {
		// The three flags are passed to SearchDialog as they are.
		this.searchDialog =  new SearchDialog(this.curContext,true,true,true);
		
		this.searchDialog.setTitle("高级搜索");

		// 增加监听器
		this.searchDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {
					// OK copies the four filters into the search fields, switches to type 9 and
					// reloads from page 1.
					public void onMainDialogOk() {
						curKeyword = ExpoListActivity.this.searchDialog.getKeyword();
						curIndustryID = ExpoListActivity.this.searchDialog.getIndustryID();
						curInterestID = ExpoListActivity.this.searchDialog.getInterestID();
						curCityID = ExpoListActivity.this.searchDialog.getCityID();
						ExpoList_ShowType=9;
						GetExpo(true);
						initThisTitle("搜索展会");
					}

					public void onMainDialogCancel() {

					}

				});
	}
	
	@Override
	protected void onTopClick(View v)
	{
		// The left button closes the list; the right one opens the search dialog built in
		// onCreate.
		switch(v.getId())
		{
			case R.id.btnLeft:
				 finish();
				break;
			case R.id.btnRight:
				  this.searchDialog.show();
				break;
		}
	}
}
