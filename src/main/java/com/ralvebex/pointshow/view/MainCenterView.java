/*
 * Shows a city title, an expo count, a six-row menu list and a swipeable pager of expo cards. The
 * constructors inflate the layout and build the rows with labels only. updateData fills one shared
 * Bundle from a caller's Bundle or from a worker thread. A Handler then writes the title, per-row
 * counts and tip text into that Bundle's views and builds one pager page per expo. Row taps open
 * activities chosen by row position. Touching the pager or a page sets the static isTouch flag,
 * and a TouchTask clears it about one second after the latest touch.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.ExpoListActivity;
import com.ralvebex.pointshow.activity.MessageActivity;
import com.ralvebex.pointshow.activity.MyDemandActivity;
import com.ralvebex.pointshow.activity.MyZoneActivity;
import com.ralvebex.pointshow.adapter.MainCenterListAdapter;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainCenterView extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * One inflated page per expo, rebuilt on every update and handed by reference to
     * MyPagerAdapter, which reads it for count and page lookup.
     */
    private List<View>    listViews;

    private ListView      centerListView = null;

    private TextView      cityTitleTextView;                 // 城市名称

    private TextView      curExpoTextView;                   // 展会数量

    private MainCenterListAdapter adapter;

    /**
     * Static, so it is shared by every instance: set true on each ACTION_DOWN in the pager or a
     * page, and cleared only by TouchTask.onPostExecute.
     */
    public static boolean isTouch        = false;

    private TouchTask     touchTask;                         // ViewPager 触摸时，设置isTouch=True

    private ViewPager     mPager;                            // 页卡内容

    private Context       mContext;

    private LayoutInflater mInflater;

    /**
     * attachToRoot is true, so the inflated children become children of this LinearLayout, and
     * initView can only find them after the inflate.
     */
    public MainCenterView(Context context) {
        super(context);

        // 导入布局
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.main_centerview, this, true);

        initView();
        InitViewPager();
    }

    public MainCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 导入布局
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.main_centerview, this, true);

        initView();
        InitViewPager();

    }

    private void initView() {
        cityTitleTextView = (TextView) findViewById(R.id.city_title);
        curExpoTextView = (TextView) findViewById(R.id.curexpo_cound);

        centerListView = (ListView) findViewById(R.id.list_center);

        // center_list is assigned here and shared with the adapter, so later in-place edits show
        // up after notifyDataSetChanged.
        center_list = initData();
        adapter = new MainCenterListAdapter(mContext, center_list);
        centerListView.setAdapter(adapter);

        centerListView.setOnItemClickListener(this);
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancelling the previous task stops its onPostExecute, so isTouch stays true
                // until one second after the most recent touch rather than the first.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchTask != null) {
                        touchTask.cancel(true);
                    }
                    isTouch = true;
                    touchTask = new TouchTask();
                    touchTask.execute();
                }
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe.
                return false;
            }
        });
        // Starts empty, and the pager has no adapter until the first updateData.
        listViews = new ArrayList<View>();
    }

    /**
     * 功能：初始化数据。
     * @return ArrayList>HashMap>map
     */
    private ArrayList<HashMap<String, Object>> initData() {
        String[] items = { "我参展的展会", "我参观的展会", "我关注的展会", "需求单", "我的消息", "完善个人资料可查看更多展会" };
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < items.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item", items[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * 功能：填充各项个数的数据
     * @param list 原来展示数据的list
     * @param items 要填充的各项个数的数组
     */
    private void setCountData(ArrayList<HashMap<String, Object>> list, String[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                list.get(i).put("count", "(" + items[i] + ")");
            }
        }
    }

    /**
     * @param backBundle
     * @category 更新展会数据
     */
    public void updateData(Bundle backBundle) {
        // This Handler binds to the calling thread's Looper, so updateData must run on a thread
        // that has one; handleMessage touches views and so belongs on the UI thread.
        final Bundle bundle = new Bundle();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 设置城市标题
                cityTitleTextView.setText(bundle.getString("CityName"));
                // 设置展会数量
                if (bundle.getString("ExpoHoldCount") != null)
                    curExpoTextView.setText("(" + bundle.getString("ExpoHoldCount") + ")");

                // 更新各项数据
                String[] countItem = new String[center_list.size() - 1];
                countItem[0] = bundle.getString("MyExpoJoin");
                countItem[1] = bundle.getString("MyExpoVisit");
                countItem[2] = bundle.getString("MyExpoFocus");
                countItem[3] = bundle.getString("MyOrder");
                countItem[4] = bundle.getString("NewMsg");
                setCountData(center_list, countItem);
                // 个人资料提示的展示文字
                center_list.get(5).put("item", bundle.getString("Tips"));
                adapter.notifyDataSetChanged();

                // 设置viewpage展示的view
                int ExpoListSize = bundle.getInt("ExpoListSize");
                listViews.clear(); // a later update replaces the pages instead of adding to them
                for (int i = 0; i < ExpoListSize; i++) {
                    listViews.add(mInflater.inflate(R.layout.main_zhanhui_list_item2, null));
                }

                // 给viewpage设置adapter
                mPager.setAdapter(new MyPagerAdapter(listViews, bundle));
                mPager.setCurrentItem(0);
            }
        };
        // Even with data already at hand, the update goes through the handler, so the views change
        // on a later message-loop pass rather than inside this call.
        if (backBundle != null) {
            bundle.putAll(backBundle);
            handler.sendEmptyMessage(0);
        } else {
            // Common.getMainViewData runs off the UI thread, and the message is sent only after
            // its result has been copied into bundle.
            Thread th = new Thread() {
                public void run() {
                    bundle.putAll(Common.getMainViewData(mContext));
                    handler.sendEmptyMessage(0);
                }
            };
            th.start();
        }
    }

    /**
     * Maps the four codes 0, 1, 2 and 10 to status labels; any other value yields an empty string.
     */
    private String getExpoState(int state) {
        String expoState = "";
        switch (state) {
        case 0:
            expoState = "未举办";
            break;
        case 1:
            expoState = "举办中";
            break;
        case 2:
            expoState = "已结束";
            break;
        case 10:
            expoState = "撤销";
            break;

        }
        return expoState;
    }

    /**
     * ***********************************************页卡展示的ViewPager******
     * *********************************
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        /**
         * Each view field is reassigned on every instantiateItem, so it only refers to the most
         * recently bound page.
         */
        private TextView  tvName;                 // 标题

        private TextView  tvTime;                 // 举办时间

        private TextView  tvGuanzhu;              // 关注

        private TextView  tvBaodao;               // 报到

        private TextView  tvAddress;              // 举办地点

        private TextView  tvExpoState;            // 展会状态

        private Button    btnCheck;               // 查看展会信息按钮

        private Bundle    bundle;

        private ImageView imgIcon;

        private int[] BackColors;

        public MyPagerAdapter(List<View> mListViews, Bundle bundle) {
            this.mListViews = mListViews;
            this.bundle = bundle;

            // Only four colours exist. For pages 4 and up, BackColors[position] throws, the catch
            // below swallows it, and the page keeps its layout background.
            BackColors = new int[] { R.color.expohold_1, R.color.expohold_2, R.color.expohold_3, R.color.expohold_4 };
        }

        /**
         * The view is detached from the pager but stays in mListViews, so instantiateItem can
         * attach it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // position is captured by the click listener, so each page opens the expo stored under
            // its own "ExpoID" + index key.
            final View layout = mListViews.get(position);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.ShowExpoInfo(mContext, bundle.getInt("ExpoID" + position));
                }
            });
            layout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (touchTask != null) {
                            touchTask.cancel(true);
                        }
                        isTouch = true;
                        touchTask = new TouchTask();
                        touchTask.execute();
                    }
                    return false;
                }
            });

            try {
                layout.setBackgroundColor(mContext.getResources().getColor(BackColors[position]));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            imgIcon = (ImageView) layout.findViewById(R.id.imgIcon);
            tvName = (TextView) layout.findViewById(R.id.tvName);
            tvTime = (TextView) layout.findViewById(R.id.tvTime);
            tvAddress = (TextView) layout.findViewById(R.id.tvAddress);
            btnCheck = (Button) layout.findViewById(R.id.btnCheck);
            btnCheck.setVisibility(View.GONE);
            tvBaodao = (TextView) layout.findViewById(R.id.tvBaodao);
            tvGuanzhu = (TextView) layout.findViewById(R.id.tvGuanzhu);
            tvExpoState = (TextView) layout.findViewById(R.id.tv_expo_state);

            tvName.setText(SysUtil.ObjToStr(bundle.getString("ExpoName" + position)));
            tvTime.setText(
                    SysUtil.GetDate(bundle.getString("BeginDate" + position)) + " 至 " + SysUtil.GetDate(bundle.getString("EndDate" + position)));
            tvAddress.setText(bundle.getString("PlaceName" + position));

            // An empty FocusCount or VisitCount string shows as "0"; only the empty string is
            // checked.
            String bd = "0";
            String gz = "0";
            if (!"".equals(bundle.getString("FocusCount" + position))) {
                gz = bundle.getString("FocusCount" + position);
            }
            if (!"".equals(bundle.getString("VisitCount" + position))) {
                bd = bundle.getString("VisitCount" + position);
            }
            tvBaodao.setText(bd);
            tvGuanzhu.setText(gz);

            // ExpoHold is stored as a string and converted to an int before being mapped to its
            // label.
            tvExpoState.setText(getExpoState(SysUtil.ObjToInt(bundle.getString("ExpoHold" + position))));

            // 展会图片
            if (SystemSetup.ShowPicture) {
                imgIcon.setVisibility(View.VISIBLE);
                if (bundle.getString("Logo" + position) != null && !"".equals(bundle.getString("Logo" + position).trim()))
                    SysUtil.LoadImageFromNetworkWithThread(mContext, bundle.getString("Logo" + position), imgIcon, R.drawable.logo_default,
                            false);
                else
                    imgIcon.setImageResource(R.drawable.logo_default);
            } else
                imgIcon.setVisibility(View.GONE);

            ((ViewPager) container).addView(layout);
            // Returns the page view itself, which isViewFromObject then matches by identity.
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means no pager state is kept across saving and restoring.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * **********************************************ListView展示的主动态************
     * *************************************
     */
    private ArrayList<HashMap<String, Object>> center_list = null;

    /**
     * Positions follow the initData order: rows 0–2 open the expo list with show types 6, 7 and 8,
     * rows 3 and 4 open their own screens, and row 5 opens the profile page with the logged-in
     * user.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            gotoExpoListActivity(6);
            break;
        case 1:
            gotoExpoListActivity(7);
            break;
        case 2:
            gotoExpoListActivity(8);
            break;
        case 3: {
            Intent intent = new Intent();
            intent.setClass(mContext, MyDemandActivity.class);
            mContext.startActivity(intent);
        }
            break;
        case 4: {
            Intent intent = new Intent();
            intent.setClass(mContext, MessageActivity.class);
            mContext.startActivity(intent);
        }
            break;
        case 5: {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfo", Util.getLoginUser(mContext));
            bundle.putInt("IsSubPage", 0);

            intent.setClass(mContext, MyZoneActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
            break;
        }
    }

    /**
     * 功能：展会列表 参数：展会类型
     */
    private void gotoExpoListActivity(int showType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(mContext, ExpoListActivity.class);
        bundle.putInt("ExpoList_ShowType", showType);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 功能：异步任务，当isTouch=True独享1s再置为False 作用：ViewPager、ListView的触摸互斥。
     */
    private class TouchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isTouch = false;
            super.onPostExecute(result);
        }
    }
}
