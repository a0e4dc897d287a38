package com.alipay.stub;

/**
 * Stand-in for the Alipay billing service, which is not rebuilt here. It takes no money and
 * answers unpaid to every payment; only a test's own call to setPaid(true) makes it answer paid.
 */
public class AlipayStandIn {

	private static boolean paid = false;

	// 只供测试调用
	public static void setPaid(boolean value) {
		paid = value;
	}

	// 支付订单indent,金额total元;返回是否已支付
	public static boolean pay(String indent, int total) {
		return paid;
	}
}
