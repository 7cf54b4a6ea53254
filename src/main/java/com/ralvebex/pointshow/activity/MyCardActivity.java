/*
 * Shows the user's personal card (Type "3") or company card (Type "2") as a header image above
 * text rows. MyCardAsyncTask shows a progress dialog, fetches entries with WebService.GetMyCard,
 * downloads the image and parses the QRCode of the first matching entry. Then, on the main thread,
 * it stores the map in cardMap and builds rows through getData, addItem and addAddrItem. The edit
 * button copies cardMap into extras for EditMyCardActivity. With no card, the personal variant
 * opens the editor instead and the company variant closes with a message.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人 名片
 * 
 */
public class MyCardActivity extends TopTitleActivity {

    /**
     * Holds the parsed card fields plus "img"; it is set only when the task finds a card, and it
     * is copied into the edit screen's extras.
     */
    private HashMap<String, Object> cardMap;
    private ArrayList<HashMap<String, String>> map_list;
    private CornerListView mListView;
    private ImageView imgCard;
    private String Type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycard);
        // "3" selects the personal card and "2" the company card; with any other value the task
        // returns null and the screen stays empty with no message.
        Type = getIntent().getStringExtra("Type");
        IniView();

        MyCardAsyncTask myCardAsyncTask = new MyCardAsyncTask(this);
        myCardAsyncTask.execute();
    }

    private void IniView() {
        initTitle("返回", getIntent().getStringExtra("Title"),
                "编辑");
        // The company card hides the edit button, so only the personal card can be edited from
        // here.
        if( "2".equals(Type) ){
        	setGone(R.id.btnRight);
        }
        mListView = (CornerListView) findViewById(R.id.list1);
        int temp = R.drawable.layout_list_corner_null;
        mListView.setSelectorDrawable(temp, temp, temp, temp);

        // The header is added here, before setCardText later sets the adapter, an order that
        // ListView on older Android versions requires.
        View view = LayoutInflater.from(this).inflate(R.layout.mycard_img, null);
        imgCard = (ImageView) view.findViewById(R.id.img_mycard);
        mListView.addHeaderView(view);

    }
    
    private void setCardText(HashMap<String, Object> result) {
        getData(result);
        SimpleAdapter listItemAdapter1 = new SimpleAdapter(this, map_list, R.layout.mycard_list_item,
                new String[] { "item" }, new int[] { R.id.item_title });
        mListView.setAdapter(listItemAdapter1);
    }
    
    /**
     * 获取列表数据
     * @param result
     */
    private void getData(HashMap<String, Object> result){
    	// A new list on every call, so a reload replaces the rows instead of adding to them.
    	map_list = new ArrayList<HashMap<String, String>>();
    	
    	// 个人名片
        if ("3".equals(Type)) {
            addItem("ContactName", "姓名: ", result, map_list);
            addItem("MobileNo", "手机: ", result, map_list);
            addItem("OfficeNo", "办公: ", result, map_list);
            addItem("Email", "邮箱: ", result, map_list);
            addItem("Fax", "传真: ", result, map_list);
            addItem("CompanyName", "公司: ", result, map_list);
            
            addAddrItem(result, map_list);
        }else if ("2".equals(Type)) {
            addItem("CompanyName", "公司: ", result, map_list);
            addItem("ExpoName", "展会: ", result, map_list);
            addItem("CompanyMobileNo", "手机: ", result, map_list);
            addItem("CompanyOfficeNo", "办公: ", result, map_list);
            addItem("CompanyEmail", "邮箱: ", result, map_list);
            addItem("CompanyFax", "传真: ", result, map_list);
            addItem("CompanyLabel", "描述: ", result, map_list);
            addItem("CompanyAddr", "地址: ", result, map_list);
        }
    }
    
    
    /**
     * Null or empty-string fields are skipped, so rows appear only for filled fields; for example,
     * an empty Fax gives no 传真 row.
     */
    private void addItem(String key, String title, HashMap<String, Object> result,
    		ArrayList<HashMap<String, String>> list) {
        Object obj = result.get(key);
        if (obj == null || "".equals(obj))
            return;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("item", title + SysUtil.ObjToStr(obj));
        list.add(map);
    }
    
    /**
     * Unlike addItem, only null is skipped, so an empty Addr still gives a bare "地址: " row.
     */
    private void addAddrItem(HashMap<String, Object> result, ArrayList<HashMap<String, String>> list) {
        Object obj = result.get("Addr");
        if (obj == null)
            return;

        String str = SysUtil.ObjToStr(obj);              
        
        // 个人--地址显示两个地址
        if(str.contains("|")){
        	try {
        		String addr1 = str.substring(0, str.indexOf("|"));       	
        		String addr2 = str.substring(str.indexOf("|") + 1);    		

        		HashMap<String, String> map1 = new HashMap<String, String>();
        		map1.put("item", "地址1: " + addr1);
        		list.add(map1);
        	
        		HashMap<String, String> map2 = new HashMap<String, String>();
        		map2.put("item", "地址2: " + addr2);
        		list.add(map2);
        		
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
        }else{// 单个地址
        	HashMap<String, String> map2= new HashMap<String, String>();
    		map2.put("item", "地址: " + SysUtil.ObjToStr(obj));
    		list.add(map2);
        }
        
        
    }

    @Override
    protected void onTopClick(View v) {
        switch (v.getId()) {
        case R.id.btnLeft:
            finish();
            break;
        case R.id.btnRight:
            Bundle bundle = new Bundle();
            // Every entry, including the "img" Drawable, is passed through SysUtil.ObjToStr before
            // it goes into the extras.
            for (Map.Entry<String, Object> entry : cardMap.entrySet()) {
                bundle.putString(entry.getKey(), SysUtil.ObjToStr(entry.getValue()));
            }
            Intent intent = new Intent(MyCardActivity.this, EditMyCardActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    private class MyCardAsyncTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

        private Dialog dialog;

        private Context context;
        private ArrayList<HashMap<String, Object>> list;

        public MyCardAsyncTask(Context context) {
            this.context = context;
            this.dialog = SysUtil.progressDialog(context, null, null);
            // Back on the progress dialog closes the activity and cancels the task; returning true
            // consumes the key.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        MyCardAsyncTask.this.cancel(true);
                        flag = true;
                    }
                    return flag;
                }
            });
            this.list = new ArrayList<HashMap<String, Object>>();
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        /**
         * Scans the entries in order and returns the first whose own "Type" equals the requested
         * one and whose QRCode parses to a non-null map; a matching entry that fails to parse is
         * passed over.
         */
        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {

            list = WebService.GetMyCard(context, Type);
            if (list != null) {
                int size = list.size();
                for(int i=0;i<size;i++){
                	if( "3".equals(Type) ){
                		// 获取个人名片类型
                		if( "3".equals(SysUtil.ObjToStr(list.get(i).get("Type"))) ){
                			Drawable img = SysUtil.loadImageFromNetwork(context,
                                    SysUtil.ObjToStr(list.get(i).get("URL")));

                            HashMap<String, Object> result = SysUtil.getMyCardQR(SysUtil.ObjToStr(list.get(i).get("QRCode")),
                                    Type);
                            if (result != null) {
                                // The image rides in the result map under "img" so that
                                // onPostExecute, on the main thread, can set it on imgCard.
                                result.put("img", img);
                                return result;
                            }  
                		}
                	}else if( "2".equals(Type) ){
                		// 公司名片
                		if( "2".equals(SysUtil.ObjToStr(list.get(i).get("Type"))) ){
                			Drawable img = SysUtil.loadImageFromNetwork(context,
                                    SysUtil.ObjToStr(list.get(i).get("URL")));

                            HashMap<String, Object> result = SysUtil.getMyCardQR(SysUtil.ObjToStr(list.get(i).get("QRCode")),
                                    Type);
                            if (result != null) {
                                result.put("img", img);
                                return result;
                            }  
                		}
                	}
                }
            }

            return null;
        }

        /**
         * A non-null result fills the rows and the image; null sends the personal variant to the
         * editor and closes the company variant with a toast.
         */
        protected void onPostExecute(HashMap<String, Object> result) {
            if (result != null) {
                cardMap = result;
                setCardText(result);

                Drawable img = (Drawable) result.get("img");
                imgCard.setImageDrawable(img);
            } else {
            	if( "3".equals(Type) ){
            		Toast.makeText(MyCardActivity.this, "没有您的名片信息,请手动生成", Toast.LENGTH_SHORT).show();
            		Intent intent = new Intent(MyCardActivity.this, EditMyCardActivity.class);
                    startActivity(intent);
                    finish();
            	}else if( "2".equals(Type) ){
                    Toast.makeText(MyCardActivity.this, "没有公司名片信息", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            // The dialog is dismissed and the card layout shown on every path, including those
            // that have just called finish.
            if (dialog != null) {
                dialog.dismiss();
            }
            findViewById(R.id.layout_mycard).setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

}
