package com.dalvebex.md5;

/**
 * Stand-in for the project's decoder of HttpUtil's hidden server address. It decodes nothing: the
 * address comes from the system property traffic.server (for example http://127.0.0.1:8080/),
 * which runs and tests point at the stub server in stubs/.
 */
public class MD5Tools {

	// 不做解码,原样返回
	public String base64_decode(String s) {
		return s;
	}

	// 服务器地址取自系统属性 traffic.server,未设置时为""
	public String md5_base64_decode(String s, String key) {
		return System.getProperty("traffic.server", "");
	}
}
