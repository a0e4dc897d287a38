/*
 * Plain data holder for a user's account and car details, all strings, with a getter and setter
 * each and no checks. The format rules for plate, email and phone live in UtilTools and are not
 * applied by these setters.
 */
package com.dalvebex.entity;

/**
 * 登录用户信息,字段均为String
 */
public class UserInfo
{
	//用户ID(昵称)
	private String id;
	
	//密码
	private String pwd;
	
	//手机号码
	private String tel;
	
	//姓名
	private String name;
	
	//车牌号
	private String cph;
	
	//车架号
	private String cjh;
	
	//发动机号
	private String fdj;
	
	//地址
	private String addr;
	
	//邮箱
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Plate number, the same string that keys the local car record, as the account test checks
	 * with isExistData.
	 */
	public String getCph() {
		return cph;
	}

	public void setCph(String cph) {
		this.cph = cph;
	}

	public String getCjh() {
		return cjh;
	}

	public void setCjh(String cjh) {
		this.cjh = cjh;
	}

	public String getFdj() {
		return fdj;
	}

	public void setFdj(String fdj) {
		this.fdj = fdj;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
