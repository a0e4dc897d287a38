package com.dalvebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the traffic server, which cannot be had here: a small working replacement on
 * 127.0.0.1 that keeps users and orders in memory and reads its cars, violations, notice and
 * newest version from a data file (stubs/traffic-data.txt). Each method is the last part of the
 * path; forms come url-encoded in GB2312 and replies are JSON in GB2312:
 * {"result":"101","data":...}. On its own: java -cp target/classes com.dalvebex.server.TrafficServer PORT
 */
public class TrafficServer implements HttpHandler {

	private static final String GB2312 = "GB2312";
	private static final String[] USER_FIELDS = { "id", "pwd", "tel", "name", "cph", "cjh", "fdj", "addr", "email" };

	private final HttpServer server;
	private final Map<String, String> cars = new HashMap<String, String>();// 车牌号 -> 车架号
	private final Map<String, List<String[]>> violations = new HashMap<String, List<String[]>>();
	private String[] notice = { "0", "" };// switch, notice
	private int newestVersion = 0;
	private String versionInfo = "";
	private File updateFile;
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> indents = new ArrayList<Map<String, String>>();

	private TrafficServer(int port, String dataPath) throws IOException {
		File data = new File(dataPath);
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("car")) {
				cars.put(f[1], f[2]);
			} else if (f[0].equals("wz")) {
				if (!violations.containsKey(f[1])) {
					violations.put(f[1], new ArrayList<String[]>());
				}
				violations.get(f[1]).add(f);
			} else if (f[0].equals("notice")) {
				notice = new String[] { f[1], f[2] };
			} else if (f[0].equals("version")) {
				newestVersion = Integer.parseInt(f[1]);
				versionInfo = f[2];
				updateFile = new File(f[3]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on port (0: any free port) with the data of dataPath. */
	public static TrafficServer start(int port, String dataPath) throws IOException {
		return new TrafficServer(port, dataPath);
	}

	/** The address that traffic.server takes, ending in "/". */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TrafficServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/traffic-data.txt");
		System.out.println("traffic server at " + s.address());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/download/" + updateFile.getName())) {
			body = Files.readAllBytes(updateFile.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		} else {
			Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
			body = call(path.substring(path.lastIndexOf('/') + 1), form).getBytes(GB2312);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=GB2312");
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private String call(String method, Map<String, String> in) {
		if (method.equals("UserLogin")) {
			Map<String, String> user = users.get(in.get("nickName"));
			if (user == null || !user.get("pwd").equals(in.get("passWord"))) {
				return reply("102", null);
			}
			return reply("101", "[" + object(user, USER_FIELDS) + "]");
		} else if (method.equals("UserRegister")) {
			for (String key : new String[] { "nickName", "passWord", "cph", "cjh", "fdj", "name", "tel" }) {
				if (value(in, key).length() == 0) {
					return reply("103", null);
				}
			}
			if (users.containsKey(in.get("nickName"))) {
				return reply("102", null);
			}
			Map<String, String> user = new HashMap<String, String>();
			user.put("id", in.get("nickName"));
			user.put("pwd", in.get("passWord"));
			users.put(in.get("nickName"), user);
			setUser(user, in);
			return reply("101", null);
		} else if (method.equals("setUserInfo")) {
			Map<String, String> user = users.get(in.get("nickName"));
			if (user == null) {
				return reply("102", null);
			}
			setUser(user, in);
			return reply("101", null);
		} else if (method.equals("GetNotices")) {
			return reply("101", "[{\"switch\":" + quote(notice[0]) + ",\"notice\":" + quote(notice[1]) + "}]");
		} else if (method.equals("getWz")) {
			String cph = value(in, "cph");
			if (!cars.containsKey(cph) || !cars.get(cph).equals(in.get("cj"))) {
				return reply("102", null);
			}
			List<String[]> list = violations.get(cph);
			if (list == null) {
				return reply("104", null);
			}
			List<String> items = new ArrayList<String>();
			String[] keys = { "time", "address", "cityId", "city", "penalty", "poun", "iskeban", "wzdm", "info" };
			for (String[] f : list) {
				Map<String, String> wz = new HashMap<String, String>();
				for (int i = 0; i < keys.length; i++) {
					wz.put(keys[i], f[i + 2]);
				}
				items.add(object(wz, keys));
			}
			return reply("101", "[" + join(items) + "]");
		} else if (method.equals("CreatIndent")) {
			String cont = value(in, "cont");
			int total = number(in.get("payTotal"));
			if (cont.length() == 0 || total <= 0) {
				return reply("102", null);
			}
			Map<String, String> indent = new HashMap<String, String>();
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			indent.put("indent", date.replaceAll("\\D", "").substring(0, 8) + String.format("%06d", indents.size() + 1));
			indent.put("uid", value(in, "userNick"));
			indent.put("total", String.valueOf(total));
			indent.put("name", value(in, "name"));
			indent.put("date", date);
			indent.put("leap", value(in, "cph") + " 违章办理" + cont.split("@").length + "条");
			indent.put("isPay", "0");
			indent.put("state", "等待支付");
			indents.add(indent);
			return reply("101", quote(indent.get("indent")));
		} else if (method.equals("GetIndentInfoByUidAndIspPay")) {
			List<String> items = new ArrayList<String>();
			int page = number(in.get("page")), count = number(in.get("count")), skip = (page - 1) * count;
			for (int i = indents.size() - 1; i >= 0 && page > 0 && items.size() < count; i--) {
				Map<String, String> indent = indents.get(i);
				if (indent.get("uid").equals(in.get("uid")) && indent.get("isPay").equals(in.get("ispay")) && skip-- <= 0) {
					items.add(object(indent, "indent", "total", "state", "isPay", "leap"));
				}
			}
			return items.isEmpty() ? reply("102", null) : reply("101", "[" + join(items) + "]");
		} else if (method.equals("GetIndentInfo")) {
			Map<String, String> indent = findIndent(in.get("indentId"));
			if (indent == null) {
				return reply("102", null);
			}
			return reply("101", "[" + object(indent, "indent", "name", "total", "date", "leap", "isPay", "state") + "]");
		} else if (method.equals("IndentResult")) {
			Map<String, String> indent = findIndent(in.get("indentId"));
			if (indent == null) {
				return reply("103", null);
			}
			indent.put("isPay", "1");
			indent.put("state", "已支付，办理中");
			return reply("101", null);
		} else if (method.equals("CheckVer")) {
			if (newestVersion <= number(in.get("version"))) {
				return reply("102", null);
			}
			return reply("101", "[{\"info\":" + quote(versionInfo) + ",\"url\":"
					+ quote(address() + "download/" + updateFile.getName()) + "}]");
		}
		return reply("103", null);
	}

	private static void setUser(Map<String, String> user, Map<String, String> in) {
		for (String key : new String[] { "tel", "name", "cph", "cjh", "fdj", "addr", "email" }) {
			user.put(key, value(in, key));
		}
	}

	private Map<String, String> findIndent(String id) {
		for (Map<String, String> indent : indents) {
			if (indent.get("indent").equals(id)) {
				return indent;
			}
		}
		return null;
	}

	private static String value(Map<String, String> in, String key) {
		return in.containsKey(key) ? in.get(key).trim() : "";
	}

	// 非数字为-1
	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static String reply(String result, String data) {
		return "{\"result\":\"" + result + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
	}

	private static String object(Map<String, String> map, String... keys) {
		List<String> pairs = new ArrayList<String>();
		for (String key : keys) {
			pairs.add(quote(key) + ":" + quote(map.get(key)));
		}
		return "{" + join(pairs) + "}";
	}

	private static String join(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(sb.length() == 0 ? "" : ",").append(item);
		}
		return sb.toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), GB2312), URLDecoder.decode(pair.substring(eq + 1), GB2312));
			}
		}
		return form;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toString("ISO-8859-1");
	}
}
