/*
 * Shows a user's profile page from a serialized user map and an IsSubPage flag passed in the
 * launching intent. IniView fills the labels, gender icon, avatar and a grid of counter cells,
 * then GetUserStatus fetches the counts on a background thread and posts them back through a
 * Handler on the UI thread. The cell order in menulist is fixed and shared by IniView, the worker
 * thread in GetUserStatus and ItemClickListener, so all three must agree on the index order. When
 * IsSubPage is 1, the edit button is hidden, the grid has six cells and a row of follow, friend
 * and message buttons appears; when it is 0, there is an edit button and the grid has nine cells.
 * Child screens report back through onActivityResult, which can reload the logged-in user and
 * refresh the labels or close this page.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.TempObject;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MyZoneActivity extends TopTitleActivity {
    /**
     * Request code for EditPersonInfoActivity; onActivityResult uses it to tell an edit result
     * apart from the screens started with 79.
     */
    static final int activity_request_code = 3;

    GridView gridMenu;
    /**
     * Backing list for saMenu; each map holds a tvNumber count and a tvTitle label, and its
     * position is the grid index that ItemClickListener switches on.
     */
    private ArrayList<HashMap<String, Object>> menulist = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter saMenu;
    /**
     * userinfo is the displayed user's map and may be replaced by the logged-in user's map after
     * an edit; userstatus is written by the worker thread and read only after the handler receives
     * message 1.
     */
    HashMap<String, Object> userinfo, userstatus;
    Context curContext;

    TextView tvUserType, tvName, tvBaodao;
    TextView tvMyName;
    RelativeLayout baodaoRelativeLayout;
    ClickListener clicklistener;
    private TextView tvCompany;
    private TextView tvPhoneNo, tvIndustry;
    TextView tv_city;
    TextView tvAbout;
    ImageView img_myzone_gender;
    ImageView editImage, imgLogo;
    Drawable drawableLogo;
    /**
     * Read from the intent extras; 1 selects the reduced page, 0 the page with editing and nine
     * cells.
     */
    Integer IsSubPage = 0;
    Button btnAddUserFocus, btnAddUserFriend, btnMsg2User;
    LinearLayout layoutOtherButtons;
    TextView tv_loginName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myzone);
        // Kept as a field so the worker thread, the handler and the listeners can reach the
        // activity.
        curContext = this;

        // A throw during view setup is only printed, so the activity still finishes creating with
        // whatever views were bound.
        try {
            IniView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Common.GotoEditUserInfo acts as a one-shot static flag: when it is 1, the editor opens
        // at once with the logged-in user's map, and it is reset to 0 so a later creation of this
        // page does not open the editor again.
        if (Common.GotoEditUserInfo == 1) { // 从详细资料进入编辑页面
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserInfo", Util.getLoginUser(curContext));

            Intent intent = new Intent(this, EditPersonInfoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, activity_request_code);
            Common.GotoEditUserInfo = 0;
        }

    }

    private void IniView() {

        // All setup, including listeners and the status load, runs only when the intent has
        // extras; without them no view is bound.
        if (this.getIntent().getExtras() != null) {
            userinfo = (HashMap<String, Object>) getIntent().getExtras()
                    .getSerializable("UserInfo");
            // Bundle.getInt returns 0 for a missing key, so an intent without IsSubPage gives the
            // nine-cell page with the edit button.
            IsSubPage = getIntent().getExtras().getInt("IsSubPage");

            clicklistener = new ClickListener();

            tvCompany = (TextView) findViewById(R.id.tvCompany);
            tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
            tvIndustry = (TextView) findViewById(R.id.tvIndustry);
            // Needs the three views found just above and userinfo, so it must stay after both.
            setBottomText();

            layoutOtherButtons = (LinearLayout) findViewById(R.id.layoutOtherButtons);
            btnAddUserFocus = (Button) findViewById(R.id.btnAddUserFocus);
            btnAddUserFocus.setOnClickListener(clicklistener);
            btnAddUserFriend = (Button) findViewById(R.id.btnAddUserFriend);
            btnAddUserFriend.setOnClickListener(clicklistener);
            btnMsg2User = (Button) findViewById(R.id.btnMsg2User);
            btnMsg2User.setOnClickListener(clicklistener);
            // On the reduced page the right title button is hidden, so onTopClick can never see
            // btnRight there.
            if (IsSubPage == 1) {
                initTitle("返回", SysUtil.ObjToStr(userinfo.get("UserAlias")), "");
                setGone(R.id.btnRight);
                layoutOtherButtons.setVisibility(View.VISIBLE);
            } else {
                initTitle("返回", SysUtil.ObjToStr(userinfo.get("UserAlias")), "编辑");
                layoutOtherButtons.setVisibility(View.GONE);
            }

            img_myzone_gender = (ImageView) findViewById(R.id.img_myzone_gender);

            tvBaodao = (TextView) findViewById(R.id.myzone_baodao_tv);
            tvName = (TextView) findViewById(R.id.tvName);
            tvMyName = (TextView) findViewById(R.id.tv_name);

            baodaoRelativeLayout = (RelativeLayout) findViewById(R.id.linearLayout7);
            baodaoRelativeLayout.setOnClickListener(clicklistener);

            // The account name is shown only when the displayed user's trimmed UserID equals the
            // logged-in user's; for example "12 " and "12" match after trim, while any other
            // user's name is masked with asterisks.
            if (SysUtil
                    .ObjToStr(userinfo.get("UserID"))
                    .trim()
                    .equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID"))
                            .trim())) {
                tvName.setText("账    号：" + SysUtil.ObjToStr(userinfo.get("UserName")));// UserName
            } else {
                tvName.setText("账    号：******");// UserName
            }
            tvMyName.setText("姓    名："
                    + SysUtil.ObjToStr(userinfo.get("ContactName")));
            // Sex 0 hides the icon, 1 shows the male icon, and any other value shows the female
            // icon.
            int userGender = SysUtil.ObjToInt(userinfo.get("Sex"));
            if (userGender == 0) {
                img_myzone_gender.setVisibility(ImageView.GONE);
            } else if (userGender == 1) {
                img_myzone_gender.setVisibility(View.VISIBLE);
                img_myzone_gender.setImageResource(R.drawable.myzone_gender_male);
            } else {
                img_myzone_gender.setVisibility(View.VISIBLE);
                img_myzone_gender
                        .setImageResource(R.drawable.myzone_gender_female);
            }

            tv_city = (TextView) findViewById(R.id.myzone_city);

            // Cells are added in a fixed order: indices 0 to 5 always exist, and 6 to 8 only when
            // IsSubPage is 0. GetUserStatus writes counts by these same indices, and each count
            // starts at 0 until the status arrives.
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("tvNumber", 0);
            item.put("tvTitle", "关注");
            menulist.add(item);

            item = new HashMap<String, Object>();
            item.put("tvNumber", 0);
            item.put("tvTitle", "会友");
            menulist.add(item);

            item = new HashMap<String, Object>();
            item.put("tvNumber", 0);
            item.put("tvTitle", "拥趸");
            menulist.add(item);

            item = new HashMap<String, Object>();
            item.put("tvNumber", 0);
            item.put("tvTitle", "点评");
            menulist.add(item);

            item = new HashMap<String, Object>();
            item.put("tvNumber", 0);
            item.put("tvTitle", "会博");
            menulist.add(item);

            item = new HashMap<String, Object>();
            item.put("tvNumber", 0);
            // The sixth label uses the same UserID comparison as the account line, choosing the
            // first-person or third-person wording.
            if (SysUtil
                    .ObjToStr(userinfo.get("UserID"))
                    .trim()
                    .equals(SysUtil.ObjToStr(Util.getLoginUser(curContext).get("UserID"))
                            .trim())) {
                item.put("tvTitle", "@我");
            } else {
                item.put("tvTitle", "@他/她");
            }

            menulist.add(item);

            if (IsSubPage == 0) {
                item = new HashMap<String, Object>();
                item.put("tvNumber", 0);
                item.put("tvTitle", "提醒");
                menulist.add(item);

                item = new HashMap<String, Object>();
                item.put("tvNumber", 0);
                item.put("tvTitle", "收藏");
                menulist.add(item);

                item = new HashMap<String, Object>();
                item.put("tvNumber", 0);
                item.put("tvTitle", "积分");
                menulist.add(item);
            }

            // SimpleAdapter copies each map's tvNumber and tvTitle values into the item's two
            // TextViews, so changing a map and calling notifyDataSetChanged is enough to update a
            // cell.
            saMenu = new SimpleAdapter(this,
                    menulist, // 数据来源
                    R.layout.person_info_grid_item,

                    new String[] { "tvNumber", "tvTitle" },

                    new int[] { R.id.tvNumber, R.id.tvTitle });

            gridMenu = (GridView) findViewById(R.id.gridMenu);
            // The six-cell grid gets a fixed height of 120 dip, converted to pixels by
            // Common.convertDipOrPx.
            if (IsSubPage == 1){
                gridMenu.getLayoutParams().height = Common.convertDipOrPx(this,120);
            }
            gridMenu.setAdapter(saMenu);
            gridMenu.setOnItemClickListener(new ItemClickListener());

            tvUserType = (TextView) findViewById(R.id.tvUserType);
            tvUserType.setText("城    市："
                    + SysUtil.ObjToStr(userinfo.get("HoldCityName")));

            tvAbout = (TextView) findViewById(R.id.tvAbout);
            // An empty AboutMe gets a placeholder text instead of leaving the field blank.
            if (!SysUtil.ObjToStr(userinfo.get("AboutMe")).equals("")) {
                tvAbout.setText(SysUtil.ObjToStr(userinfo.get("AboutMe")));
            } else {
                tvAbout.setText("这家伙很懒，啥都没留.....");
            }
            // Because the placeholder is never blank, the view is hidden only when AboutMe is
            // whitespace alone; for example, "   " is set as the text, trims to "" and the view
            // becomes GONE.
            if (tvAbout.getText().toString().trim().equals("")) {
                tvAbout.setVisibility(View.GONE);
            } else {
                tvAbout.setVisibility(View.VISIBLE);
            }

            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            // SystemSetup.ShowPicture is a global switch; when it is off, the logo is INVISIBLE,
            // not GONE, so it keeps its space in the layout.
            if (SystemSetup.ShowPicture) {
                imgLogo.setVisibility(ImageView.VISIBLE);
                // With no Logo value the default person image is set directly, with no network
                // load.
                if (!SysUtil.ObjToStr(userinfo.get("Logo")).trim().equals("")) {
                    SysUtil.LoadImageFromNetworkWithThread(curContext,
                            SysUtil.ObjToStr(userinfo.get("Logo")), imgLogo,
                            R.drawable.logo_default_person, false);

                } else {
                    imgLogo.setImageResource(R.drawable.logo_default_person);
                }
            } else {
                imgLogo.setVisibility(ImageView.INVISIBLE);
            }

            // Passing 0 as the second argument makes the handler dismiss the progress dialog when
            // the load ends.
            GetUserStatus(SysUtil.ObjToInt(userinfo.get("UserID")), 0);

        }

    }


    /**
     * Shows a progress dialog, runs WebService.GetUserStatus on a new thread for the displayed and
     * logged-in user IDs, fills menulist from the first returned row, and lets a Handler update
     * the grid and check-in text on the UI thread.
     */
    private void GetUserStatus(final Integer userid,
            final Integer updateMainButtonStatus) {
        final Dialog dlg = SysUtil.progressDialog(curContext, "", "请稍候...");
        if (updateMainButtonStatus == 1) {

        }
        saMenu.notifyDataSetChanged();
        // The Handler is created on the calling UI thread, so handleMessage runs there; message 1
        // means the counts were stored, and 0 means the load failed.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    saMenu.notifyDataSetChanged();
                    // Html.fromHtml colours only the CheckInExpo value, leaving the prefix in the
                    // default colour.
                    Spanned baodaoText = Html.fromHtml("我的报到："
                            + "<font color=#03478e>"
                            + userstatus.get("CheckInExpo").toString()
                            + "</font>");
                    // 我的报到
                    tvBaodao.setText(baodaoText);
                } else {
                    // TempObject.checkHttpReturnResult equal to 2 selects the network settings
                    // message; any other value gets the generic load failure toast.
                    if (TempObject.checkHttpReturnResult == 2) {
                        Toast.makeText(curContext, "网络故障，请设置网络！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(curContext, "数据加载失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // The dialog is closed on success and on failure, but only when
                // updateMainButtonStatus is 0.
                if (updateMainButtonStatus == 0) {
                    dlg.dismiss();
                }
            }
        };

        // The web call runs off the UI thread. It writes the counts straight into the menulist
        // maps, and the redraw is left to the handler.
        Thread thread = new Thread() {
            public void run() {
                try {
                    ArrayList<HashMap<String, Object>> retlist = WebService
                            .GetUserStatus(
                                    curContext,
                                    SysUtil.ObjToInt(userinfo.get("UserID")),
                                    SysUtil.ObjToInt(Util.getLoginUser(curContext)
                                            .get("UserID")));
                    if (retlist != null) {
                        // Only the first returned row is used as the status record.
                        userstatus = retlist.get(0);
                        menulist.get(0).put(
                                "tvNumber",
                                SysUtil.ObjToInt(userstatus.get("MyFocus")));// 关注
                        menulist.get(1).put(
                                "tvNumber",
                                SysUtil.ObjToInt(userstatus.get("MyFriend")));// 会友
                        menulist.get(2).put(
                                "tvNumber",
                                SysUtil.ObjToInt(userstatus.get("MyFocusMe")));// 拥趸
                        menulist.get(3).put(
                                "tvNumber",
                                SysUtil.ObjToInt(userstatus.get("MyRate")));// 点评
                        menulist.get(4).put(
                                "tvNumber",
                                SysUtil.ObjToInt(userstatus.get("MyAd")));// 会博
                        menulist.get(5).put(
                                "tvNumber",
                                SysUtil.ObjToInt(userstatus.get("Msg2Me")));// @
                        // Indices 6 to 8 are written only when IsSubPage is 0, matching the cells
                        // IniView adds; on the reduced page the list holds just six entries.
                        if (IsSubPage == 0) {
                            menulist.get(6).put(
                                    "tvNumber",
                                    SysUtil.ObjToInt(userstatus.get("MyAlert")));// 提醒
                            menulist.get(7).put(
                                    "tvNumber",
                                    SysUtil.ObjToInt(userstatus.get("MyFav")));// 收藏
                            menulist.get(8).put(
                                    "tvNumber",
                                    SysUtil.ObjToInt(userstatus.get("MyPoints")));// 积分
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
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
        // Handles the title bar buttons: btnLeft closes the page, and btnRight opens the editor.
        switch (v.getId()) {
        case R.id.btnLeft: // 返回键
            finish();
            break;

        case R.id.btnRight:
            // The editor receives the currently displayed userinfo and reports back under
            // activity_request_code.
            if (IsSubPage == 0) { // 编辑页面
                Bundle bundle = new Bundle();
                bundle.putSerializable("UserInfo", userinfo);

                Intent intent = new Intent(this, EditPersonInfoActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, activity_request_code);
            }
            break;

        }
    }

    // 返回更新数据
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case activity_request_code:
            // The labels are refreshed only when the edit succeeded and the displayed user is the
            // logged-in user, because the new values are read from Util.getLoginUser.
            if (resultCode == RESULT_OK
                    && SysUtil
                            .ObjToStr(userinfo.get("UserID"))
                            .trim()
                            .equals(SysUtil.ObjToStr(
                                    Util.getLoginUser(curContext).get("UserID"))
                                    .trim())) {
                // Replacing userinfo with the logged-in user's map lets later clicks and editor
                // launches use the edited data.
                userinfo = Util.getLoginUser(curContext);

                tvName.setText("账    号：" + SysUtil.ObjToStr(userinfo.get("UserName")));
                tvMyName.setText("姓    名："
                        + SysUtil.ObjToStr(userinfo.get("ContactName")));
                tvUserType.setText("城    市："
                        + SysUtil.ObjToStr(userinfo.get("HoldCityName")));

                setTitleText(SysUtil.ObjToStr(userinfo.get("UserAlias")));

                if (!SysUtil.ObjToStr(userinfo.get("AboutMe")).equals("")) {
                    tvAbout.setText(SysUtil.ObjToStr(userinfo.get("AboutMe")));
                } else {
                    tvAbout.setText("这家伙很懒，啥都没留.....");
                }
                // Recomputes the company, mobile and industry line from the new map.
                setBottomText();

                SysUtil.Log("ddddddddddd33333333333",
                        "ddddddddddddddd "
                                + SysUtil.ObjToStr(userinfo.get("Logo")));

                SysUtil.LoadImageFromNetworkWithThread(curContext,
                        SysUtil.ObjToStr(userinfo.get("Logo")), imgLogo,
                        R.drawable.logo_default_person, false);
            } else if (resultCode == RESULT_CANCELED) {

                userinfo = Util.getLoginUser(curContext);

                SysUtil.LoadImageFromNetworkWithThread(curContext,
                        SysUtil.ObjToStr(userinfo.get("Logo")), imgLogo,
                        R.drawable.logo_default_person, false);

            }
            break;
        // 79 is the request code used for WodeBaodao, UserFocusActivity and FavoriteActivity; an
        // OK result while viewing another user's page closes this page.
        case 79:
            if (resultCode == RESULT_OK
                    && !SysUtil
                            .ObjToStr(userinfo.get("UserID"))
                            .trim()
                            .equals(SysUtil.ObjToStr(
                                    Util.getLoginUser(curContext).get("UserID"))
                                    .trim())) { // 自动退出
                finish();
            }
            break;
        }
    }

    /**
     * Company, mobile and industry line. IndustryID is matched against the shown user's
     * IndustryID. If several entries match, the last one wins; if none match, an empty name is
     * shown.
     */
    private void setBottomText() {
        tvCompany.setText(SysUtil.ObjToStr(userinfo.get("CompanyName")));
        tvPhoneNo.setText("手机号码:"
                + SysUtil.ObjToStr(userinfo.get("MobileNo")));// MobileNo
        String industryStr = "";
        // Walks the full industry list from Util.getListIndustry, comparing each IndustryID with
        // equals against the user's value.
        for (int i = 0; i < Util.getListIndustry(curContext).size(); i++) {
            if (Util.getListIndustry(curContext).get(i).get("IndustryID")
                    .equals(userinfo.get("IndustryID"))) {
                industryStr = SysUtil.ObjToStr(Util.getListIndustry(curContext)
                        .get(i).get("IndName"));
            }
        }
        // 所在行业
        tvIndustry.setText("所在行业:" + industryStr);
    }

    /**
     * Drops the logo drawable reference on destroy; the try block also covers imgLogo being null
     * when IniView bound no views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            drawableLogo = null;
            imgLogo.setImageDrawable(null);

            System.gc();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the check-in row and the three buttons on the reduced page; any other view is
     * ignored.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bundle;
            switch (v.getId()) {
            case R.id.linearLayout7:
                bundle = new Bundle();
                bundle.putSerializable("UserInfo", userinfo);
                intent = new Intent(MyZoneActivity.this, WodeBaodao.class);
                intent.putExtras(bundle);
                // The check-in screen gets the displayed user's map and returns under request code
                // 79.
                startActivityForResult(intent, 79);
                break;
            case R.id.btnAddUserFocus:
                // The logged-in user's ID goes first and the displayed user's ID second, with the
                // "UserFans" string passed as is.
                Common.AddUserFocus(curContext, SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")), SysUtil.ObjToInt(userinfo.get("UserID")), "UserFans");
                break;
            case R.id.btnAddUserFriend:
                Common.AddFriend(curContext, SysUtil.ObjToInt(userinfo.get("UserID")), SysUtil.ObjToStr(userinfo.get("UserAlias"))); // 加别人为好友
                break;
            case R.id.btnMsg2User:
                // Opens a chat with the displayed user by ID and alias; the final 0 is passed to
                // Common.Liaotian2User as is.
                Common.Liaotian2User(curContext,SysUtil.ObjToInt(userinfo.get("UserID")),SysUtil.ObjToStr(userinfo.get("UserAlias")), 0);
                break;
            default:
                break;
            }
        }
    }

    /**
     * menuIndex is the grid position, which equals the menulist index set in IniView, so each case
     * must match the label added at that position.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int menuIndex,
                long arg3) {
            Intent intent;
            Bundle bundle;
            // The default bundle carries the whole userinfo map; cases 3, 5, 6 and 7 replace it
            // with a new bundle of their own keys.
            bundle = new Bundle();
            bundle.putSerializable("UserInfo", userinfo);
            switch (menuIndex) {
            case 0:// 关注
                intent = new Intent(MyZoneActivity.this,
                        UserFocusActivity.class);
                intent.putExtras(bundle);
                // Started for a result under 79, so an OK return may close this page through
                // onActivityResult.
                startActivityForResult(intent, 79);
                break;
            case 1:// 会友
                // 会友 and 拥趸 open the same FriendFansActivity, told apart by FriendFans 0 or 1.
                bundle.putInt("FriendFans", 0);
                intent = new Intent(MyZoneActivity.this, FriendFansActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 2:// 拥趸
                bundle.putInt("FriendFans", 1);
                intent = new Intent(MyZoneActivity.this, FriendFansActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 3:// 点评
                bundle = new Bundle();
                // ShowType 1 limits the list to one user, identified by the UserId and UserAlias
                // keys.
                bundle.putInt("ShowType", 1); // 只显示单个人的
                bundle.putInt("UserId",SysUtil.ObjToInt(userinfo.get("UserID")));
                bundle.putString("UserAlias",SysUtil.ObjToStr(userinfo.get("UserAlias")));
                intent = new Intent(MyZoneActivity.this, PingLunXiaoXiActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 4:// 会博
                intent = new Intent(MyZoneActivity.this, UserHuiBoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 5:// @
                bundle = new Bundle();
                // Besides ShowType 1 and the user keys, contentType 1 is passed to
                // WoDeXiaoXiActivity.
                bundle.putInt("contentType", 1);
                bundle.putInt("ShowType", 1);
                bundle.putInt("UserId",SysUtil.ObjToInt(userinfo.get("UserID")));
                bundle.putString("UserAlias",SysUtil.ObjToStr(userinfo.get("UserAlias")));
                intent = new Intent(MyZoneActivity.this, WoDeXiaoXiActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 6:// 提醒
                bundle = new Bundle();
                // This screen receives the ID under the key UserID, not the UserId key used in
                // cases 3 and 5.
                bundle.putInt("UserID",SysUtil.ObjToInt(userinfo.get("UserID")));
                bundle.putInt("ShowType", 1);
                bundle.putString("UserAlias",SysUtil.ObjToStr(userinfo.get("UserAlias")));
                intent = new Intent(MyZoneActivity.this, TiXingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 7:// 收藏
                bundle = new Bundle();
                bundle.putSerializable("UserInfo", userinfo);
                intent = new Intent(MyZoneActivity.this, FavoriteActivity.class);
                intent.putExtras(bundle);
                // Like the 关注 cell, this is started with request code 79, so an OK result is
                // handled by the same branch in onActivityResult.
                startActivityForResult(intent, 79);
                break;
            case 8:// 积分
                break;
            }
        }

    }

}
