/*
 * Covers searching for violations and ordering them. Search checks the plate length and stores the
 * car; the list screen loads the stub server's violations for a plate and frame number and adds up
 * the fines of selected rows. A car the server does not know and a car with no violations each get
 * a MyDialog message. Ordering either opens payment straight away or first asks for the engine
 * number, name and phone when they are missing.
 */
package com.dalvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvebex.sql.DBUtil_CarInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViolationTest extends AppRunner {

	/**
	 * The list screen always gets type code 02.
	 */
	private Activity list(String cph, String cjh) {
		return start(TrafficAidListInfoActivity.class, intent(TrafficAidListInfoActivity.class,
				"carcph", cph, "carcjh", cjh, "carclx", "02"));
	}

	/**
	 * Waits for the MyDialog the list shows once its reply arrives, and reads its message through
	 * the dialog's window.
	 */
	private static String dialogMessage() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.dalvebex.util.MyDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.getWindow().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void searchStoresTheCarAndOpensItsViolations() {
		Activity serch = start(TrafficAidSerchActivity.class, null);
		// 粤A1234 is six characters, one short of the seven required, so no screen starts.
		type(serch, R.id.car_cph, "粤A1234");
		type(serch, R.id.car_cjh, "123456");
		click(serch, R.id.serch_commit);
		assertEquals("车牌号不足7 位", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(serch).getNextStartedActivity());

		// Both searches use the same plate with different frame numbers.
		for (String cjh : new String[] { "000000", "123456" }) {
			serch = start(TrafficAidSerchActivity.class, null);
			type(serch, R.id.car_cph, "粤A12345");
			type(serch, R.id.car_cjh, cjh);
			click(serch, R.id.serch_commit);
			Intent next = shadowOf(serch).getNextStartedActivity();
			assertEquals(TrafficAidListInfoActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("粤A12345", next.getStringExtra("carcph"));
			assertEquals(cjh, next.getStringExtra("carcjh"));
		}
		DBUtil_CarInfo db = new DBUtil_CarInfo(serch);
		// One row after two searches shows the second search updated the stored car instead of
		// adding another.
		assertEquals(1, db.getCarInfoList().size());
		assertEquals("123456", db.getInfoByCph("粤A12345").getCarcjh());
	}

	@Test
	public void listCountsSelectionAndMoneyAndSkipsRowsThatCannotBeHandled() throws Exception {
		Activity list = list("粤A12345", "123456");
		// The stub data holds three violations for this car.
		waitUntil(() -> text(list, R.id.sums).equals("3"));
		clickRow(list, R.id.list_forCarinfo, 0);
		assertEquals("1", text(list, R.id.checks));
		assertEquals("223元", text(list, R.id.money));
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_payfor).getVisibility());

		// Row 2 cannot be handled; tapping it gives a toast and leaves the selection at 1.
		clickRow(list, R.id.list_forCarinfo, 2);
		assertEquals("此单无法办理", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(list, R.id.checks));

		click(list, R.id.check_all);
		assertEquals("2", text(list, R.id.checks));
		// Select-all takes only the two rows that can be handled: 223 plus the second row's 162
		// makes 385.
		assertEquals("385元", text(list, R.id.money));
		assertEquals("违章办理(2)", text(list, R.id.pay_for));
		click(list, R.id.check_all);
		// A second click clears the selection and hides the pay bar.
		assertEquals("0", text(list, R.id.checks));
		assertEquals(View.GONE, list.findViewById(R.id.layout_payfor).getVisibility());
	}

	@Test
	public void listReportsUnknownCarAndCarWithoutViolations() throws Exception {
		list("粤A12345", "999999");
		assertEquals("车牌号或车架号错误！", dialogMessage());
		// Clearing the recorded dialogs stops the next wait from matching the first dialog.
		ShadowDialog.reset();
		list("粤C00001", "111111");
		assertEquals("恭喜你没有违章信息", dialogMessage());
	}

	@Test
	public void orderWithStoredDetailsOpensPaymentForIt() throws Exception {
		Activity list = list("粤A12345", "123456");
		// The car, name and phone are stored after the list opens but before ordering, which is
		// when they are read.
		storeCar("粤A12345", "123456", "654321", "02", "2013-05-01 08:00:00");
		pref("name", "张三");
		pref("tel", "13800138000");
		waitUntil(() -> text(list, R.id.sums).equals("3"));
		clickRow(list, R.id.list_forCarinfo, 0);
		click(list, R.id.pay_for);
		Intent pay = waitForNext(list);
		assertEquals(TrafficAidAlipayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(223, pay.getIntExtra("total", 0));
		String indent = pay.getStringExtra("indent");
		// The server's order describes the plate and the number of violations.
		assertTrue(post("GetIndentInfo", "indentId", indent).contains("粤A12345 违章办理1条"));
		Activity alipay = start(TrafficAidAlipayActivity.class, pay);
		assertEquals(indent, text(alipay, R.id.order_number));
		assertEquals("223.00元", text(alipay, R.id.totol));

		// A fixed 103 reply makes the next order fail with a toast.
		replyAlways("{\"result\":\"103\"}");
		click(list, R.id.pay_for);
		waitForToast("下单失败！");
	}

	@Test
	public void orderWithMissingDetailsAsksForThemFirst() throws Exception {
		Activity list = list("粤A12345", "123456");
		// An empty engine number sends the order through the screen that asks for the missing
		// details.
		storeCar("粤A12345", "123456", "", "02", "2013-05-01 08:00:00");
		waitUntil(() -> text(list, R.id.sums).equals("3"));
		click(list, R.id.check_all);
		click(list, R.id.pay_for);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TrafficAidCarFdjActivity.class.getName(), next.getComponent().getClassName());

		Activity fdj = start(TrafficAidCarFdjActivity.class, next);
		type(fdj, R.id.car_fdj, "654321");
		type(fdj, R.id.car_name, "张三");
		type(fdj, R.id.tel_number, "13800138000");
		replyAlways("{\"result\":\"103\"}");
		click(fdj, R.id.ok_commit);
		waitForToast("下单失败！");
		useServer();
		click(fdj, R.id.ok_commit);
		Intent pay = waitForNext(fdj);
		assertEquals(TrafficAidAlipayActivity.class.getName(), pay.getComponent().getClassName());
		// Both rows that can be handled were selected, so the total is 385.
		assertEquals(385, pay.getIntExtra("total", 0));
		assertFalse(pay.getStringExtra("indent").isEmpty());
		// The entered engine number is saved to the stored car and the phone number to prefs.
		assertEquals("654321", new DBUtil_CarInfo(fdj).getInfoByCph("粤A12345").getCarfdj());
		assertEquals("13800138000", pref("tel"));
	}
}
