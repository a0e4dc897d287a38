/*
 * Stateless helpers: string get and set on a named private preferences file, a formatted current
 * time, and regex checks for plate, email and phone text.
 */
package com.dalvebex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类:本地SharePreference读写、当前时间与格式验证
 */
public class UtilTools {

	// 读取SharePreference中的值,未保存时返回""
	public String getValue(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	// 保存值到SharePreference
	public void setValue(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously, so a getValue call right after already sees the value.
		sp.edit().putString(key, value).commit();
	}

	// 当前时间,如 2013-05-01 08:30:00,按文字排序即按时间排序
	public String getAllTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	// 车牌格式验证:一个汉字加6位字母或数字,或一个汉字加5位字母或数字再加一个汉字
	public boolean isMatchCph(String cph) {
		// matches must cover the whole string, so 粤A12345 passes p1 with one Chinese character
		// followed by six letters or digits. The {6,} also lets longer tails pass.
		Pattern p1 = Pattern.compile("([\u0391-\uffe5]{1})[A-Za-z0-9]{6,}");
		Pattern p2 = Pattern.compile("([\u0391-\uffe5]{1})[A-Za-z0-9]{5,}([\u0391-\uffe5]{1})");
		return p1.matcher(cph).matches() || p2.matcher(cph).matches();
	}

	// 邮箱格式验证
	public boolean isMatchEmail(String email) {
		Pattern p = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	// 手机号码验证:1开头的11位数字
	public boolean isMobileNO(String mobile) {
		// 13800138000 passes, while twelve digits or a leading 2 fail.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
}
