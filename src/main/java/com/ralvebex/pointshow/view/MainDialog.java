/*
 * A custom-styled dialog with a title, an optional message, optional center content and an
 * OK/Cancel button pair. All views come from the layout set in the constructor, so every setter
 * works before show. The button row is made visible and its clicks wired only when a listener is
 * registered. Either button dismisses the dialog if it is showing and then calls the matching
 * callback.
 */
package com.ralvebex.pointshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.pointshow.R;

public class MainDialog extends Dialog {
    private TextView                 tvMessage;                 // 内容

    private TextView                 tvTitle;                   // 标题

    private Button                   btnOk;                     // 确定按钮

    private Button                   btnCancel;                 // 取消按钮

    private OnMainDialogClickListener onMainDialogClickListener;

    private Context                  mContext;

    public MainDialog(Context context) {
        // The content view must be set before initMainView, because its findViewById calls search
        // that layout.
        super(context, R.style.maindialog);
        mContext = context;
        setContentView(R.layout.main_dialog);

        initMainView();
    }

    private void initMainView() {
        tvTitle = (TextView) findViewById(R.id.dialogTitle);
        tvMessage = (TextView) findViewById(R.id.dialog_message);
        btnOk = (Button) findViewById(R.id.dialogBtnOk);
        btnCancel = (Button) findViewById(R.id.dialogBtnCancel);
    }

    /**
     * 功能：设置中间显示的View
     * @param viewId 展示的View的ID
     */
    public void setCenterView(int viewId) {
        // Each call appends another view to layout_center and never replaces earlier ones.
        View view = LayoutInflater.from(mContext).inflate(viewId, null);
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_center);
        ll.addView(view);
    }

    /**
     * 功能：设置中间显示的View
     * @param view
     */
    public void setCenterView(View view) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_center);
        ll.addView(view);
    }

    /**
     * 功能：设置标题 参数：标题字符串
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 功能：设置标题 参数：标题ID
     */
    @Override
    public void setTitle(int titleId) {
        tvTitle.setText(mContext.getString(titleId));
    }

    /**
     * 功能：设置弹出框内容 参数：内容字符串
     */
    public void setMessage(String msg) {
        // The message view is made visible on every call, so the message appears once it is set.
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(msg);
    }

    /**
     * 功能：设置按钮的文字 参数1：确定按钮文字 参数2：取消/取消按钮文字
     */
    public void setButtonText(String okText, String cancelText) {
        btnOk.setText(okText);
        btnCancel.setText(cancelText);
    }

    /**
     * 功能：按钮监听设置
     */
    public void setOnMainDialogClickListener(OnMainDialogClickListener onMainDialogClickListener) {
        // One listener instance serves both buttons and tells them apart by view id.
        OnDialogBtnClick onDialogBtnClick = new OnDialogBtnClick();
        btnOk.setOnClickListener(onDialogBtnClick);
        btnCancel.setOnClickListener(onDialogBtnClick);
        findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
        this.onMainDialogClickListener = onMainDialogClickListener;
    }

    private class OnDialogBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dialogBtnOk:
                // The dialog is dismissed before the callback runs; a null listener still lets
                // both buttons close the dialog.
                if (isShowing())
                    dismiss();
                if (onMainDialogClickListener != null)
                    onMainDialogClickListener.onMainDialogOk();
                break;
            case R.id.dialogBtnCancel:
                if (isShowing())
                    dismiss();
                if (onMainDialogClickListener != null)
                    onMainDialogClickListener.onMainDialogCancel();
                break;
            default:

            }
        }

    }

    /**
     * 按钮点击的事件处理接口
     */
    public interface OnMainDialogClickListener {
        /** 点击确定执行的事件 **/
        public void onMainDialogOk();

        /** 点击取消执行的事件 **/
        public void onMainDialogCancel();
    }

}
