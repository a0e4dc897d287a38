/*
 * Wraps the context given at construction and shows short toasts with it; showToast must be called
 * on a thread with a looper, normally the main thread.
 */
package com.dalvebex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示工具
 */
public class ViewTools {

	private Context context = null;

	public ViewTools(Context context) {
		this.context = context;
	}

	// 短时间提示
	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
