/*
 * Renders exhibition schedule rows from a caller-owned list of string-keyed maps and lets the user
 * set or cancel a reminder on each row. A row's button builds a request map and passes it to
 * EditTiXingDialog. That dialog edits the content and alert time, then calls WebService on a
 * background thread. A Handler created in the OK callback writes IsAlerted and AlertID back into
 * the row and refreshes the list. DelUserAlert follows the same thread-and-Handler path, deleting
 * by the stored AlertID and clearing IsAlerted.
 */
package com.ralvebex.pointshow.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.ZhanHuiRiChengActivity;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;
import com.ralvebex.pointshow.view.MainDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ZhanHuiRiChengAdapter extends BaseAdapter {
	private Context context;

	private ListItemView selectItem = null;

	/**
	 * The caller's list reference is kept, not copied, and rows are changed in place after a
	 * reminder call, so the caller sees the same IsAlerted and AlertID values.
	 */
	private ArrayList<HashMap<String, Object>> listItems = null; // 数据集合

	private LayoutInflater listContainer; // 视图容器

	private boolean[] hasChecked;// 辅助boolean型数组，为CheckBox的选中状态加标志位

	public ZhanHuiRiChengAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItems) {
		this.context = context;

		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		// Sized once from the row count at construction, so only indices of rows present then are
		// valid for checkedChange and hasChecked.
		hasChecked = new boolean[getCount()]; // hasChecked数组的大小即为ListView的item的数量
	}

	/**
	 * ListView Item设置
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView tvSubject;
		public TextView tvTime;
		public TextView tvAddress;
		public TextView tvJiaBin;
		public TextView tvRenYuan;
		public Button btnSetup;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private void checkedChange(int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	private void showDetailInfo(int clickID) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		// Reads the "info" and "detail" keys; "detail" must be present, since toString is called
		// on it.
		dlg.setTitle("详情：" + listItems.get(clickID).get("info"));
		dlg.setMessage(listItems.get(clickID).get("detail").toString());
		dlg.setPositiveButton("确定", null);
		dlg.show();
	}

	/**
	 * 得到每一行的view对象来展示数据
	 * 
	 * @param position
	 *            毎一个行的ID
	 * @param convertView
	 *            行对象
	 * @param parent
	 *            LsitView
	 * @return View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// View-holder reuse: a new row inflates the layout once and stores its widgets in the tag,
		// while a recycled row gets them back from the tag. Every widget is therefore reset below
		// on each call.
		final ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();

			// 获取list_item布局文件的视图
			convertView = this.listContainer.inflate(
					R.layout.zhanhui_richeng_list_item, null);
			// 获取控件对象
			listItemView.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			listItemView.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			listItemView.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			listItemView.tvJiaBin = (TextView) convertView
					.findViewById(R.id.tvJiaBin);
			listItemView.tvRenYuan = (TextView) convertView
					.findViewById(R.id.tvRenYuan);
			listItemView.btnSetup = (Button) convertView
					.findViewById(R.id.btnSetup);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.tvSubject.setText(SysUtil.ObjToStr(listItems.get(position)
				.get("ActiveName")));
		listItemView
				.tvTime
				.setText(SysUtil.GetDateTime(SysUtil.ObjToStr(listItems.get(
						position).get("BeginDate")))
						+ " 至 "
						+ SysUtil.GetDateTime(SysUtil.ObjToStr(listItems.get(
								position).get("EndDate"))));
		listItemView.tvAddress.setText(SysUtil.ObjToStr(listItems.get(position)
				.get("Address")));
		listItemView
				.tvJiaBin
				.setText(SysUtil.ObjToStr(listItems.get(position).get(
						"ActivePartners")));
		listItemView
				.tvRenYuan
				.setText(SysUtil.ObjToStr(listItems.get(position).get(
						"ActiveAuthor")));

		// 已设置提醒时按钮显示为取消
		if (SysUtil.ObjToInt(listItems.get(position).get("IsAlerted")) == 1) {
			listItemView.btnSetup.setText(" 取  消 ");
		} else {
			listItemView.btnSetup.setText(" 设  置 ");
		}
		// The row position is stored on the button and read back through v.getTag() when the
		// reminder request is built.
		listItemView.btnSetup.setTag(position);
		// A fresh listener is attached on every bind, so a recycled button acts on its current
		// position rather than the one it was first bound to.
		listItemView.btnSetup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// IsAlerted is read again at click time, so a row changed by an earlier reminder
				// call chooses the right action.
				if (SysUtil.ObjToInt(listItems.get(position).get("IsAlerted")) == 1) {
					DelUserAlert(position, listItems);
				} else {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("UserID", SysUtil.ObjToInt(Util.getLoginUser(
							context).get("UserID")));
					data.put("FocusType", 5);
					data.put("FocusID",
							listItems.get((Integer) v.getTag()).get("ID"));
					// BeginDate is passed as the starting AlertDate; EditTiXingDialog moves it one
					// day earlier for the default.
					data.put("AlertDate",
							SysUtil.ObjToStr(listItems.get(position).get(
									"BeginDate")));

					// The message body is CRLF-separated lines: the expo name, then subject, time
					// range, place and guests from this row.
					String content = ZhanHuiRiChengActivity.ExpoName + "\r\n";
					content += "主题："
							+ SysUtil.ObjToStr(listItems.get(
									(Integer) v.getTag()).get("ActiveName"))
							+ "\r\n";
					content += "时间："
							+ SysUtil.GetDateTime(SysUtil.ObjToStr(listItems
									.get(position).get("BeginDate")))
							+ " 至 "
							+ SysUtil.GetDateTime(SysUtil.ObjToStr(listItems
									.get(position).get("EndDate"))) + "\r\n";
					content += "地点："
							+ SysUtil.ObjToStr(listItems.get(
									(Integer) v.getTag()).get("Address"))
							+ "\r\n";
					content += "嘉宾："
							+ SysUtil.ObjToStr(listItems.get(
									(Integer) v.getTag()).get("ActivePartners"))
							+ "\r\n";
					data.put("Content", content);
					data.put("AlertType", 1);
					data.put("Status", 1);

					// isNew is true, so OK adds a reminder, and pos lets the result be written
					// back to this row.
					EditTiXingDialog(context, data, true, (Integer) v.getTag());
				}
			}
		});

		return convertView;
	}

	/***
	 * 编辑提醒
	 * 
	 * @param context
	 * @param data
	 * @param isNew
	 * @param pos
	 */
	private void EditTiXingDialog(final Context context,
			final HashMap<String, Object> data, final Boolean isNew,
			final Integer pos) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.edit_xiaoxitixing, null);
		MainDialog mainDialog = new MainDialog(context);
		mainDialog.setTitle("提醒设置");

		final EditText edContent = (EditText) view.findViewById(R.id.edContent);
		final Button btnDate = (Button) view.findViewById(R.id.btnDate);
		final Button btnTime = (Button) view.findViewById(R.id.btnTime);
		// Shared by both pickers and the OK handler; it stays at the current time when AlertDate
		// is empty or fails to parse.
		final Calendar cal1 = Calendar.getInstance();

		edContent.setText(SysUtil.ObjToStr(data.get("Content")));
		if (!SysUtil.ObjToStr(data.get("AlertDate")).trim().equals("")) {
			// The appended ":00" fills the seconds field that the parse pattern requires.
			String dateStr = SysUtil.GetDateTime(SysUtil.ObjToStr(data
					.get("AlertDate"))) + ":00";
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			try {
				// Calendar.add rolls across month boundaries: day 1 of a month at 09:30 becomes
				// the last day of the previous month at 09:30.
				cal1.setTime(sdf.parse(dateStr));
				// 默认提前一天提醒
				cal1.add(Calendar.DATE, -1);
			} catch (ParseException e) {
			}
		}

		// MONTH is zero-based, hence the +1. Fields are not zero-padded, so 09:05 is shown as 9:5.
		btnDate.setText(cal1.get(Calendar.YEAR) + "-"
				+ (cal1.get(Calendar.MONTH) + 1) + "-"
				+ cal1.get(Calendar.DAY_OF_MONTH));
		btnTime.setText(cal1.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal1.get(Calendar.MINUTE));

		btnDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens on cal1's values; onDateSet updates both the label and cal1, because OK
				// reads the date only from cal1.
				Dialog dl = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int day) {
								btnDate.setText(year + "-" + (month + 1) + "-"
										+ day);
								cal1.set(Calendar.YEAR, year);
								cal1.set(Calendar.MONTH, month);
								cal1.set(Calendar.DAY_OF_MONTH, day);
							}

						}, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
						cal1.get(Calendar.DAY_OF_MONTH));
				dl.show();
			}
		});

		btnTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The final true selects a 24-hour picker; the chosen hour and minute go into cal1
				// for the OK handler.
				Dialog dl = new TimePickerDialog(context,
						0,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker arg0,
									int hourOfDay, int minute) {
								btnTime.setText(hourOfDay + ":" + minute);
								cal1.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal1.set(Calendar.MINUTE, minute);
							}

						}, cal1.get(Calendar.HOUR_OF_DAY), cal1
								.get(Calendar.MINUTE), true);
				dl.show();
			}
		});

		mainDialog.setCenterView(view);
		mainDialog
				.setOnMainDialogClickListener(new MainDialog.OnMainDialogClickListener() {

					@Override
					public void onMainDialogOk() {
						final Dialog dlg = SysUtil.progressDialog(context, "",
								"请稍候...");
						dlg.show();

						// Bound to the thread running the OK callback, so dismissing the dialog,
						// changing the row and refreshing run there rather than on the worker
						// thread.
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								dlg.dismiss();
								if (msg.what > 0) {
									// Marking the row and refreshing flips its button label to
									// cancel; the new reminder's ID is what a cancel deletes.
									listItems.get(pos).put("IsAlerted", 1);
									listItems.get(pos).put("AlertID", msg.obj);
									notifyDataSetChanged();
									Toast.makeText(context, "提醒设置成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "提醒设置失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						};
						Thread thread = new Thread() {
							public void run() {
								// The request map is updated on the worker thread just before
								// sending. AlertDate is rebuilt from cal1 with fixed zero seconds
								// and no padding, e.g. month 3, day 5, 9:07 gives "-3-5 9:7:00"
								// after the year.
								data.put("Content", edContent.getText()
										.toString());
								data.put("AlertDate", cal1
										.get(Calendar.YEAR)
										+ "-"
										+ (cal1.get(Calendar.MONTH) + 1)
										+ "-"
										+ cal1.get(Calendar.DAY_OF_MONTH)
										+ " "
										+ cal1.get(Calendar.HOUR_OF_DAY)
										+ ":"
										+ cal1.get(Calendar.MINUTE)
										+ ":00");

								ArrayList<HashMap<String, Object>> ret = null;

								if (isNew) {
									ret = WebService.AddUserAlert(context,
											data);
								} else {
									ret = WebService.UpdateUserAlert(context,
											data);
								}

								// Success means at least one returned row; its "ID" travels as
								// msg.obj with what 1, and an empty result sends what 0.
								if (ret.size() >= 1)
									handler.sendMessage(handler.obtainMessage(1, ret.get(0).get("ID")));
								else
									handler.sendEmptyMessage(0);
							}
						};
						thread.start();
					}

					@Override
					public void onMainDialogCancel() {
					}
				});

		mainDialog.show();
	}

	/***
	 * 取消提醒
	 * 
	 * @param pos
	 * @param list
	 */
	private void DelUserAlert(final Integer pos,
			final ArrayList<HashMap<String, Object>> list) {
		// Uses the same progress-dialog and Handler pattern as the OK path in EditTiXingDialog.
		final Dialog dlg = SysUtil.progressDialog(context, "", "请稍候...");
		dlg.show();

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dlg.dismiss();
				if (msg.what > 0) {
					// Only IsAlerted is cleared; AlertID stays on the row until a new reminder
					// overwrites it.
					list.get(pos).put("IsAlerted", 0);
					notifyDataSetChanged();
					Toast.makeText(context, "已取消提醒", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					// Deletes by the AlertID stored on the row. A missing AlertID goes through
					// SysUtil.ObjToInt like any other value.
					ArrayList<HashMap<String, Object>> ret = WebService
							.DelUserAlert(context, SysUtil.ObjToInt(list
									.get(pos).get("AlertID")));

					// what is 1 for a non-empty result, 0 for an empty one, and -1 when the call
					// throws; the Handler treats 0 and -1 alike as failure.
					if (ret.size() > 0)
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(0);
				} catch (Exception ex) {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
	}
}
