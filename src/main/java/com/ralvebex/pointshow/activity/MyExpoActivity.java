/*
 * Expo menu built on NavigatActivity, with six rows, a keyword search and a nearby button, each
 * opening ExpoListActivity with an int "ExpoList_ShowType". Search sends show type 0 with the
 * current city, the current industry and the typed keyword. The nearby button sends 10 with only
 * the city, and the list rows send just their show type.
 */
package com.ralvebex.pointshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralvebex.pointshow.R;

/**
 * 我的展会 页面
 * 
 */
public class MyExpoActivity extends NavigatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("返回", "展会", "周边");
        setListItem(new String[] { "推荐", "热门", "我的展会", "我参展的展会", "我参观的展会", "我关注的展会" });
        initView();
    }
    
    @Override
    protected void initView() {
        super.initView();
    }
    
    private void searchExpo(){
        Intent intent = new Intent(this, ExpoListActivity.class);
        Bundle bundle = new Bundle();
        // 0: 搜索
        bundle.putInt("ExpoList_ShowType", 0);
        bundle.putInt("CityID", curCityID);
        bundle.putInt("IndustryID", curIndustryID);
        bundle.putString("Keyword", getEditText());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onTopClick(View v) {
        switch (v.getId()) {
        case R.id.btnLeft:
            finish();
            break;
        case R.id.btnRight:
            Intent intent = new Intent(MyExpoActivity.this, ExpoListActivity.class);
            Bundle bundle = new Bundle();
            // 10: 周边展会
            bundle.putInt("ExpoList_ShowType", 10);
            bundle.putInt("CityID", curCityID);
            intent.putExtras(bundle);
            startActivity(intent);
            break;

        }
    }
    
    /**
     * Overrides the NavigatActivity search hook so that it launches the keyword search.
     */
    @Override
    protected void search() {
        searchExpo();
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Rows map to show types 4, 2, 5, 6, 7, 8 in order; if the labels passed to setListItem
        // are reordered, this mapping must change with them.
        switch (position) {
        case 0:
            gotoActivity(4);
            break;
        case 1:
            gotoActivity(2);
            break;
        case 2:
            gotoActivity(5);
            break;
        case 3:
            gotoActivity(6);
            break;
        case 4:
            gotoActivity(7);
            break;
        case 5:
            gotoActivity(8);
            break;
        }
    }
    
    /**
     * Passes only the show type, with no city, industry or keyword, unlike the search and nearby
     * launches.
     */
    private void gotoActivity(int showType){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(MyExpoActivity.this, ExpoListActivity.class);
        bundle.putInt("ExpoList_ShowType", showType);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
