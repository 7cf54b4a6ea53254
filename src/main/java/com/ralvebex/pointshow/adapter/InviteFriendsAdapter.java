/*
 * Shows one contact per row, with its name and number and a checkbox. The checkbox state is kept
 * in the public haschecked array, indexed by list position, so callers can read which contacts
 * were ticked. Each getView call inflates a new row instead of reusing convertView.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvebex.pointshow.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: InviteFriendsAdapter
 * @Description: 邀请好友专用数据适配器
 */
public class InviteFriendsAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * These fields hold the views of the most recently bound row only.
	 */
	private TextView tvName, tvPhone;
	private CheckBox chk_invite;
	public boolean[] haschecked;
	

	public InviteFriendsAdapter(Context mcontext, ArrayList<HashMap<String, Object>> mlist) {
		super();
		this.list = mlist;
		this.context = mcontext;
		this.inflater = LayoutInflater.from(mcontext);
		this.haschecked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.invitefriends_item, null);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);

		tvName.setText(list.get(position).get("name").toString());
		tvPhone.setText(list.get(position).get("number").toString());

		chk_invite = (CheckBox) view.findViewById(R.id.chk_invite);
		boolean ischecked = false;
		// A position beyond the array length, for example after the list has grown, is read as
		// unchecked.
		try {
			ischecked = haschecked[position];
		} catch (Exception e) {

		}

		// The listener is attached before setChecked, so restoring a checked state calls it and
		// writes the same value back into haschecked.
		chk_invite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				haschecked[position] = isChecked;
			}
		});
		chk_invite.setChecked(ischecked);
		return view;
	}
}
