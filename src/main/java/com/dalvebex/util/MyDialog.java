/*
 * Dialog subclass whose Builder only creates it with the R.style.Dialog theme. The caller sets the
 * content view on its window and then shows it.
 */
package com.dalvebex.util;

import android.app.Dialog;
import android.content.Context;

import com.dalvebex.activity.R;

/**
 * 提示对话框,内容由调用者通过getWindow().setContentView()设置
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public MyDialog create() {
			return new MyDialog(context, R.style.Dialog);
		}
	}
}
