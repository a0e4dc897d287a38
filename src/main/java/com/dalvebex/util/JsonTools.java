/*
 * Turns server JSON replies into app values. Each method parses a top-level object, and the list
 * methods walk its "data" array, building one UserInfo, CarIllegalInfo, IndentMsg or map per
 * element. JSONException never escapes: getResultString falls back to "102" and getScoreData to an
 * empty string. The list methods return whatever elements were built before the first failure,
 * which may be an empty list.
 */
package com.dalvebex.util;

import com.dalvebex.entity.CarIllegalInfo;
import com.dalvebex.entity.IndentMsg;
import com.dalvebex.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools 
{
	//json解析
	public static String getResultString(String json_str)
	{
		// Stays "102" when json_str is not a JSON object or has no result key.
		String temp = "102";
		try 
		{
			temp =new JSONObject(json_str).getString("result");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return temp;
	}
	
	public static String getScoreData(String json_str)
	{
		String temp = "";
		
		try 
		{
			// The empty catch means bad JSON or a missing data key quietly yields "".
			temp =new JSONObject(json_str).getString("data");
		} catch (JSONException e) 
		{
		}
		
		return temp;
	}
	
	public static List<UserInfo> getUserInfo(String json_str)
	{
		List<UserInfo> userinfo_list = new ArrayList<UserInfo>();
		
		try 
		{
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			// All nine keys are required. A missing one throws, which drops that element and every
			// later one.
			for(int i=0;i<json__arr.length();i++)
			{	
				JSONObject jsonTemp = json__arr.getJSONObject(i);
				UserInfo info = new UserInfo();
				info.setId(jsonTemp.getString("id"));
				info.setPwd(jsonTemp.getString("pwd"));
				info.setTel(jsonTemp.getString("tel"));
				
				info.setName(jsonTemp.getString("name"));
				info.setCph(jsonTemp.getString("cph"));
				info.setCjh(jsonTemp.getString("cjh"));
				
				info.setFdj(jsonTemp.getString("fdj"));
				info.setAddr(jsonTemp.getString("addr"));
				info.setEmail(jsonTemp.getString("email"));
				userinfo_list.add(info);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return userinfo_list;
	}
	
	public static List<CarIllegalInfo> getCarIllegalInfo(String json_str)
	{
		List<CarIllegalInfo> list_info = new ArrayList<CarIllegalInfo>();
				
		try 
		{
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			for(int i=0;i<json__arr.length();i++)
			{	
				JSONObject jsonTemp = json__arr.getJSONObject(i);
				CarIllegalInfo car_info = new CarIllegalInfo();
				// Number is the element's 1-based position in the array, not a server value.
				car_info.setNumber(i+1);
				car_info.setTime(jsonTemp.getString("time"));
				car_info.setAddress(jsonTemp.getString("address"));
				car_info.setCityId(jsonTemp.getString("cityId"));
				car_info.setCity(jsonTemp.getString("city"));
				// penalty and poun must be integer strings. A value such as "200.5" throws
				// NumberFormatException, which the broad catch below absorbs, ending the list
				// there.
				car_info.setCost(Integer.parseInt(jsonTemp.getString("penalty")));
				
				// Example: penalty 200 and poun 10 give total_fee 210. Then 210*3/2 is 315, and
				// 315/100 is 3 by integer division. So poun becomes 13 and the text reads
				// "200+13元", which is 1.5% of the total rounded down, added to poun.
				int total_fee = Integer.parseInt(jsonTemp.getString("penalty")) + Integer.parseInt(jsonTemp.getString("poun"));
				int poun =Integer.parseInt(jsonTemp.getString("poun")) + (total_fee*3/2)/100;
				car_info.setPoun(poun);
				car_info.setCost_poun(jsonTemp.getString("penalty")+"+"+poun+"元");
				
				car_info.setIskeban(jsonTemp.getString("iskeban"));
				
				car_info.setWzdm(jsonTemp.getString("wzdm"));
				car_info.setInfo(jsonTemp.getString("info"));
				// Every entry starts unchecked.
				car_info.setChecked(false);
				
				list_info.add(car_info);
			}
		} 
		catch (Exception e) 
		{
			
		}
		
		return list_info;
	}
	
	public static List<IndentMsg> getIndentInfoHasPay(String json_str)
	{
		List<IndentMsg> list = new ArrayList<IndentMsg>();
		
		try 
		{
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			for(int i=0;i<json__arr.length();i++)
			{
				JSONObject jsonTemp = json__arr.getJSONObject(i);
				IndentMsg msg = new IndentMsg();
				msg.setIndent(jsonTemp.getString("indent"));
				msg.setTotal(jsonTemp.getString("total"));
				msg.setState(jsonTemp.getString("state"));		
				
				list.add(msg);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Same shape as getIndentInfoHasPay, but reads isPay and leap in place of state.
	 */
	public static List<IndentMsg> getIndentInfoNoPay(String json_str)
	{
		List<IndentMsg> list = new ArrayList<IndentMsg>();
		
		try 
		{
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			for(int i=0;i<json__arr.length();i++)
			{
				JSONObject jsonTemp = json__arr.getJSONObject(i);	
				IndentMsg msg = new IndentMsg();
				msg.setIndent(jsonTemp.getString("indent"));
				msg.setTotal(jsonTemp.getString("total"));
				msg.setIsPay(jsonTemp.getString("isPay"));
				msg.setLeap(jsonTemp.getString("leap"));
				
				list.add(msg);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Reads all seven order keys, and any absent one stops parsing at that element.
	 */
	public static List<IndentMsg> getIndentInfo(String json_str)
	{
		List<IndentMsg> list = new ArrayList<IndentMsg>();
		
		try 
		{
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			for(int i=0;i<json__arr.length();i++)
			{
				JSONObject jsonTemp = json__arr.getJSONObject(i);
				IndentMsg msg = new IndentMsg();
				msg.setIndent(jsonTemp.getString("indent"));
				msg.setName(jsonTemp.getString("name"));
				msg.setTotal(jsonTemp.getString("total"));
				msg.setDate(jsonTemp.getString("date"));
				msg.setLeap(jsonTemp.getString("leap"));
				msg.setIsPay(jsonTemp.getString("isPay"));
				msg.setState(jsonTemp.getString("state"));

				list.add(msg);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	public static List<HashMap<String,String>> getUpdateInfo(String json_str)
	{
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		
		try 
		{	
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			for(int i=0;i<json__arr.length();i++)
			{	
				JSONObject jsonTemp = json__arr.getJSONObject(i);
				HashMap<String,String> map = new HashMap<String,String>();
				// The server's info key is stored under the map key about.
				map.put("about", jsonTemp.getString("info"));
				map.put("url", jsonTemp.getString("url"));
				list.add(map);
			}
			
		} 
		catch (Exception e) 
		{
		}
		
		return list;
	}
	
	public static List<HashMap<String,String>> getNoticeInfo(String json_str)
	{
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		
		try 
		{	
			JSONArray json__arr = new JSONObject(json_str).getJSONArray("data");
			for(int i=0;i<json__arr.length();i++)
			{	
				JSONObject jsonTemp = json__arr.getJSONObject(i);
				HashMap<String,String> map = new HashMap<String,String>();
				// Both values are kept as the raw strings and are not interpreted here.
				map.put("switch", jsonTemp.getString("switch"));
				map.put("notice", jsonTemp.getString("notice"));
				list.add(map);
			}
			
		} 
		catch (Exception e) 
		{
		}
		
		return list;
	}
}
