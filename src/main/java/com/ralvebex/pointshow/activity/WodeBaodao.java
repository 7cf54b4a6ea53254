/*
 * Shows one user's entries from WebService.GetVUserBaodao as a list that grows one page at a time.
 * More pages load from the footer button or when scrolling stops with the footer in view, and the
 * right title button reloads from page one. Each load runs on a worker thread and hands its rows
 * to a Handler on the thread that started it, which appends them to focuslist and refreshes the
 * adapter. curPage, focuslist and the isLoading flag are shared by these steps, and a finished
 * load clears isLoading so the next one can start. Tapping a row opens its expo, the search button
 * jumps to a matching row, and context items add a favourite or delete an entry.
 */
package com.ralvebex.pointshow.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.UserFocusAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class WodeBaodao extends TopTitleActivity {
    Context curContext;
    HashMap<String,Object> userinfo;

    /**
     * Backing list of the adapter, so every change here must be followed by notifyDataSetChanged
     * on saFocus.
     */
    private ArrayList<HashMap<String, Object>> focuslist = new ArrayList<HashMap<String, Object>>();

    ListView listBaodao;
    Integer UserID;
    String  UserAlias;
    /**
     * Last page asked for; it is raised before each load and lowered again when a load brings
     * nothing or fails, so the next load asks for the same page.
     */
    Integer curPage=0;
    View listBaodao_footview;

    UserFocusAdapter saFocus;
    EditText edTopSearch;
    ImageButton btnTopSearch;


    ClickListener clicklistener;
    /**
     * Set by the worker once its wait ends and cleared by the Handler after it has applied a
     * result, so loads that overlap mostly run one after another.
     */
    volatile Boolean isLoading=false;


    /**
     * Position of the last visible row, counting the footer, as reported by the latest scroll
     * event.
     */
    Integer totalItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_focus);
        curContext=this;
        IniView();
    }



    private void IniView() {
        // Nothing is set up without extras, so the list stays empty and no load starts.
        if(getIntent().getExtras()!=null) {
            Bundle bun = getIntent().getExtras();
            userinfo = (HashMap<String,Object>) bun.getSerializable("UserInfo");
            UserID = SysUtil.ObjToInt(userinfo.get("UserID"));
            UserAlias= SysUtil.ObjToStr(userinfo.get("UserAlias"));
            clicklistener = new ClickListener();

            // IDs are compared as trimmed strings, so the plain title is shown only when this list
            // belongs to the logged-in user, and otherwise the alias is put in front.
            if(UserID.toString().trim().equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID")).trim())){
                initTitle("返回","我的报到","刷新");
            }else{
                initTitle("返回",UserAlias+"我的报到","刷新");
            }
            listBaodao = (ListView) findViewById(R.id.listFocus);
            listBaodao.setOnCreateContextMenuListener(this);

            listBaodao_footview =  View.inflate(curContext, R.layout.more_list_bottom, null);

            // The footer is added before setAdapter because older platform versions reject
            // addFooterView once an adapter is set.
            listBaodao.addFooterView(listBaodao_footview, null, true);

            Button btnLoadMore =(Button) listBaodao_footview.findViewById(R.id.btnFootMore) ;
            btnLoadMore.setOnClickListener(clicklistener);

            listBaodao.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    totalItems=firstVisibleItem+visibleItemCount-1;
                }

                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // The footer sits at the position equal to the adapter's count, so
                            // with 20 rows a last visible position of 20 means the footer is
                            // showing and the next page loads. Once the footer is removed the last
                            // position can be at most 19, so scrolling stops loading.
                            if(totalItems==saFocus.getCount()){
                                GetBaodao(false);
                            }
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:break ;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:break ;
                    }
                }
            });

            saFocus = new UserFocusAdapter(curContext, focuslist);
            listBaodao.setAdapter(saFocus);

            listBaodao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // the footer view has no entry in the list
                    if(position>=focuslist.size()){
                        return;
                    }
                    Common.ShowExpoInfo(curContext,SysUtil.ObjToInt(focuslist.get(position).get("ExpoID")));
                }
            });

            edTopSearch=(EditText) findViewById(R.id.edTopSearch);
            btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
            btnTopSearch.setOnClickListener(clicklistener);

            // First page; curPage goes from 0 to 1 inside GetBaodao.
            GetBaodao(false);
        }
    }

    class ClickListener implements View.OnClickListener{
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnFootMore:
                    GetBaodao(false);
                    break;
                case R.id.btnTopSearch:
                    SearchList(edTopSearch.getText().toString());
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Adds the footer only if none is present and removes it only if one is; failures are only
     * logged.
     */
    private void addFooter(boolean isLoad,ListView list,View footview) {

        if(isLoad&& list.getFooterViewsCount()==0){
            try{
                list.addFooterView(footview, null, true);
            }catch (Exception ex){
                Log.v("FOOTERVIEW",ex.toString());
            }
        }else if(!isLoad&& list.getFooterViewsCount()>0){
            try {
                list.removeFooterView(footview);
            }catch (Exception ex){
                Log.v("FOOTERVIEW",ex.toString());
            }
        }
    }

    /**
     * With reLoad the list is emptied and the footer restored at once, and curPage is reset so
     * this load asks for page 1.
     */
    private void GetBaodao(final Boolean reLoad) {
        final CustomToast dlg= SysUtil.createProgressCustomToast("加载中...",curContext);
        if(reLoad){
            curPage=0;
            focuslist.clear();
            addFooter(true,listBaodao,listBaodao_footview);
            saFocus.notifyDataSetChanged();
        }
        curPage++;
        // Copied so the worker asks for the page chosen now, even if curPage changes before it
        // runs.
        final int page=curPage;
        // Created here on the calling UI thread, so handleMessage runs there and may touch the
        // list and its views.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                ArrayList<HashMap<String, Object>> webretlist=(ArrayList<HashMap<String, Object>>) msg.obj;
                try {
                    if (msg.what == 1) {
                        try {
                            if(reLoad){
                                focuslist.clear();
                            }
                            for (int i = 0; i < webretlist.size(); i++) {
                                focuslist.add(webretlist.get(i));
                            }
                        } catch (Exception ex) {
                        }
                        // A short page is taken as the last one. With a page size of 10, 7 rows
                        // remove the footer, so neither the button nor scrolling asks for more.
                        if(webretlist.size()< Common.PageSize.intValue()) {
                            addFooter(false, listBaodao, listBaodao_footview);
                        }
                        saFocus.notifyDataSetChanged();

                    } else if (msg.what == 2) {
                        // An empty or null result also rolls the page back and removes the footer,
                        // ending further loading.
                        curPage-=1;
                        addFooter(false, listBaodao, listBaodao_footview);
                        saFocus.notifyDataSetChanged();
                    } else {
                        // Reached when the worker caught an exception; the page is rolled back, so
                        // the footer can ask for it again.
                        curPage-=1;
                        Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    ex.toString();
                }
                // Runs after every outcome, so the progress toast always closes and the next load
                // can go ahead.
                dlg.cancel();
                isLoading=false;
            }
        };
        Thread thread = new Thread() {
            public void run() {
                Integer waitTicks=0;
                // wait (in 100 ms steps) until any running load has finished
                synchronized (WodeBaodao.this) {
                    // Polls every 100 ms while another load is running, but only up to
                    // Common.WebAccessTimeSpan ticks; after that it goes ahead anyway.
                    while (isLoading&&waitTicks<Common.WebAccessTimeSpan){
                        waitTicks=waitTicks+1;
                        try {
                            this.sleep(100);
                        } catch (InterruptedException e) {
                            SysUtil.Log("TAG",e.toString());
                        }
                    }
                    // Set inside the same synchronized block as the wait, so of two workers
                    // waiting together only one leaves the block before the flag is set.
                    isLoading=true;
                }
                try {
                    // The page was taken when the load was asked for, and the rows go to this
                    // load's handler in its message, so an overlapping load changes neither.
                    ArrayList<HashMap<String, Object>> ret = WebService.GetVUserBaodao(curContext, UserID, page, Common.PageSize);
                    // A null result and an empty one are both sent as message 2, while an
                    // exception is sent as message 0.
                    if (ret != null) {
                        if (ret.size()==0) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.obtainMessage(1, ret).sendToTarget();
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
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
                GetBaodao(true);
                break;
            default:
                break;
        }
    }
    /**
     * Scrolls to the first row whose DestName contains the key, matching case-sensitively; a blank
     * key or no match leaves the list where it is.
     */
    private void SearchList(String searchkey) {
        if(!searchkey.trim().equals("")) {
            for (int i = 0; i < focuslist.size(); i++) {
                String item=SysUtil.ObjToStr(focuslist.get(i).get("DestName"));
                if(item.indexOf(searchkey)>=0){
                    listBaodao.setSelection(i);
                    break;
                }
            }
        }



    }

    /**
     * Adds no items itself.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }


    /**
     * The row is looked up from the menu's position before the try, so only the actions below are
     * guarded.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean res=false;
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //得到当前用户选择的conTextMenu对象。
        String destType = SysUtil.ObjToStr(focuslist.get(contextMenuInfo.position).get("FocusType"));
        try {
            // Item 0 chooses the favourite kind from FocusType; UserFans and any other type add
            // nothing, but the item still counts as handled.
            switch (item.getItemId()) {
                case 0:
                    if(destType.equals("Msg2User")||destType.equals("Msg2Expo")||destType.equals("Msg2Company")||destType.equals("Msg2Place")) {
                        Common.AddUserFav(curContext,  SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), SysUtil.ObjToInt(focuslist.get(contextMenuInfo.position).get("DestID")), "UserFavMsg", destType);
                    }else if(destType.equals("VExpo")||destType.equals("Expo")||destType.equals("UserExpo")){
                        Common.AddUserFav(curContext,  SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), SysUtil.ObjToInt(focuslist.get(contextMenuInfo.position).get("DestID")), "UserFavExpo", "");
                    }else if(destType.equals("Company")||destType.equals("UserCompany")){
                        Common.AddUserFav(curContext,  SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), SysUtil.ObjToInt(focuslist.get(contextMenuInfo.position).get("DestID")), "UserFavCompany", "");
                    }else if(destType.equals("UserFans")){

                    }
                    res = true;
                    break;
                // Handled without any action.
                case 1:
                    res = true;
                    break;
                // DelUserFocus gets the list, the position and the adapter, so it can remove the
                // row and refresh the view.
                case 2:
                    //删除
                    Common.DelUserFocus(curContext,SysUtil.ObjToInt(focuslist.get(contextMenuInfo.position).get("ID")),destType,focuslist,contextMenuInfo.position,saFocus);
                    res = true;
                    break;
                default:
                    // Any exception in these actions reports the item as not handled.
                    res = super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            res=false;
        }
        return res;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        SysUtil.Log("Activity Return","Restore Success!");
        switch (requestCode) {
            // When request 79 comes back with RESULT_OK, that result is passed on to this screen's
            // caller and this screen closes.
            case 79:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
