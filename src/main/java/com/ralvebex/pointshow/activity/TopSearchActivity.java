/*
 * Adds a text field to the middle of the title bar. initTitle sets up the base title bar, then
 * finds the field and hides the search button. getEditText returns the typed text, or an empty
 * string when the field has no text.
 */
package com.ralvebex.pointshow.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralvebex.pointshow.R;

/**
 * 标题栏中间显示一个Edittext的Activity
 * 
 * 
 */
public class TopSearchActivity extends TopTitleActivity {

  public static final int SEARCH = R.id.btnTopSearch;

  private ImageButton btnTopSearch;

  protected EditText edTopSearch;

  protected void initTitle(String leftStr, String titleStr, String rightStr) {
    super.initTitle(leftStr, titleStr, rightStr);
    edTopSearch = (EditText) findViewById(R.id.edTopSearch);
    btnTopSearch = (ImageButton) findViewById(R.id.btnTopSearch);
    btnTopSearch.setVisibility(View.GONE);
  }

  /**
   * @return 获得edittext的输入
   */
  public String getEditText() {
    return edTopSearch.getText() != null ? edTopSearch.getText().toString() : "";
  }

  private class OnSearchClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      onTopClick(v);
    }
  }

}
