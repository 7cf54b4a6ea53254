/*
 * Binds chat messages, held as maps, to rows in reverse list order. It uses the liaotian_a layout
 * for messages from other users and liaotian_b for the logged-in user's own messages. A message
 * whose Attachments path ends in .amr is treated as a voice recording: its local copy is looked up
 * in the map passed to the constructor, and if absent it is downloaded on a background thread and
 * recorded in the recfile SQLite table. Other attachments are shown as images that open full size
 * in a dialog. Background threads hand their results back through Handlers created on the calling
 * thread.
 */
package com.ralvebex.pointshow.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: LiaotianAdapter
 * @Description: 聊天对话专用数据适配器
 */
public class LiaotianAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> liaotianlist;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * These view fields are reassigned on every getView call, so they point at the most recently
	 * bound row.
	 */
	private ImageView liaotianname, liaotian_content_img;
	TextView liaotiancontent;
	TextView liaotiandate;
	/**
	 * Maps a server attachment path to a local recording path; getView reads it to skip the
	 * download when a local copy is known.
	 */
	HashMap<String, String> map;
	private String toUserName;
	MediaPlayer player;
	private ImageView liaotian_luyin_icon;
	// 手机屏幕宽度
	private int screenWidth;

	public LiaotianAdapter(Context context, ArrayList<HashMap<String, Object>> mlist, String toUserName, HashMap<String, String> mmap) {
		super();
		this.liaotianlist = mlist;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.toUserName = toUserName;
		this.map = mmap;
		this.player = new MediaPlayer();
		// The context is cast to Activity to read the screen width, so the adapter must be built
		// with an Activity.
		this.screenWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return liaotianlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ListItemView listItemView = null;
		String userid_bendi = Util.getLoginUser(this.context).get("UserID").toString();
		// Rows are read from the end of the list: with 5 messages, position 0 shows index 4 and
		// position 4 shows index 0.
		String userid_list = liaotianlist.get(liaotianlist.size() - position - 1).get("UserID").toString();
		String Attachments = liaotianlist.get(liaotianlist.size() - position - 1).get("Attachments").toString();
		// The row's UserID is compared with the logged-in user's to choose between the two
		// layouts.
		if (!userid_bendi.equals(userid_list)) {
			view =inflater.inflate(R.layout.liaotian_a, null);
			//获取喇叭的图标
			this.liaotian_luyin_icon = (ImageView)view.findViewById(R.id.liaotian_luyin_icon);
		} else {
			view = inflater.inflate(R.layout.liaotian_b, null);
			//获取喇叭的图标
			this.liaotian_luyin_icon = (ImageView)view.findViewById(R.id.liaotian_luyin_icon);
		}
		liaotianname = (ImageView) view.findViewById(R.id.liaotian_name);
		//消息中的图片视图
		liaotian_content_img = (ImageView) view.findViewById(R.id.liaotian_content_img);
		liaotian_content_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPicture(v);
			}
		});

		liaotiancontent = (TextView) view.findViewById(R.id.liaotian_content);
		liaotiandate = (TextView) view.findViewById(R.id.liaotian_date);
		view.setTag(listItemView);

		liaotianname.setVisibility(View.VISIBLE);
		// An empty Logo falls back to the default person drawable instead of starting a download.
		if (!SysUtil.ObjToStr(liaotianlist.get(liaotianlist.size() - position - 1).get("Logo")).trim().equals("")) {
			SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(liaotianlist.get(liaotianlist.size() - position - 1).get("Logo")),
					liaotianname, R.drawable.logo_default_person, false);
		} else {
			liaotianname.setImageResource(R.drawable.logo_default_person);
		}

		//对消息中的内容进行加工
		//录音播放
		if(Attachments.trim()!=null && !Attachments.trim().equals("")){
			//如果是amr文件的话
			if (isAmrFile(Attachments)) {
				liaotian_luyin_icon.setVisibility(View.VISIBLE);
				String localrecfile = map.get(Attachments);
				// The content view's tag holds the local recording path, or an empty string while
				// the file is still downloading; with a local file, the width is scaled from the
				// file size by getContentWidth.
				if (localrecfile != null && !localrecfile.equals("")) {
					liaotiancontent.setTag(localrecfile);
					liaotiancontent.setWidth(getContentWidth(localrecfile));
				} else {
					liaotiancontent.setTag("");
					// On success, loadRecFile replaces the empty tag with the downloaded path.
					loadRecFile(Attachments, userid_list, liaotiancontent);
				}
			} else {
				liaotian_luyin_icon.setVisibility(View.GONE);
				liaotian_content_img.setVisibility(View.VISIBLE);
				if (SystemSetup.ShowPicture) {
					// The image view's tag keeps the attachment path so that popupPicture can load
					// the full image from it.
					liaotian_content_img.setTag(liaotianlist.get(liaotianlist.size() - position - 1).get("Attachments"));
					if (!SysUtil.ObjToStr(liaotianlist.get(liaotianlist.size() - position - 1).get("Attachments")).trim().equals("")) {
						
						SysUtil.LoadImageFromNetworkWithThread(context, SysUtil.ObjToStr(liaotianlist.get(liaotianlist.size() - position - 1).get("Attachments")),
								liaotian_content_img, R.drawable.logo_default, false);
					} else {
						liaotian_content_img.setImageResource(R.drawable.logo_default);
					}
					
					liaotiancontent.setTag("");
				} else {
					liaotian_content_img.setVisibility(View.GONE);
				}
			}
		}
		// Text and date are set for every row, including voice and image messages.
		liaotiancontent.setText(liaotianlist.get(liaotianlist.size() - position - 1).get("Content").toString());
		liaotiandate.setText(liaotianlist.get(liaotianlist.size() - position - 1).get("CreateDate").toString());
		
		return view;
	}

	private void LoadAttachments(final String attachmentsPath) {
		// Created on the calling thread, so handleMessage runs there. A what of 1 with a loaded
		// drawable shows that drawable; anything else shows the fallback message logo. The
		// drawable passes through the shared drawAttachments field, which is cleared after use.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what > 0 && drawAttachments != null) {
					liaotian_content_img.setImageDrawable(drawAttachments);
					drawAttachments = null;
				} else {
					liaotian_content_img.setImageResource(R.drawable.xiaoxi_default_logo);
				}
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SysUtil.Log("picture paht", WebService.DomainUrl + attachmentsPath + " ");
					// Fetches from the full URL formed by WebService.DomainUrl plus the given
					// path.
					drawAttachments = Drawable.createFromStream(new URL(WebService.DomainUrl + attachmentsPath)
							.openStream(), "");
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					try {
						SysUtil.Log("0000000000", e.getMessage() + " ");
						handler.sendEmptyMessage(0);
					} catch (Exception ex) {
					}
				}
			}
		};
		thread.start();
	}

	Drawable drawAttachments;
	public final class ListItemView {
		public ImageView liaotianname, liaotian_content_img;
		public TextView liaotiancontent;
		public TextView liaotiandate;
	}

	private void popupPicture(View image) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_picture, null);
		ImageView img = (ImageView) layout.findViewById(R.id.imgAttachments);
		// The tapped view's tag, set in getView to the attachment path, is the image source;
		// show() runs before setContentView so the dialog's own content does not replace the
		// layout.
		SysUtil.LoadImageFromNetworkWithThread(context, image.getTag().toString(), img, R.drawable.logo_default, false);

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 判断文件名是否是AMR文件.
	 * 
	 * @param filename
	 *            文件名
	 * @return 是否属于AMR文件
	 */
	public static boolean isAmrFile(String filename) {
		boolean result = false;
		// 判断是不是音频文件
		if (filename != null && (filename.length() > 0)) {
			// filename.dat
			int dotPos = filename.lastIndexOf('.');
			// The dot must exist and must not be the last character. The match is exact and
			// case-sensitive, so voice.amr gives true while voice.AMR, voice. and voice give
			// false.
			if (dotPos > -1 && (dotPos < (filename.length() - 1))) {
				String fileExt = filename.substring(dotPos + 1);
				if (fileExt.equals("amr")) {
					result = true;
				}
			}
		}
		return result;
	}

	/** 播放录音 */
	private void playAudio(String url) {
		try {
			// Any previous player is stopped if playing, then released and replaced by a new one.
			// prepare runs synchronously before start, and errors are only printed.
			if (player == null) {
				player = new MediaPlayer();
			} else {
				if (player.isPlaying()) {
					player.stop();
					player.release();
					player = null;
				} else {
					player.release();
					player = null;
				}
				player = new MediaPlayer();
			}
			player.setDataSource(url);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 帧动画 */
	private void playAnimation(View v) {
		try {
			// Starts the view's background as a frame animation; a background of another type
			// throws, and the error is only logged.
			AnimationDrawable manimation = (AnimationDrawable) v.getBackground();
			manimation.start();
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}

	}

	private void loadRecFile(final String url, final String sender, final View v) {
		// Runs on the thread that called loadRecFile. On success it saves the local path, server
		// path and sender as a row in the recfile table and sets the local path as the given
		// view's tag.
		final Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					String bendilujing = (String) msg.obj;
					ContentValues values = new ContentValues();
					values.put("bendilujing", bendilujing);
					values.put("fuwuqilujing", url);
					values.put("sender", sender);
					SysUtil.saveValues2Sqlite(context, values, "recfile");
					v.setTag(bendilujing);
					Log.e("download", "sucessful");
				} else {
					Log.e("download", "failed");
				}
			}
		};
		// 开启线程下载
		new Thread() {
			@Override
			public void run() {
				String bendilujing = SysUtil.loadRecFileFromNetwork(url);
				// The network helper signals failure with an empty string, which becomes a message
				// with what 0.
				if (!bendilujing.equals("")) {
					mhandler.sendMessage(mhandler.obtainMessage(1, bendilujing));
				} else {
					mhandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 根据录音文件长度计算内容宽度，最多为屏幕宽度的3/4
	 * 
	 * @param url
	 * @return
	 */
	private int getContentWidth(String url) {
		File file = new File(url);
		long len = file.length();
		// One pixel per 100 bytes, capped at three quarters of the screen width. On a 720-pixel
		// screen the cap is 540, so a 30000-byte file gives 300 and an 80000-byte file gives 540.
		// A missing file has length 0 and gives width 0.
		int s = (int) len / 100;
		if (!(s < this.screenWidth * 0.75)) {
			s = (int) (this.screenWidth * 0.75);
		}
		return s;
	}

}
