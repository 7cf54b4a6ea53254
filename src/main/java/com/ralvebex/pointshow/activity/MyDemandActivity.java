/*
 * Menu screen for demand lists built on NavigatActivity, with the search box and the centre layout
 * hidden. Rows 0 and 1 open DemandListActivity with int "Type" 0 and 1, row 2 opens
 * CompanyContactsActivity with Type 1, and the top-right button opens SelectActivity.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.R;

/**
 * 我的需求单
 * 
 */
public class MyDemandActivity extends NavigatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListItem(new String[] { "我的需求单", "客户的需求单", "需求单联系人" });
        initTitle("返回", "需求单", "拍摄");
        initView();
        edTopSearch.setVisibility(View.GONE);
        findViewById(R.id.layout_center).setVisibility(View.GONE);
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent();
        // Positions follow the row order given to setListItem; both demand-list rows open the same
        // screen and differ only in the int "Type" extra.
        switch (position) {
        case 0:
            intent.setClass(MyDemandActivity.this, DemandListActivity.class);
            intent.putExtra("Type", 0);
            startActivity(intent);
            break;
        case 1:
            intent.setClass(MyDemandActivity.this, DemandListActivity.class);
            intent.putExtra("Type", 1);
            startActivity(intent);
            break;
        case 2:
            intent.setClass(MyDemandActivity.this, CompanyContactsActivity.class);
            intent.putExtra("Type", 1);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onTopClick(View v) {
        switch (v.getId()) {
        case R.id.btnLeft:
            finish();
            break;
        case R.id.btnRight:
            Intent intent = new Intent();
            intent.setClass(MyDemandActivity.this, SelectActivity.class);
            startActivity(intent);
            break;
        }
    }

}
