package com.dalvebex.activity;

/**
 * 未支付订单重新支付:与订单支付界面相同,订单已在服务器上,由未支付列表传入indent和total
 */
public class TrafficAidReAlipayActivity extends TrafficAidAlipayActivity {
}
