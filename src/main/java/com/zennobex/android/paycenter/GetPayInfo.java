/*
 * Downloads a pay page with Jsoup and extracts the payment methods it lists, plus a tip text for
 * each. The constructor does all the work and blocks on the network. It always ends by posting
 * message 0, with itself as obj, to the given Handler, and the receiver then reads the results
 * through the two getters. If the fetch or parse fails, those getters can return null or a partial
 * map.
 */
package com.zennobex.android.paycenter;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 解析支付页面信息
 */
public class GetPayInfo 
{
	private String payStyle = null;//服务端返回的支付方式
	
	private Map<Integer,String> payInfo = null;//充值提示信息  (key:支付方式code, value:提示信息)
	
	private Handler handler = null;
	
	private final int PAYENTER = 0;
	
	public GetPayInfo(String _urlStr,Handler _handler) 
	{
		handler = _handler;
		
		try
		{
			//连接网站获取信息
			Document doc = Jsoup.connect(_urlStr).get();
			Element body = doc.body();
			// If the page has no payStyle element, get(0) throws IndexOutOfBoundsException, which
			// is caught below and leaves payInfo null.
			payStyle = body.getElementsByClass("payStyle").get(0).text();
			System.out.println(payStyle);
			
			payInfo = new HashMap<Integer,String>();
			Element ele0 = body.getElementById("0");
			if (ele0 != null) 
			{
				Elements elts = ele0.getElementsByTag("p");
				StringBuffer sb = new StringBuffer();
				sb.append("充值提示\n");
				for(int j = 0; j < elts.size(); j++)
					sb.append(elts.get(j).text()).append("\n");
				
				payInfo.put(0, sb.toString());
			}
			
			// The payStyle text is JSON. For {"payStyleInfo":[1,3]}, the elements with ids "1" and
			// "3" are read and stored under keys 1 and 3, each as a header line plus one line per
			// p tag. Key 0 is filled above whether or not 0 is listed.
			JSONArray ja = new JSONObject(payStyle).getJSONArray("payStyleInfo");
			for(int i = 0; i < ja.length(); i++)
			{
				Element ele = body.getElementById(ja.getInt(i) + "");
				if (ele != null) 
				{
					Elements elts = ele.getElementsByTag("p");
					StringBuffer sb = new StringBuffer();
					sb.append("充值提示\n");
					for(int j = 0; j < elts.size(); j++)
						sb.append(elts.get(j).text()).append("\n");
					
					payInfo.put(ja.getInt(i), sb.toString());
				}
			}
			
			System.out.println(payInfo.toString());
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		
		Message msg = handler.obtainMessage(PAYENTER, this);
		msg.sendToTarget();
	}
	
	public Map<Integer,String> getPayInfo(){return payInfo;}
	
	public String getPayStyle(){return payStyle;}
}
