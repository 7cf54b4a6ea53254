/*
 * Shows a paged list of posts for the chosen friend group, fetched from a web service on a
 * background thread into one shared list behind a HuiBoAdapter. Choosing a group in the spinner
 * reloads the list. Reaching the bottom or tapping the footer asks for the next page, and an idle
 * scroll at the top asks for entries newer than the first row's CreateDate. Each load's thread
 * waits on the isLoading flag, then posts a result code to a Handler that edits huibolist and the
 * footer on the UI thread and clears the flag. A broadcast receiver puts the user's own new post
 * at the top, and rows offer a context menu or open a detail screen when tapped.
 */
package com.ralvebex.pointshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.HuiBoAdapter;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class HuiBoActivity extends StatActivity {
    Context curContext;
    Button btnLeft;
    Button btnRight;
    TextView tvUserAlias;
    Spinner spinnerGroup;
    ListView listHuiBo;
    View listhuibo_footview;
    ClickListener clicklistener;
    HuiBoAdapter saHuiBoItems;
    SimpleAdapter saGroup;
    /**
     * Backing list for saHuiBoItems, which the load handler, the receiver, the context menu and
     * the detail intent all read or change from UI-thread callbacks.
     */
    ArrayList<HashMap<String, Object>> huibolist = new ArrayList<HashMap<String, Object>>();
    /**
     * Set by onScroll as the list index of the last visible row, footer included; for example
     * firstVisibleItem 5 with 4 visible rows gives 8.
     */
    int lastVisibleItem;
    int firstview;
    /**
     * Number of the last page asked for: a reload resets it to 0 and each paged load adds one
     * before fetching, so the first page asked for is 1.
     */
    Integer curPage = 0;
    Integer curGroupId = 0;
    /**
     * Set to true by a loading thread once it stops waiting, and set back to false by the handler
     * after it handles any result code.
     */
    volatile Boolean isLoading = false;
    GetNewMsgReceiver receiver = null;
    private static final String GetNewMsgAction = "com.ralvebex.pointshow.activity.FRESH_HUIBO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huibo);
        curContext = this;
        // Any failure while building the views or registering the receiver is only logged, and the
        // activity stays open.
        try {
            IniView();
            SysUtil.Log("TAG", "ONCREATE");

            receiver = new GetNewMsgReceiver();
            IntentFilter filter = new IntentFilter(GetNewMsgAction);
            // RECEIVER_NOT_EXPORTED, available from API 33, limits the receiver to broadcasts sent
            // from inside this app; older versions take the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            SysUtil.Log(GetNewMsgAction, e.toString());
        }
    }

    private void IniView() {
        clicklistener = new ClickListener();
        btnLeft = (Button) this.findViewById(R.id.btnLeft);
        btnLeft.setText("返回");
        btnLeft.setOnClickListener(clicklistener);
        btnRight = (Button) this.findViewById(R.id.btnRight);
        btnRight.setText("广播");
        btnRight.setOnClickListener(clicklistener);

        tvUserAlias = (TextView) findViewById(R.id.tvUserAlias);
        tvUserAlias.setText(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserAlias")));
        tvUserAlias.setOnClickListener(clicklistener);

        spinnerGroup = (Spinner) findViewById(R.id.spinnerGroup);
        listHuiBo = (ListView) findViewById(R.id.listHuiBo);
        // Registers the activity as the list's context-menu listener, so a long press on a row
        // calls onCreateContextMenu below.
        listHuiBo.setOnCreateContextMenuListener(this);

        // The footer is inflated once and the same instance is added and removed by addFooter; its
        // button asks for the next page.
        listhuibo_footview = View.inflate(curContext, R.layout.more_list_bottom, null);
        listhuibo_footview.findViewById(R.id.btnFootMore).setOnClickListener(clicklistener);
        listHuiBo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                firstview = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The last visible index is compared with the adapter's count, not the ListView's,
                // so if the adapter has one row per entry the match happens when the footer row at
                // the end is in view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == saHuiBoItems.getCount()) {
                    GetHuiBo(false, null);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstview == 0) {
                    String mylasttime = SysUtil.GetDateTimeSec(SysUtil.ObjToStr(huibolist.get(0).get("CreateDate")));
                    GetHuiBo(false, mylasttime);
                }
            }
        });

        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        addFooter(true, listHuiBo, listhuibo_footview);

        saHuiBoItems = new HuiBoAdapter(curContext, huibolist);
        listHuiBo.setAdapter(saHuiBoItems);

        listHuiBo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // the footer view has no entry in the list
                if (position >= huibolist.size()) {
                    return;
                }
                Intent intent = new Intent(HuiBoActivity.this, HuiBoShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("HuiBoPos", position);
                bundle.putInt("ShowType", 1);
                // position indexes huibolist directly because the list has no header views. Every
                // field HuiBoShowActivity reads is copied into the extras.
                bundle.putInt("HuiBoID", SysUtil.ObjToInt(huibolist.get(position).get("ID")));
                bundle.putString("Content", SysUtil.ObjToStr(huibolist.get(position).get("Content")));
                bundle.putInt("Rating", SysUtil.ObjToInt(huibolist.get(position).get("Rating")));
                bundle.putString("CreateDate", SysUtil.GetDateTime(SysUtil.ObjToStr(huibolist.get(position).get("CreateDate"))));
                bundle.putInt("ReadCount", SysUtil.ObjToInt(huibolist.get(position).get("ReadCount")));
                bundle.putInt("ReplyCount", SysUtil.ObjToInt(huibolist.get(position).get("ReplyCount")));

                bundle.putInt("RefMsgID", SysUtil.ObjToInt(huibolist.get(position).get("RefMsgID")));
                bundle.putString("Tags", SysUtil.ObjToStr(huibolist.get(position).get("Tags")));
                bundle.putString("ClientType", SysUtil.ObjToStr(huibolist.get(position).get("ClientType")));

                bundle.putInt("UserID", SysUtil.ObjToInt(huibolist.get(position).get("UserID")));
                bundle.putInt("ToUserID", SysUtil.ObjToInt(huibolist.get(position).get("ToUserID")));

                bundle.putString("UserName", SysUtil.ObjToStr(huibolist.get(position).get("UserName")));
                bundle.putString("UserAlias", SysUtil.ObjToStr(huibolist.get(position).get("UserAlias")));
                bundle.putString("ToUserName", SysUtil.ObjToStr(huibolist.get(position).get("ToUserName")));
                bundle.putString("ToUserAlias", SysUtil.ObjToStr(huibolist.get(position).get("ToUserAlias")));

                bundle.putString("Logo", SysUtil.ObjToStr(huibolist.get(position).get("Logo")));
                bundle.putString("Attachments", SysUtil.ObjToStr(huibolist.get(position).get("Attachments")));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Each group map's GroupName fills the row's text1 view in the spinner.
        saGroup = new SimpleAdapter(this, Util.getListFriendGroup(curContext),
                R.layout.my_spinner, new String[]{"GroupName"}, new int[]{
                android.R.id.text1});
        spinnerGroup.setAdapter(saGroup);
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The Spinner reports its initial selection once laid out, so this also performs
                // the first load. The group list is fetched again here and must keep the adapter's
                // order for position to pick the right GroupID.
                curGroupId = SysUtil.ObjToInt(Util.getListFriendGroup(curContext).get(position).get("GroupID"));
                GetHuiBo(true, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Adds only when no footer exists and removes only when one does, so calling it again with the
     * same flag changes nothing; exceptions from the ListView are logged.
     */
    private void addFooter(boolean isAdd, ListView listView, View footview) {
        if (isAdd && listView.getFooterViewsCount() == 0) {
            try {
                listView.addFooterView(footview, null, true);
            } catch (Exception ex) {
                Log.v("FOOTERVIEW", ex.toString());
            }
        } else {
            if ((!isAdd) && listView.getFooterViewsCount() > 0) {
                try {
                    listView.removeFooterView(footview);
                } catch (Exception ex) {
                    Log.v("FOOTERVIEW", ex.toString());
                }
            }
        }
    }

    /**
     * Header counterpart of addFooter, with exceptions logged under HEADERVIEW.
     */
    private void addHeader(boolean isAdd, ListView listView, View headview) {
        if (isAdd && listView.getFooterViewsCount() == 0) {
            try {
                listView.addHeaderView(headview, null, true);
            } catch (Exception ex) {
                Log.v("HEADERVIEW", ex.toString());
            }
        } else {
            if ((!isAdd) && listView.getFooterViewsCount() > 0) {
                try {
                    listView.removeHeaderView(headview);
                } catch (Exception ex) {
                    Log.v("HEADERVIEW", ex.toString());
                }
            }
        }
    }

    /**
     * reLoad empties the list and starts again from page 1; a null mylasttime asks for the next
     * page, while a time string asks for entries newer than that time without moving curPage.
     */
    private void GetHuiBo(final boolean reLoad, String mylasttime) {
        final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...", curContext);
        dlg.show();

        // The reload clears the rows and restores the footer before the request, so the old
        // entries vanish at once and the footer can ask for more again.
        if (reLoad) {
            curPage = 0;
            huibolist.clear();
            addFooter(true, listHuiBo, listhuibo_footview);
            saHuiBoItems.notifyDataSetChanged();
        }

        // Only paged loads advance the counter: after a reload curPage goes from 0 to 1, and a
        // later footer tap asks for page 2.
        if (mylasttime == null) {
            curPage += 1;
        }

        final String mylasttime1 = mylasttime;
        final int page = curPage;
        // A Handler made with no arguments binds to the calling thread's looper, and GetHuiBo runs
        // from UI callbacks, so handleMessage edits the list and views on the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<HashMap<String, Object>> webretlist = (ArrayList<HashMap<String, Object>>) msg.obj;
                try {
                    if (msg.what == 1) {
                        try {
                            // Cleared again on arrival so a reload shows only the rows from this
                            // response.
                            if (reLoad) {
                                huibolist.clear();
                            }

                            // Each fetched row whose ID differs from the current top entry's ID is
                            // inserted at its own index, keeping server order ahead of the old
                            // rows. If the top ID is 50 and the response holds 52, 51 and 50, then
                            // 52 goes to index 0 and 51 to index 1, and the count is 2.
                            if (mylasttime1 != null) {
                                if (webretlist != null && webretlist.size() > 0) {
                                    String oldHuiboID = huibolist.get(0).get("ID").toString();
                                    int getNewHuibo = 0;
                                    for (int i = 0; i < webretlist.size(); i++) {
                                        if (!webretlist.get(i).get("ID").toString().equals(oldHuiboID)) {
                                            huibolist.add(i, webretlist.get(i));
                                            getNewHuibo++;
                                        }
                                    }

                                    if (getNewHuibo > 0) {
                                        saHuiBoItems.notifyDataSetChanged();
                                        Toast.makeText(curContext, "新增了" + getNewHuibo + "条会博！",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A paged response is appended after the existing rows.
                                for (int i = 0; i < webretlist.size(); i++) {
                                    huibolist.add(webretlist.get(i));
                                }
                            }
                        } catch (Exception ex) {
                            SysUtil.Log("LOADDATA", ex.toString());
                        }

                        // A paged response shorter than Common.PageSize is taken as the last page,
                        // so the footer is removed; with a page size of 20, a reply of 7 rows
                        // removes it.
                        if (webretlist.size() < Common.PageSize && mylasttime1 == null) {
                            addFooter(false, listHuiBo, listhuibo_footview);
                        }

                        // Paged loads always refresh here; a load by time refreshes only in its
                        // own branch, and only when new rows arrived.
                        if (mylasttime1 == null) {
                            saHuiBoItems.notifyDataSetChanged();
                        }
                    } else if (msg.what == 2) {
                        // A paged load steps the page counter back and drops the footer, so a later
                        // paged load asks for the same page again. A load by time never advanced it.
                        if (mylasttime1 == null) {
                            curPage -= 1;
                            addFooter(false, listHuiBo, listhuibo_footview);
                        }
                        // A shared result code from the HTTP layer picks which of the two failure
                        // toasts is shown.
                        if (TempObject.checkHttpReturnResult == 2) {
                            Toast.makeText(curContext, "网络故障，请设置网络！", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Code 0 (an empty page or a thrown request) steps the page back but keeps
                        // the footer, so the user can tap it to try the same page again.
                        if (mylasttime1 == null) {
                            curPage -= 1;
                        }
                        Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                }

                // Cleared after every outcome, even when handling throws, which releases a thread
                // waiting in run.
                isLoading = false;
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                // wait for a running load to finish, at most WebAccessTimeSpan * 100 ms
                Integer waitCount = 0;
                // Waiting while holding the activity's lock makes queued loads take the flag one
                // at a time. Once the wait limit is reached the flag is taken even if the earlier
                // load is still running.
                synchronized (HuiBoActivity.this) {
                    while (isLoading && waitCount < Common.WebAccessTimeSpan) {
                        waitCount++;
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }

                    isLoading = true;
                }
                try {
                    // The page was taken when the load was asked for, and the rows go to this
                    // load's handler in its message, so an overlapping load changes neither.
                    ArrayList<HashMap<String, Object>> ret = WebService.GetMsg2UserList(curContext, 0, 0, curGroupId, page,
                            Common.PageSize, mylasttime1, null);

                    // Result codes for the handler are 1 when rows arrived, 0 for an empty page or
                    // a thrown request, and 2 for a null list. A load by time that finds nothing
                    // newer is 1 with no rows.
                    if (ret != null) {
                        if (ret.size() == 0 && mylasttime1 == null) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.obtainMessage(1, ret).sendToTarget();
                        }
                    } else {
                        // A null list from the service maps to code 2, the branch that can report
                        // a network fault.
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
                    // A thrown request is treated like an empty page, code 0.
                    handler.sendEmptyMessage(0);
                }
            }
        };

        thread.start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("会博");
        // Item IDs 0 to 4 are the case labels that onContextItemSelected switches on.
        menu.add(0, 0, 0, R.string.shoucang);
        menu.add(0, 1, 0, R.string.zhuanfa);
        menu.add(0, 2, 0, R.string.fuzhi);
        menu.add(0, 3, 0, this.getResources().getString(R.string.jiahuiyou));
        menu.add(0, 4, 0, this.getResources().getString(R.string.sixin));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuinfo.position indexes huibolist directly. A long press on the footer gives a
        // position past the list, and the IndexOutOfBoundsException from that lookup is caught
        // below, so ret stays false.
        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        boolean ret = false;
        try {
            switch (item.getItemId()) {
                case 0:
                    // Saves the entry's ID with the logged-in user's ID; the last two arguments
                    // are passed as given to Common.AddUserFav.
                    Common.AddUserFav(curContext,
                            SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
                            SysUtil.ObjToInt(huibolist.get(menuinfo.position).get("ID")), "UserFavMsg", "Msg2User");
                    ret = true;
                    break;
                case 1:
                    // Forwarding passes the content, the trimmed attachment string and the
                    // author's trimmed alias; the author's alias is read with toString, so a
                    // missing one throws and is caught below.
                    Common.zhuanfaHuibo(this,
                            0,
                            "",
                            SysUtil.ObjToStr(huibolist.get(menuinfo.position).get("Content")),
                            SysUtil.ObjToStr(huibolist.get(menuinfo.position).get("Attachments")).trim(),
                            huibolist.get(menuinfo.position).get("UserAlias").toString().trim());
                    ret = true;
                    break;
                case 2:
                    Common.CopyToClipboard(this,
                            SysUtil.ObjToStr(huibolist.get(menuinfo.position).get("Content")));
                    ret = true;
                    break;
                case 3: {  // 加为好友
                    Common.AddFriend(this, SysUtil.ObjToInt(huibolist.get(menuinfo.position).get("UserID")), SysUtil.ObjToStr(huibolist.get(menuinfo.position).get("UserAlias")));
                    ret = true;
                }
                break;
                case 4: {  // 私信
                    Common.Liaotian2User(this, SysUtil.ObjToInt(huibolist.get(menuinfo.position).get("UserID")), SysUtil.ObjToStr(huibolist.get(menuinfo.position).get("UserAlias")),
                            1);
                    ret = true;
                    break;
                }
                case 5: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ModelID", 3);
                    Intent intent = new Intent(this, JianYiFanKuiActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    ret = true;
                    break;
                }
                default:
                    // Any other item ID is passed to the Activity default.
                    ret = super.onContextItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * One listener serves both title buttons, the alias text and the footer's button, choosing the
     * action by view ID.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    // 返回
                    HuiBoActivity.this.finish();
                    break;
                case R.id.btnRight:
                    // 发表会博
                    Common.SendMsg2User(HuiBoActivity.this, 0, "", 0);
                    break;
                case R.id.tvUserAlias:
                    // Opens the profile of the logged-in user, not the profile of a list entry.
                    Common.ShowUserInfo(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")));
                    break;
                case R.id.btnFootMore:
                    // 加载更多
                    GetHuiBo(false, null);
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        SysUtil.Log("TAG", "onrestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        SysUtil.Log("TAG", "resume");
        super.onResume();
    }

    /**
     * Builds a row only when the intent carries the zuixinfabiao bundle. Each field is read with
     * toString, so a missing key throws, gets logged, and no row is added. Logo comes from
     * Common.userlogUrl instead of the bundle.
     */
    private void showNewMsg(Intent intent) {
        try {
            if (intent.getBundleExtra("zuixinfabiao") != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                String UserAlias = Util.getLoginUser(curContext).get("UserAlias").toString();
                String CreateDate = intent.getBundleExtra("zuixinfabiao")
                        .get("CreateDate").toString();
                String ClientType = intent.getBundleExtra("zuixinfabiao")
                        .get("ClientType").toString();
                String Content = intent.getBundleExtra("zuixinfabiao").get("Content").toString();
                String Attachments = intent.getBundleExtra("zuixinfabiao")
                        .get("Attachments").toString();
                String userid = Util.getLoginUser(curContext).get("UserID").toString();
                String userlog = Common.userlogUrl;
                Log.i("Catch", "userlog:" + Common.userlogUrl);

                map.put("ID", intent.getBundleExtra("zuixinfabiao").get("ID"));
                map.put("UserAlias", UserAlias);
                map.put("CreateDate", CreateDate);
                map.put("ClientType", ClientType);
                map.put("Content", Content);
                map.put("Logo", userlog);
                map.put("UserID", userid);
                map.put("UserAlias", UserAlias);
                map.put("Attachments", Attachments);

                // The posted entry goes on top, built from the broadcast bundle (with the server's ID
                // of the new post, which the next pull at the top compares) and the logged-in user.
                huibolist.add(0, map);
                saHuiBoItems.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    /**
     * Registered in onCreate without a Handler, so onReceive runs on the main thread, the same
     * thread as the load handler that also edits huibolist.
     */
    class GetNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                showNewMsg(intent);
            } catch (Exception e) {
                Log.e("tag", e.toString());
            }
        }
    }

    /**
     * Matches the registration in onCreate; if that registration never happened,
     * unregisterReceiver throws and the error is only logged.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            SysUtil.Log(GetNewMsgAction, ex.toString());
        }
        super.onDestroy();
    }
}
