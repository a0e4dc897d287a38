package com.dalvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.alipay.stub.AlipayStandIn;
import com.dalvebex.util.JsonTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppRunner {

	/**
	 * Creates an unpaid order for uid with one violation item and a total of 223; the value
	 * getScoreData takes from the reply is used as the order id in later calls.
	 */
	private static String order(String uid) {
		return JsonTools.getScoreData(post("CreatIndent", "name", "张三", "cph", "粤A12345", "tel", "13800138000",
				"fdj", "654321", "cl", "小型汽车", "cont", "1625;440100;1@", "payTotal", "223",
				"cd", "1625;440100;1@,2013-04-02 08:15:00#", "cjh", "123456", "userNick", uid));
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Logs in as the member driver01, so lists show that user's orders.
	 */
	private static void member() {
		pref("isUser", "true");
		pref("id", "driver01");
	}

	@Test
	public void paymentStaysUntilPaidThenTellsServer() throws Exception {
		String indent = order("driver01");
		Activity alipay = start(TrafficAidAlipayActivity.class,
				intent(TrafficAidAlipayActivity.class, "indent", indent, "total", 223));
		click(alipay, R.id.zfb_payfor);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(alipay.isFinishing());

		AlipayStandIn.setPaid(true);
		click(alipay, R.id.zfb_payfor);
		Intent notice = waitForNext(alipay);
		assertEquals(TrafficAidPayNoticeActivity.class.getName(), className(notice));
		// The notice screen receives the order id with a trailing '#'.
		assertEquals(indent + "#", notice.getStringExtra("indent"));
		// The server has recorded the order as paid.
		assertTrue(post("GetIndentInfo", "indentId", indent).contains("\"isPay\":\"1\""));
		assertTrue(alipay.isFinishing());
	}

	@Test
	public void unknownOrderOpensNoticeWhoseButtonTellsServerAgain() throws Exception {
		AlipayStandIn.setPaid(true);
		// This id was never created on the server, so reporting the payment fails and the notice
		// screen is opened instead.
		Activity alipay = start(TrafficAidAlipayActivity.class,
				intent(TrafficAidAlipayActivity.class, "indent", "20990101000099", "total", 223));
		click(alipay, R.id.zfb_payfor);
		Intent next = waitForNext(alipay);
		assertEquals(TrafficAidIndentNoticeActivity.class.getName(), className(next));
		Activity notice = start(TrafficAidIndentNoticeActivity.class, next);
		click(notice, R.id.go_update);
		waitForToast("通知失败,请再猛击");
		// A fixed 102 reply makes the next report close the progress dialog; useServer then
		// restores the stub server for the rest of the test.
		replyAlways("{\"result\":\"102\"}");
		click(notice, R.id.go_update);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		useServer();

		notice = start(TrafficAidIndentNoticeActivity.class,
				intent(TrafficAidIndentNoticeActivity.class, "indent", order("driver01")));
		click(notice, R.id.go_update);
		assertEquals(TrafficAidIndentHasPay.class.getName(), className(waitForNext(notice)));
		assertEquals("通知成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidListOpensRePaymentOfItsOrder() throws Exception {
		member();
		String indent = order("driver01");
		// Another user's order must not appear, so the title counts 1.
		order("someone");
		Activity nopay = start(TrafficAidIndentNoPay.class, null);
		waitUntil(() -> text(nopay, R.id.login_title).equals("未支付订单列表(1)"));
		clickRow(nopay, R.id.list_forhaspay, 0);
		Intent repay = shadowOf(nopay).getNextStartedActivity();
		assertEquals(TrafficAidReAlipayActivity.class.getName(), className(repay));
		// The total reaches the repayment screen as an int extra.
		assertEquals(223, repay.getIntExtra("total", 0));

		Activity realipay = start(TrafficAidReAlipayActivity.class, repay);
		assertEquals(indent, text(realipay, R.id.order_number));
		AlipayStandIn.setPaid(true);
		click(realipay, R.id.zfb_payfor);
		assertEquals(TrafficAidPayNoticeActivity.class.getName(), className(waitForNext(realipay)));
	}

	@Test
	public void ordersTabOpensPaidAndUnpaidLists() {
		Activity tab = start(TrafficAidIndentActivity.class, null);
		click(tab, R.id.haspay);
		assertEquals(TrafficAidIndentHasPay.class.getName(), className(shadowOf(tab).getNextStartedActivity()));
		click(tab, R.id.nopay);
		assertEquals(TrafficAidIndentNoPay.class.getName(), className(shadowOf(tab).getNextStartedActivity()));
	}

	@Test
	public void paidListLoadsPagesFromFooterAndScroll() throws Exception {
		member();
		for (int i = 0; i < 31; i++) {
			// IndentResult marks each new order as paid, giving 31 paid orders.
			post("IndentResult", "indentId", order("driver01"));
		}
		Activity haspay = start(TrafficAidIndentHasPay.class, null);
		// Pages hold 15 orders, so the list loads 15, then 30, then 31, and the footer sits at
		// adapter position 15, after the first page.
		waitUntil(() -> text(haspay, R.id.login_title).equals("已支付订单列表(15)"));
		ListView list = (ListView) haspay.findViewById(R.id.list_forhaspay);
		View footer = list.getAdapter().getView(15, null, list).findViewById(R.id.txt_load);
		// the page is read at once, and the list is laid out before the rows are handed over
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		footer.performClick();
		list.layout(0, 0, 480, 800);
		waitUntil(() -> text(haspay, R.id.login_title).equals("已支付订单列表(30)"));

		// laid out whole, the footer is the last row in view when scrolling stops
		clickRow(haspay, R.id.list_forhaspay, 0);
		assertEquals(TrafficAidIndentMsgActivity.class.getName(), className(shadowOf(haspay).getNextStartedActivity()));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		// The scroll listener, called as if scrolling stopped, loads the last page of one order.
		waitUntil(() -> text(haspay, R.id.login_title).equals("已支付订单列表(31)"));

		footer.performClick();
		waitForToast("木有订单了");
		// With no orders left a toast is shown and the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		// a guest's next page is also asked for by phone number
		pref("isUser", "false");
		pref("id", "");
		pref("tel", "13800138000");
		for (int i = 0; i < 30; i++) {
			// The guest's orders are created under the phone number as owner.
			post("IndentResult", "indentId", order("13800138000"));
		}
		Activity guest = start(TrafficAidIndentHasPay.class, null);
		waitUntil(() -> text(guest, R.id.login_title).equals("已支付订单列表(15)"));
		ListView guestList = (ListView) guest.findViewById(R.id.list_forhaspay);
		View guestFooter = guestList.getAdapter().getView(15, null, guestList).findViewById(R.id.txt_load);
		guestFooter.performClick();
		waitUntil(() -> text(guest, R.id.login_title).equals("已支付订单列表(30)"));

		// a lost connection keeps the footer for another try
		server.stop();
		guestFooter.performClick();
		waitForToast("网络连接失败");
		assertEquals(1, guestList.getFooterViewsCount());
	}

	@Test
	public void detailShowsOrderAndFromPayNoticeGoesBackToPaidList() throws Exception {
		String indent = order("driver01");
		Activity msg = start(TrafficAidIndentMsgActivity.class,
				intent(TrafficAidIndentMsgActivity.class, "indentID", indent));
		waitUntil(() -> text(msg, R.id.indentNum).equals(indent));
		assertEquals("张三", text(msg, R.id.username));
		// The total is shown with two decimals.
		assertEquals("223.00元", text(msg, R.id.totalall));
		assertEquals("粤A12345 违章办理1条", text(msg, R.id.ywleap));
		// The order was never paid, so its state reads as unpaid.
		assertEquals("没有支付", text(msg, R.id.paystate));

		Activity paid = start(TrafficAidPayNoticeActivity.class,
				intent(TrafficAidPayNoticeActivity.class, "indent", indent + "#"));
		click(paid, R.id.go_info);
		Activity fromPay = start(TrafficAidIndentMsgActivity.class, shadowOf(paid).getNextStartedActivity());
		waitUntil(() -> text(fromPay, R.id.indentNum).equals(indent));
		click(fromPay, R.id.go_back);
		// When opened from the payment notice, back opens the paid list.
		assertEquals(TrafficAidIndentHasPay.class.getName(), className(shadowOf(fromPay).getNextStartedActivity()));
	}
}
