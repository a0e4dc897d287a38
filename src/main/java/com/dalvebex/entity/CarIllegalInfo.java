/*
 * Plain data holder for one traffic violation record, with a getter and setter per field and no
 * logic. The amounts cost and poun are ints, while the combined text cost_poun is a separate
 * string that nothing here derives from them, so callers must keep the three in step.
 */
package com.dalvebex.entity;

/**
 * 一条违章记录
 */
public class CarIllegalInfo
{
	//序号
	private int number;
	
	//违章时间
	private String time;
	
	//违章地点
	private String address;
	
	//城市代码
	private String cityId;
	
	//城市
	private String city;
	
	//罚款
	private int cost;
	
	//手续费
	private int poun;
	
	//罚款加手续费的说明
	private String cost_poun;
	
	//是否可办理,"1"可办理
	private String iskeban;
	
	//违章代码
	private String wzdm;
	
	//违章信息
	private String info;
	
	//是否选中
	private boolean checked;

	/**
	 * The row's display number; the violation list prints it through String.valueOf.
	 */
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getPoun() {
		return poun;
	}

	public void setPoun(int poun) {
		this.poun = poun;
	}

	public String getCost_poun() {
		return cost_poun;
	}

	public void setCost_poun(String cost_poun) {
		this.cost_poun = cost_poun;
	}

	public String getIskeban() {
		return iskeban;
	}

	public void setIskeban(String iskeban) {
		this.iskeban = iskeban;
	}

	public String getWzdm() {
		return wzdm;
	}

	public void setWzdm(String wzdm) {
		this.wzdm = wzdm;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * This flag is not what the violation list draws, because that adapter reads its own static
	 * map by position, so setting it alone changes no check box.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
