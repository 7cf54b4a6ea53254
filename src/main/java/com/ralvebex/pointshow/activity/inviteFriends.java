/*
 * Shows the phone's contacts in a checkable list, lets the user pull contacts whose name contains
 * a keyword to the top, and texts every ticked contact an invitation. The contact list and the
 * adapter's haschecked flags are kept index for index. The search reorders both together, and
 * sending pairs flag i with list entry i to collect the numbers.
 */
package com.ralvebex.pointshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.InviteFriendsAdapter;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class inviteFriends extends TopTitleActivity {

	private ArrayList<HashMap<String, Object>> list;
	private InviteFriendsAdapter madapter;
	private ListView listview;
	private String sendContent;
	private LinearLayout titlelayout;
	private ImageButton topSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.invitefriends);
			list = SysUtil.getContactinfo(this);
			// When the issubpage extra is set, the title bar is hidden and initTitle is skipped;
			// the extra defaults to false.
			boolean issubpage=getIntent().getBooleanExtra("issubpage", false);
			titlelayout=(LinearLayout) findViewById(R.id.titlelayout);
			if(issubpage)
				titlelayout.setVisibility(View.GONE);
			else{
				titlelayout.setVisibility(View.VISIBLE);
				initTitle("返回", "邀请会友", "发送");
			}
			topSearch=(ImageButton) findViewById(R.id.btnTopSearch);
			// The handler reads madapter and listview, which are assigned further down; clicks are
			// handled after onCreate returns, by which time both are set.
			topSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String keywords=((EditText) findViewById(R.id.edTopSearch)).getText().toString();
					topSearch(keywords);
					madapter.notifyDataSetChanged();
					listview.setSelection(0);
				}
			});
			listview = (ListView) this.findViewById(R.id.listFriendsContact);
			madapter = new InviteFriendsAdapter(this, list);
			listview.setAdapter(madapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each matching name is moved to the front, so later matches end up above earlier ones. For
	 * example, [A, B, C] with B and C matching becomes [B, A, C], then [C, B, A]. An empty keyword
	 * leaves the order unchanged.
	 */
	private void topSearch(String keywords){
		
		if(!keywords.equals("")){
			for(int i=0;i<list.size();i++){
				String name=list.get(i).get("name").toString();
				if(name.indexOf(keywords)>=0){
					// Inserting at 0 shifts the original entry to i+1, which is then removed, so
					// the list size stays the same.
					list.add(0,list.get(i));
					list.remove(i+1);
					// The adapter's ticks move with their contacts.
					boolean checked=madapter.haschecked[i];
					System.arraycopy(madapter.haschecked, 0, madapter.haschecked, 1, i);
					madapter.haschecked[0]=checked;
				}
			}
		}
		
	}
	public void sendGroupMessage() {
		String numbers = "";
		boolean[] checklist = madapter.haschecked;
		for (int i = 0; i < checklist.length; i++) {
			if (checklist[i])
				numbers += list.get(i).get("number") + ",";
		}
		// A non-empty sendContent extra replaces the built-in invitation text.
		String str = getIntent().getStringExtra("sendContent");
		if (str != null && !str.equals(""))
			sendContent = str;
		else
			sendContent = "我刚安装了指点会展通,可以查询演唱会,展会,赛事,各行业展会,大家去试试吧！http://www.expoapp.example";
		Common.SendSms(this, numbers, sendContent);
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			sendGroupMessage();
			break;
		default:
			break;
		}
	}
}
