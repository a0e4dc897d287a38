/*
 * Downloads a new version from a given URL and hands it to the system installer.
 * showDownloadDialog opens a dialog with a progress bar and a cancel button and starts a worker
 * thread. The worker streams the file into the app's files directory in 1024-byte chunks, stores
 * the percent done in a shared field and signals DOWNLOAD after each chunk. When the stream ends
 * without a cancel, it signals DOWNLOAD_FINISH. The main-thread handler moves the bar on DOWNLOAD,
 * and on DOWNLOAD_FINISH it closes the dialog and starts installation.
 */
package com.dalvebex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvebex.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本并安装
 */
public class UpdateManager {

	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束

	private Context mContext;
	private String mUrl;// 新版本下载地址
	private File apkFile;// 保存的文件
	private int progress;// 下载进度
	/**
	 * Set by the cancel button on the main thread and polled by the download loop between chunks.
	 */
	private boolean cancelUpdate = false;// 是否取消下载
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds the manager,
	 * so the manager must be built on the main thread for the progress bar and dialog calls to be
	 * legal.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context, String url) {
		this.mContext = context;
		this.mUrl = url;
	}

	// 显示下载对话框并开始下载
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	// 下载线程
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The file name is the URL's last path segment in the app's private files
				// directory, so a URL ending in app.apk is saved as files/app.apk.
				apkFile = new File(mContext.getFilesDir(), Uri.parse(mUrl).getLastPathSegment());
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				// The cancel flag is checked before each read, so a cancel stops the loop after at
				// most one more chunk.
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// Percent done: 512000 of 1024000 bytes gives 50. An unknown length, reported
					// as -1, keeps the bar at 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				conn.disconnect();
				// A cancelled download leaves its partial file in place and never reaches
				// installation.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 安装下载的文件
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Starting an activity from a context that may not be an activity needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
