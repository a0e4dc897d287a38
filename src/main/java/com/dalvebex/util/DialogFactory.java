/*
 * Builds a loading dialog from the traffic_dialog layout and the dialog style. Its width is set
 * from 60% of the screen width. It starts the loading animation on the layout's image and fills
 * the label with the caller's text or a default.
 */
package com.dalvebex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvebex.activity.R;

/**
 * 对话框的样式
 *
 */
public class DialogFactory {

	/**
	 * cancelable decides whether the back key can dismiss the dialog. The dialog is returned
	 * unshown, so the caller must call show().
	 */
	public static Dialog creatRequestDialog(Context context,String str,boolean cancelable){
		Dialog dialog=new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.traffic_dialog); 
		dialog.setCancelable(cancelable);  
		Window window=dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: on a 1080-pixel-wide screen, 0.6 * 1080 is 648.0, so the width becomes 648.
		lp.width = (int) (0.6 * Utils.getScreenWidth(context));
		
		ImageView loadingImage = (ImageView)dialog.findViewById(R.id.imgLoad);   
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
        loadingImage.startAnimation(loadingAnimation);
		
        TextView titleTxtv=(TextView) dialog.findViewById(R.id.tvLoad);
		// A null or empty str falls back to the built-in default message.
		if(str!=null&&str.length()!=0){
			titleTxtv.setText(str);
		}else {
			titleTxtv.setText("正在提交服务器...");
		}
		return dialog;
	}
}
