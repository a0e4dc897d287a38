/*
 * Plain data holder for one order, with every field a string and a getter and setter each. The
 * adapters print total as text and compare isPay with "1", so no numeric value is ever parsed from
 * these fields.
 */
package com.dalvebex.entity;

/**
 * 一个订单,字段均为String
 */
public class IndentMsg
{
	//订单号
	private String indent;
	
	//总额
	private String total;
	
	//订单状态
	private String state;
	
	//是否支付,"1"已支付
	private String isPay;
	
	//办理业务
	private String leap;
	
	//姓名
	private String name;
	
	//日期
	private String date;

	/**
	 * The order number; the payment screen passes it on as an intent extra and as the indentId
	 * parameter.
	 */
	public String getIndent() {
		return indent;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsPay() {
		return isPay;
	}

	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}

	public String getLeap() {
		return leap;
	}

	public void setLeap(String leap) {
		this.leap = leap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
