/*
 * Robolectric tests of the account flows: registering, logging in, opening the tabs directly,
 * editing the profile, and the search screen's notice. Each test drives real activities by typing
 * into their views and clicking them, using helpers inherited from AppRunner. Server data is
 * prepared with post calls to actions such as UserRegister and UserLogin. Results are checked
 * through the next started activity, toasts, stored preferences and the local car table.
 */
package com.dalvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.dalvebex.sql.DBUtil_CarInfo;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppRunner {

	/**
	 * Alternating keys and values sent as the register form. The values at odd indexes also fill
	 * the profile screen in the order of fillProfile's ids.
	 */
	private static final String[] USER = { "nickName", "driver01", "passWord", "secret1", "cph", "粤A12345",
			"cjh", "123456", "fdj", "654321", "name", "张三", "tel", "13800138000", "addr", "广州", "email", "a@b.cn" };

	private static void fillProfile(Activity a, String nick) {
		int[] ids = { R.id.nick, R.id.pass, R.id.cph, R.id.cjh, R.id.fdj, R.id.name, R.id.tel, R.id.address, R.id.email };
		for (int i = 0; i < ids.length; i++) {
			// USER[2*i+1] is the value of the i-th pair, so i 0 gives driver01 for nick and i 2
			// gives 粤A12345 for cph. ids must list the fields in the same order as USER.
			type(a, ids[i], USER[2 * i + 1]);
		}
		// Overrides the nick last, so a test can reuse the rest of the profile under another
		// nickname.
		type(a, R.id.nick, nick);
	}

	private Activity login(String nick, String pwd) {
		Activity login = start(TrafficAidLoginActivity.class, null);
		type(login, R.id.user_nicname, nick);
		type(login, R.id.user_password, pwd);
		click(login, R.id.login_commit);
		return login;
	}

	@Test
	public void registeredUserLogsInAndIsKeptLocally() throws Exception {
		post("UserRegister", USER);
		Activity login = login("driver01", "secret1");
		assertEquals(HomeTabHostAcitivity.class.getName(), waitForNext(login).getComponent().getClassName());
		// A successful login stores isUser, tel and cph in preferences and the plate in the local
		// car table.
		assertEquals("true", pref("isUser"));
		assertEquals("13800138000", pref("tel"));
		assertEquals("粤A12345", pref("cph"));
		assertTrue(new DBUtil_CarInfo(login).isExistData("粤A12345"));
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyNickname() throws Exception {
		post("UserRegister", USER);
		Activity login = login("driver01", "wrong99");
		waitForToast("用户名或密码错误");
		// No started activity means the user stayed on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		login = login("", "secret1");
		// This toast is read right away, without waiting, unlike the server replies checked
		// elsewhere.
		assertEquals("亲,请填写昵称哟!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withoutServerLoginSaysNetworkFailed() throws Exception {
		// Binds a socket to a free port and closes it, so traffic.server points at a port with
		// nothing listening and the login connection fails.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("traffic.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
		login("driver01", "secret1");
		waitForToast("网络连接失败");
	}

	@Test
	public void directAccessOpensTheFourTabs() {
		Activity login = start(TrafficAidLoginActivity.class, null);
		click(login, R.id.direct_commit);
		Intent next = shadowOf(login).getNextStartedActivity();
		// The intent recorded from the direct button is used to start the tab host, because
		// Robolectric only records started activities and does not launch them.
		TabHost tabs = ((HomeTabHostAcitivity) start(HomeTabHostAcitivity.class, next)).getTabHost();
		for (String tag : new String[] { "serch", "indent", "self", "more" }) {
			tabs.setCurrentTabByTag(tag);
			assertEquals(tag, tabs.getCurrentTabTag());
		}
	}

	@Test
	public void registerStoresUserThenRefusesTheSameNickname() throws Exception {
		Activity register = start(TrafficAidRegisterActivity.class, null);
		fillProfile(register, "driver01");
		click(register, R.id.go_commit);
		assertEquals(TrafficAidLoginActivity.class.getName(), waitForNext(register).getComponent().getClassName());
		// Checks the server side: a login with the new account now returns a body containing
		// "101".
		assertTrue(post("UserLogin", "nickName", "driver01", "passWord", "secret1").contains("\"101\""));
		assertTrue(new DBUtil_CarInfo(register).isExistData("粤A12345"));
		assertEquals("driver01", pref("id"));

		register = start(TrafficAidRegisterActivity.class, null);
		fillProfile(register, "driver01");
		click(register, R.id.go_commit);
		// A second submit with the same nickname must be refused with the duplicate-account toast.
		waitForToast("账号重复,请更换昵称");
	}

	@Test
	public void profileRegistersNonMemberThenUpdatesMember() throws Exception {
		Activity self = start(TrafficAidSelfActivity.class, null);
		// A fresh profile screen shows the non-member hint, so the first submit registers rather
		// than updates.
		assertEquals("*您是非会员可提交注册，信息暂时保存本地", text(self, R.id.show));
		fillProfile(self, "driver02");
		click(self, R.id.go_commit);
		waitForToast("注册成功");
		assertEquals("true", pref("isUser"));
		// After registering, the nickname field is locked and the next submit updates the existing
		// member.
		assertFalse(self.findViewById(R.id.nick).isEnabled());

		type(self, R.id.name, "李四");
		click(self, R.id.go_commit);
		waitForToast("修改成功");
		// The changed name is read back from the server through the reply to a login.
		assertTrue(post("UserLogin", "nickName", "driver02", "passWord", "secret1").contains("李四"));
	}

	@Test
	public void searchShowsAndCachesNoticeOnlyWhenSwitchedOn() throws Exception {
		Activity serch = start(TrafficAidSerchActivity.class, null);
		View notice = serch.findViewById(R.id.notice);
		// The notice arrives asynchronously, so the test polls until the view is visible.
		waitUntil(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("*消息通知: 五一期间违章办理顺延三天", text(serch, R.id.notice));
		assertEquals(text(serch, R.id.notice), pref("notice"));

		// restartServer receives notice|1| and notice|0|, switching the notice off before the
		// second search screen opens.
		restartServer("notice|1|", "notice|0|");
		View cached = start(TrafficAidSerchActivity.class, null).findViewById(R.id.notice);
		waitUntil(() -> cached.getVisibility() == View.GONE);
		// The saved notice is emptied as well, so a notice that is switched off is not shown from
		// the cache.
		assertEquals("", pref("notice"));
	}
}
