/*
 * Sends one form-encoded POST and returns the response body as a string. Each call base64-decodes
 * private_key into key, then uses it with MD5Tools to decode url into the base address. typeName
 * is appended to that address, and the pairs from valueMap are posted as GB2312 form fields. The
 * body is read byte by byte and decoded as GB2312. Any encoding, protocol or IO exception yields
 * "-1", and the connection manager is shut down on every path.
 */
package com.dalvebex.util;

import com.dalvebex.md5.MD5Tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class HttpUtil
{
	static String private_key="KQEcPVt4CUV3JHY=";
    static String key="";
	//加密后的服务器地址
	public static String url = "bCO9iJphV3j3jf7nPdLdzg2lWGThNGRkWceubmRmbdD9PaOaWXWOG9WBS9sXN6FBMRWJMBeROS4PV6jmKvsaz07lKGFeqH5=";
	//工具类
	static MD5Tools md5=new MD5Tools();

	//得到HTTP Post 结果,失败时返回"-1";第一个参数不使用
	public static String HttpPost(String imgList,String typeName,Map<String, String> valueMap)
	{
		// Recomputed on every call, but the result depends only on private_key, so every call
		// produces the same key.
		key=md5.base64_decode(private_key);
		//解密得到服务器地址
		String s =md5.md5_base64_decode(url, key);
		//得到目标地址
		HttpPost request = new HttpPost(s+typeName);
		//请求参数
		HttpParams hps = new BasicHttpParams(); //HttpConnectionParams
		//默认客户设置
		DefaultHttpClient dhc = new DefaultHttpClient(hps);
		InputStream inputStream_s = null;
		BufferedInputStream buffer_in = null;
		ByteArrayBuffer bsbuffer = null;
		int current = 0;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		
		// Inside this loop the variable key shadows the static key field. Each map entry becomes
		// one form field in map iteration order.
		for (String key : valueMap.keySet())
		{
			//NameValuePair的实例name即是key,value是该key的内容,均为String
			list.add( new BasicNameValuePair(key, valueMap.get(key)) );
		}

		try
		{
			//UrlEncodedFormEntity()最后指定编码参数,本例为GB2312
			request.setEntity(new UrlEncodedFormEntity(list, "GB2312"));
				
			//设置连接超时
			HttpConnectionParams.setConnectionTimeout(hps, 30*1000);
			//响应
			HttpResponse hr = dhc.execute(request);

			//处理响应
			HttpEntity entity = hr.getEntity();
			inputStream_s = entity.getContent();
			buffer_in = new BufferedInputStream(inputStream_s, 8192);

			//使用InputStream,得到返回的内容
			bsbuffer = new ByteArrayBuffer(50);
			// read() returns -1 only at end of stream. Every other value is one byte from 0 to
			// 255, appended to a buffer that grows past its initial 50 bytes.
			while (true)
			{
				current = buffer_in.read();
				if(current==-1){break;}
				bsbuffer.append(current);
			}
			String reVal = EncodingUtils.getString(bsbuffer.toByteArray(), "GB2312");

			return reVal;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "-1";
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			return "-1";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "-1";
		}
		finally
		{
			//读取完毕,关闭读写流,关闭连接
			try
			{
				// An IOException while closing is only printed, and shutdown below still runs.
				if (inputStream_s != null)
					inputStream_s.close();
				if (buffer_in != null)
					buffer_in.close();
			}catch (IOException e)
			{e.printStackTrace();}
			
			dhc.getConnectionManager().shutdown();
		}
	}
	
}
