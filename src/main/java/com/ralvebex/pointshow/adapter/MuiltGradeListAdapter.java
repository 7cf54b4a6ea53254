/*
 * Feeds a two-level expandable list in which each group is an exhibition from parentList, shown by
 * "ExpoName", and its children are the companies in the matching childList entry, shown by
 * "CompanyName". Both row kinds only set text on an inflated or recycled layout. selectChild
 * records a chosen company: it writes the name onto the supplied button, stores ExpoID and
 * CompanyID in shared preferences and closes the CaptureActivity dialog when that activity is the
 * context.
 */
package com.ralvebex.pointshow.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.qrcode.CaptureActivity;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MuiltGradeListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater layoutInflater;

	/**
	 * Prefixed to each company name, so children are indented under their exhibition.
	 */
	private static final String space = "    ";// 空格常量,让child获得适当的缩进效果
	
	private ArrayList<HashMap<String, Object>> parentList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Indexed by group position, parallel to parentList: childList.get(g) holds the companies of
	 * parentList.get(g).
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> childList = new ArrayList<ArrayList<HashMap<String, Object>>>();
	private Button btn_choosecompany;

	public MuiltGradeListAdapter(Context context,ArrayList<HashMap<String, Object>> parentItem,ArrayList<ArrayList<HashMap<String, Object>>> childItem,Button btn_choosecompany) {
		this.mContext = context;
		this.parentList = parentItem;
		this.childList = childItem;
		this.layoutInflater = LayoutInflater.from(context);
		this.btn_choosecompany = btn_choosecompany;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		String child = null;
		try {
			// A map without "CompanyName" gives null instead of throwing; an out-of-range index
			// still throws.
			child = childList.get(groupPosition).get(childPosition).get("CompanyName").toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, both here and in getGroupId.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.muilt_grade_list_child, null);
		} else {
			view = convertView;
		}

		TextView tv_company = (TextView)view.findViewById(R.id.tv_company);
		
		// Unlike getChild, there is no guard here, so a missing "CompanyName" throws while the row
		// is drawn.
		tv_company.setText(space+childList.get(groupPosition).get(childPosition).get("CompanyName").toString());

		return view;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int children = 0;
		try {
			// A null company list for the group gives 0 children.
			children = childList.get(groupPosition).size();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return children;
	}

	@Override
	public Object getGroup(int groupPosition) {
		String group = null;
		try {
			group = parentList.get(groupPosition).get("ExpoName").toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return group;
	}

	@Override
	public int getGroupCount() {
		// A null parentList reports no groups, so the list never calls the other methods, which
		// assume it is non-null.
		if(parentList!=null)
			return parentList.size();
		else 
			return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.muilt_grade_list_parent, null);
		} else {
			view = convertView;
		}
		
		TextView title = (TextView) view.findViewById(R.id.tv_expo);

		title.setText(parentList.get(groupPosition).get("ExpoName").toString());
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * The list asks this for each child it lays out, so it only answers.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The selection handler for a tapped child: shows the company on the button, stores ExpoID
	 * and CompanyID in preferences and closes the CaptureActivity dialog.
	 */
	public boolean selectChild(int groupPosition, int childPosition) {
		btn_choosecompany.setText(SysUtil.ObjToStr(childList.get(groupPosition).get(childPosition).get("CompanyName")));
		SharedPreferences.Editor editor = Util.getsPrefernces(mContext).edit();
		// The ExpoID comes from the group map and the CompanyID from the child map, both through
		// ObjToInt; commit() writes synchronously before the dialog closes.
		editor.putInt("ExpoID", SysUtil.ObjToInt(parentList.get(groupPosition).get("ExpoID")));
		editor.putInt("CompanyID", SysUtil.ObjToInt(childList.get(groupPosition).get(childPosition).get("CompanyID")));		
		editor.commit();
		// The dialog closes only when the context is a CaptureActivity; any other context keeps
		// the button text and the stored preferences.
		if (mContext instanceof CaptureActivity)
			((CaptureActivity)mContext).cancelDialog();
		return true;
	}
}
