/*
 * Holds one saved vehicle record as five strings. DBUtil_CarInfo writes each field to the carinfo
 * column of the same name and reads it back by column position, and getCarInfoList sorts records
 * by cartime.
 */
package com.dalvebex.entity;

public class CarInfo
{
	//车牌号码
	private String carcph;
	
	//车架号信息
	private String carcjh;
	
	//发动机号信息
	private String carfdj;
	
	//车辆类型
	private String carclx;

	//查询时间
	private String cartime;
	
	public String getCarcph() {
		return carcph;
	}

	public void setCarcph(String carcph) {
		this.carcph = carcph;
	}

	public String getCarcjh() {
		return carcjh;
	}

	public void setCarcjh(String carcjh) {
		this.carcjh = carcjh;
	}

	public String getCarfdj() {
		return carfdj;
	}

	public void setCarfdj(String carfdj) {
		this.carfdj = carfdj;
	}

	public String getCarclx() {
		return carclx;
	}

	public void setCarclx(String carclx) {
		this.carclx = carclx;
	}

	public String getCartime() {
		return cartime;
	}

	public void setCartime(String cartime) {
		this.cartime = cartime;
	}

	
}
