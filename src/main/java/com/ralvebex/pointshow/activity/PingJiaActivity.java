/*
 * Shows a paged, searchable list of comments for either an expo (type 1) or an exhibitor (type 2),
 * chosen by intent extras. Each load starts in GetPingJia on the main thread, which advances the
 * page counter. A worker thread then waits for any earlier load to finish and fetches one page
 * through WebService. It posts the outcome to a Handler that appends rows, trims the "more" footer
 * and clears the loading flag. Loads happen on open, from the footer button, on scrolling to the
 * footer, and on search, which restarts at page one.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.PingJiaAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PingJiaActivity extends StatActivity {

	Context curContext;
	/**
	 * 1 selects expo comments and 2 exhibitor comments; the value decides which ID extras are read
	 * and which service call the worker makes.
	 */
	Integer PingJia_Type;
	Integer ExpoPos;
	Integer ExpoID;
	Integer ZhanShangPos;
	Integer ZhanShangID;

	
	ClickListener clicklistener;
	
	TextView textheader;
		
	EditText edTopSearch;
    ImageButton btnTopSearch;
	
	ArrayList<HashMap<String, Object>> pingjialist = new ArrayList<HashMap<String, Object>>();

    ListView listPingJia;
	PingJiaAdapter saPingJiaItems;

	// 列表增加底部
    View listpingjia_footview;
	/**
	 * The last page requested, 1-based once a load starts. It is lowered again when a load returns
	 * nothing or fails, so the next request retries that page.
	 */
	Integer curPage = 0;
    String searchKeys ="";
    /**
     * Adapter position of the last visible row, updated on every scroll event, and compared with
     * the row count to detect that the footer is in view.
     */
    Integer totalItems;
    /**
     * A worker sets this before fetching, and the handler clears it after showing the result. It
     * is volatile so that the worker sees the main thread's write.
     */
    volatile Boolean isLoading =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curContext=this;
        setContentView(R.layout.pingjia_list);
        
        textheader = (TextView) findViewById(R.id.textheader);
        
        IniView();
    }
    
    private void IniView() {
    	
		// The extras must contain PingJia_Type; a value other than 1 or 2 leaves both ID fields
		// null.
		PingJia_Type = getIntent().getExtras().getInt("PingJia_Type");
		switch( PingJia_Type ) {
		case 1: {
			// 展会评论
			ExpoPos = getIntent().getExtras().getInt("ExpoPos");
			ExpoID = getIntent().getExtras().getInt("ExpoID");
			break;
		}
		case 2: {
			// 展商评论
			ZhanShangPos = getIntent().getExtras().getInt("ZhanShangPos");
			ZhanShangID = getIntent().getExtras().getInt("ZhanShangID");
			break;
		}
		}
    	
    	
    	clicklistener = new ClickListener();
    	
    	listPingJia = (ListView) findViewById(R.id.listPingJia);
    	listPingJia.setOnCreateContextMenuListener(this);
    	
        listpingjia_footview = View.inflate(curContext, R.layout.more_list_bottom, null);
        // The footer holds the "more" button and is added before setAdapter. It is removed once a
        // page comes back short or empty.
        listPingJia.addFooterView(listpingjia_footview, null, true);
        listpingjia_footview.findViewById(R.id.btnFootMore).setOnClickListener(clicklistener);
        listPingJia.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: with 20 comments the footer sits at position 20. If rows from 15 show 6
                // items, the result is 15+6-1 = 20, which equals getCount.
                totalItems = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is fetched only when scrolling stops with the footer as the last
                // visible row.
                if (scrollState == SCROLL_STATE_IDLE
                        && saPingJiaItems.getCount() == totalItems) {
                    GetPingJia( false);
                }
            }
        });


    	edTopSearch = (EditText) findViewById(R.id.edTopSearch);
    	btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
    	btnTopSearch.setOnClickListener(clicklistener);
    	
    
    	saPingJiaItems = new PingJiaAdapter( curContext, pingjialist) ;
    	listPingJia.setAdapter(saPingJiaItems);

    	listPingJia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }

        });
    	
    	// The initial load, which requests page 1 with the empty search keys.
    	GetPingJia(false);
    	
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnTopSearch: {
                    SearchList(edTopSearch.getText().toString());
                    break;
                }
                case R.id.btnFootMore: {
                    GetPingJia(false);
                    break;
                }
            }
        }
    }
    
    /**
     * Adds the footer only when none is present and removes it only when one is. A failing add or
     * remove is logged and otherwise ignored.
     */
    private void addFooter(boolean show, ListView list, View v) {
        if (show && list.getFooterViewsCount() == 0) {
            try {
                list.addFooterView(v, null, true);
            } catch (Exception e) {
                Log.v("FOOTERVIEW", e.toString());
            }
        }
        if (!show && list.getFooterViewsCount() > 0) {
            try {
                list.removeFooterView(v);
            } catch (Exception e) {
                Log.v("FOOTERVIEW", e.toString());
            }
        }
    }

    /**
     * Stores the keywords for the worker thread to read, then reloads from page 1.
     */
    private void SearchList(String key) {
        searchKeys = key;
        GetPingJia(true);
    }

		
	private void GetPingJia( Boolean reLoad ) {
        final CustomToast dlg=SysUtil.createProgressCustomToast("加载中...", curContext);

        // A reload empties the list and puts the footer back before fetching, undoing an earlier
        // last-page state.
        if (reLoad) {
            curPage=0;
            pingjialist.clear();
            addFooter(true, listPingJia, listpingjia_footview);
            saPingJiaItems.notifyDataSetChanged();

        }
        // The counter moves now on the main thread. page captures it, so the worker asks for this
        // value even if curPage changes afterwards.
        curPage = curPage + 1;
        final int page = curPage;

        // Created on the main thread, so handleMessage runs there and may touch the views and
        // list. what 1 carries rows, 2 means no rows, and any other value means the fetch threw.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
                try {
                    if (msg.what == 1) {
                        try {
                            // Clears again so that a reload shows only this result, even if
                            // another load appended rows after the first clear.
                            if (reLoad) {
                                pingjialist.clear();

                            }
                            for (int i = 0; i < webretlist.size(); i++) {
                                pingjialist.add(webretlist.get(i));

                            }
                        } catch (Exception ex) {
                            ;
                        }
                        // Fewer rows than Common.PageSize marks the last page, so the footer and
                        // its button are removed.
                        if (webretlist.size() < Common.PageSize) {
                            addFooter(false, listPingJia, listpingjia_footview);
                        }
                        saPingJiaItems.notifyDataSetChanged();
                        textheader.setVisibility(View.GONE);
                    } else if (msg.what == 2) {
                        // Rolls the page back so the next scroll retries it. If curPage returns to
                        // 0, nothing has loaded at all, so the empty-list header is shown.
                        curPage = curPage - 1;
                        addFooter(false, listPingJia, listpingjia_footview);
                        if (curPage == 0) {
                            textheader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failed fetch also rolls the page back but keeps the footer, so the
                        // user can press "more" to retry.
                        curPage = curPage - 1;
                        Toast.makeText(curContext, "数据加载失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ;
                }
                // Runs after every outcome, so each finished load closes its progress toast and
                // releases isLoading.
                dlg.cancel();
                isLoading=false;
            }
        };


		Thread thread = new Thread() {
	        @Override
	        public void run() {
               Integer waitTicks=0;
               // 等待上一次加载结束，最多等待 WebAccessTimeSpan 个 100 毫秒
               synchronized (PingJiaActivity.this) {
                   // Holding the activity's monitor lets only one worker wait and claim the flag
                   // at a time. After WebAccessTimeSpan ticks of 100 ms, the worker proceeds even
                   // if the earlier load is still running.
                   while (isLoading&&waitTicks<Common.WebAccessTimeSpan)
                   {
                       waitTicks++;
                       try{
                           sleep(100);
                       }catch (InterruptedException e){

                       }
                   }
                    isLoading=true;
               }
	        	try { 
	        		// The page was taken when the load was asked for, and the rows go to this
	        		// load's handler in its message, so an overlapping load changes neither.
	        		ArrayList<HashMap<String, Object>> ret = null;
	        		switch( PingJia_Type ) {
	        		case 1: {
	            		// searchKeys is read on the worker thread, after GetPingJia has already
	            		// updated it.
	            		ret = WebService.GetMsg2ExpoList(curContext, ExpoID, searchKeys, page, Common.PageSize);
	            		break;
	            	}
	            	case 2: {
	            		ret = WebService.GetMsg2CompanyList(curContext, ZhanShangID, searchKeys, page, Common.PageSize);
	            		break;
	            	}
	        		}
	        		
	        		// Null and empty results both become message 2; only a non-empty list is sent
	        		// as message 1.
	        		if (ret != null) {
	        			if (ret.size() == 0)
	        				handler.sendEmptyMessage(2);
	        			else
	        				handler.obtainMessage(1, ret).sendToTarget();
	        		} else {
	        			handler.sendEmptyMessage(2);
	        		}
	        	} catch (Exception ex) {
	        		// Any exception from the service call becomes message 0, which the handler
	        		// reports with a failure toast.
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

        menu.setHeaderTitle(R.string.pinglun);

        // Item IDs 0, 1 and 4 are the ones onContextItemSelected acts on.
        menu.add(0, 0, 0, R.string.shoucang);// groupId, itemId, order, title
        menu.add(0, 1, 0, R.string.zhuanfa);
        menu.add(0, 4, 0, R.string.fenxiang);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the adapter position of the long-pressed row and indexes pingjialist
        // directly, since no header view is added to this list.
        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        boolean ret = false;
        try {

            String msgtype;
            switch (item.getItemId()) {
                case 0:// 收藏
                {
                    msgtype = "";
                    // The favourite type follows the screen type; any other type leaves msgtype
                    // empty.
                    switch (PingJia_Type) {
                        case 1: {
                            msgtype = "Msg2Expo";
                            break;
                        }

                        case 2: {
                            msgtype = "Msg2Company";
                            break;
                        }
                    }

                    // Records the row's ID as a favourite of the logged-in user's UserID, under
                    // the kind "UserFavMsg".
                    Common.AddUserFav(this.getParent(), SysUtil
                            .ObjToInt(Util.getLoginUser(curContext)
                                    .get("UserID")), SysUtil
                            .ObjToInt(pingjialist.get(menuinfo.position)
                                    .get("ID")), "UserFavMsg", msgtype);
                    ret = true;
                    break;
                }
                case 1: {
                    // 转发
                    String txt = SysUtil.ObjToStr(pingjialist.get(
                            menuinfo.position).get("Content"));
                    // Forwards the row's Content text through SendMsg2User, with 0 and empty
                    // strings for the other arguments.
                    Common.SendMsg2User(curContext, 0, "", txt, "");
                    ret = true;
                    break;
                }
                case 2:
                {

                    ret = true;
                    break;
                }
                case 3:
                {

                    ret = true;
                    break;
                }
                case 4: {
                    // 分享
                    String txt = SysUtil.ObjToStr(pingjialist.get(
                            menuinfo.position).get("Content"));
                    // Opens the share dialog with the row's Content text.
                    Common.ShareDialog(curContext, txt, "", null);
                    ret = true;
                    break;
                }
                default:
                    // Item IDs not handled above fall through to the activity's default handling.
                    ret = super.onContextItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
            // Any exception is swallowed, including a long-press on the footer, whose position is
            // past the last row. In that case ret keeps its last value, which is false unless a
            // case had already set it.
            ;
        }
        return ret;
    }

}
