/*
 * Binds a list of HashMap rows to friend_fans_list_item views for either friends or fans. The
 * FriendFans value given to the constructor fixes which keys are read: 0 reads the Friend* keys
 * and 1 reads the Fans* keys. Each bind reuses the ListItemView holder stored as the row's tag,
 * then sets the name, the avatar, the button bar and three button listeners. The talk, add and
 * delete listeners pass row values to Common methods. The delete path also passes listItems, the
 * position and this adapter, so the list is shared with that call.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFriendFansAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Any value other than 0 or 1 skips both branches in getView, which leaves imgPath empty, so
	 * the default avatar is shown.
	 */
	private Integer FriendFans = 0; // 列表类型：0是朋友 ;1是粉丝
	private Boolean showButtons = true;
	private ListItemView selectItem = null;

	private ArrayList<HashMap<String, Object>> listItems;

	/**
	 * Sized once from getCount() in the constructor, so it covers only the rows present at that
	 * time; any later index throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] hasChecked;// 记录所有选项目前的状态

	public UserFriendFansAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems, Integer friendfans,
			Boolean ShowButtons) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.showButtons = ShowButtons;

		this.listItems = listItems;
		this.FriendFans = friendfans;

		hasChecked = new boolean[getCount()];
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0 for every position, so the adapter
	 * interface exposes no row data or ids.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	private void checkedChange(final int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	public boolean hasChecked(final int checkedID) {
		return hasChecked[checkedID];
	}

	/**
	 * The title appends the row's "info" value. "detail" is converted with toString, so a row
	 * without a "detail" key throws NullPointerException here.
	 */
	private void showDetailInfo(final int clickID) {
		new AlertDialog.Builder(context)
				.setTitle("详情：" + listItems.get(clickID).get("info"))
				.setMessage(listItems.get(clickID).get("detail").toString())
				.setPositiveButton("确定", null).show();
	}

	public final class ListItemView { // 自定义控件集合

		public ImageView imgIcon;

		public TextView tvName;

		public ImageButton btnTalk;
		public ImageButton btnAddFriend;
		public ImageButton btnDecFriend;

		public LinearLayout layoutButtons;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		// A new row is inflated and its child views are looked up once; the holder kept as the tag
		// lets a recycled convertView skip findViewById in the else branch.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(
					R.layout.friend_fans_list_item, null);

			// 获取控件对象
			listItemView.imgIcon = (ImageView) convertView
					.findViewById(R.id.imgLogo);

			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tvName);

			listItemView.btnTalk = (ImageButton) convertView
					.findViewById(R.id.btnTalk);

			listItemView.btnAddFriend = (ImageButton) convertView
					.findViewById(R.id.btnAddFriend);
			listItemView.btnDecFriend = (ImageButton) convertView
					.findViewById(R.id.btnDecFriend);

			listItemView.layoutButtons = (LinearLayout) convertView
					.findViewById(R.id.layoutButtons);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Visibility is set on every bind, not only on inflation, because a recycled row keeps
		// whatever state its previous position left.
		if (showButtons) {
			listItemView.layoutButtons.setVisibility(View.VISIBLE);
		} else {
			listItemView.layoutButtons.setVisibility(View.GONE);
		}

		String imgPath = "";
		if (FriendFans == 0) // 我的朋友
		{
			// 设置文字和图片
			listItemView.tvName.setText(SysUtil.ObjToStr(listItems
					.get(position).get("FriendAlias")));

			// The talk, add and delete buttons all carry the friend's id as an int tag, but the
			// click listeners below read listItems instead of these tags.
			listItemView.btnTalk.setTag(SysUtil.ObjToInt(listItems
					.get(position).get("FriendID")));

			listItemView.btnAddFriend.setTag(SysUtil.ObjToInt(listItems
					.get(position).get("FriendID")));
			listItemView.btnAddFriend.setVisibility(View.GONE);

			listItemView.btnDecFriend.setTag(SysUtil.ObjToInt(listItems
					.get(position).get("FriendID")));
			// Delete is shown only when the row's UserID, as a trimmed string, equals the
			// logged-in user's UserID; for example "12 " and 12 both become "12" and match.
			if (SysUtil
					.ObjToStr(listItems.get(position).get("UserID"))
					.trim()
					.equals(SysUtil.ObjToStr(
							Util.getLoginUser(context).get("UserID")).trim())) {
				listItemView.btnDecFriend.setVisibility(View.VISIBLE);
			} else {
				listItemView.btnDecFriend.setVisibility(View.GONE);
			}

			imgPath = SysUtil.ObjToStr(listItems.get(position).get("FriendLogo"));
		} else if (FriendFans == 1) // 我的粉丝
		{
			// 设置文字和图片
			listItemView.tvName.setText(SysUtil.ObjToStr(listItems
					.get(position).get("FansAlias")));

			listItemView.btnTalk.setTag(SysUtil.ObjToInt(listItems
					.get(position).get("FansID")));
			
			listItemView.btnAddFriend.setTag(SysUtil.ObjToInt(listItems
					.get(position).get("FansID")));

			listItemView.btnDecFriend.setTag(SysUtil.ObjToInt(listItems
					.get(position).get("FansID")));
			// Fans mode never shows delete.
			listItemView.btnDecFriend.setVisibility(View.GONE);

			imgPath = SysUtil.ObjToStr(listItems.get(position).get("FansLogo"));
		}

		// Global switch: when it is off, the avatar is hidden and no image load is started.
		if (SystemSetup.ShowPicture) {
			listItemView.imgIcon.setVisibility(View.VISIBLE);
			// A blank path sets the default person drawable directly instead of starting a load.
			if (!imgPath.trim().equals("")) {
				SysUtil.LoadImageFromNetworkWithThread(context, imgPath,
						listItemView.imgIcon, R.drawable.logo_default_person, false);
			} else {
				listItemView.imgIcon
						.setImageResource(R.drawable.logo_default_person);
			}
		} else {
			listItemView.imgIcon.setVisibility(View.GONE);
		}

		// Listeners are replaced on each bind so a recycled row's buttons act on the current
		// position, and each click reads listItems at click time.
		listItemView.btnTalk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FriendFans == 0) // 朋友
				{
					Common.Liaotian2User(context, SysUtil
							.ObjToInt(listItems.get(position).get("FriendID")),
							SysUtil.ObjToStr(listItems.get(position).get(
									"FriendAlias")), 0);
				} else if (FriendFans == 1) // 粉丝
				{
					// For fans, the chat target comes from the row's UserID key, while the
					// button's tag holds FansID.
					Common.Liaotian2User(context, SysUtil
							.ObjToInt(listItems.get(position).get("UserID")),
							SysUtil.ObjToStr(listItems.get(position).get(
									"FansAlias")), 0);
				}
			}
		});

		// Uses UserID and FansAlias whatever the mode; in friend mode this button is hidden above.
		listItemView.btnAddFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.AddFriend(
						context,
						SysUtil.ObjToInt(listItems.get(position)
								.get("UserID")),
						SysUtil.ObjToStr(listItems.get(position).get(
								"FansAlias")));
			}
		});
		// Passes the row's "ID" key as the id, together with the shared listItems, the position
		// and this adapter, so the dialog gets both the data and the adapter that shows it.
		listItemView.btnDecFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.DelUserFriendDialog(context, SysUtil
						.ObjToInt(listItems.get(position).get("ID")), SysUtil
						.ObjToStr(listItems.get(position).get("FriendAlias")),
						listItems, position, UserFriendFansAdapter.this);
			}
		});

		return convertView;
	}
}
