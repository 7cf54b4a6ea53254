/*
 * Base for screens whose title bar has a left button, a title and a right button. initTitle must
 * run after setContentView with a layout holding those ids, because it looks them up and sets
 * their text. All three views pass clicks to onTopClick, which subclasses override and switch on
 * LEFT, TITLE or RIGHT.
 */
package com.ralvebex.pointshow.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;

public class TopTitleActivity extends StatActivity {

  public static final int LEFT = R.id.btnLeft;

  public static final int TITLE = R.id.tvTitle;

  public static final int RIGHT = R.id.btnRight;

  private Button btnLeft, btnRight;

  private TextView tvTitle;

  protected void initTitle(String leftStr, String titleStr, String rightStr) {
    View.OnClickListener clickListener = new OnTopClickListener();
    btnLeft = (Button) findViewById(LEFT);
    btnLeft.setText(leftStr);
    btnLeft.setOnClickListener(clickListener);
    btnRight = (Button) findViewById(RIGHT);
    btnRight.setText(rightStr);
    btnRight.setOnClickListener(clickListener);
    tvTitle = (TextView) findViewById(R.id.tvTitle);
    tvTitle.setText(titleStr);
    tvTitle.setOnClickListener(clickListener);
  }
  
  /**
   * Works only after initTitle, which sets tvTitle.
   */
  public void setTitleText(String title){
    tvTitle.setText(title);
  }
  
  /**
   * 将控件设置为不可见（仍占用空间）
   * 
   * @param rid 控件id，如：R.id.btnRight
   */
  public void setGone(int rid) {
    findViewById(rid).setVisibility(View.INVISIBLE);
  }
  
  /**
   * 将控件设置为可见
   * 
   * @param rid 控件id，如：R.id.btnRight
   */
  public void setVisible(int rid) {
    findViewById(rid).setVisibility(View.VISIBLE);
  }
  
  private class OnTopClickListener implements View.OnClickListener {
    public void onClick(View v) {
      onTopClick(v);
    }
  }

  /**
   * Override此方法实现标题栏点击功能
   * 
   * @param v button/imageView/textView
   */
  protected void onTopClick(View v) {

  }

}
