// Stand-in for the Baidu wallet SDK's BaiduPay: init() succeeds; doPay() answers state code 2 (cancelled) unless a test called answer().
package com.baidu.android.pay;

import android.content.Context;

import java.util.Map;

public class BaiduPay
{
	private static final BaiduPay INSTANCE = new BaiduPay();
	private static volatile int answerState = 2;
	private static volatile String answerNotify = "";

	public static void answer(int stateCode, String notify)
	{
		answerState = stateCode;
		answerNotify = notify;
	}

	public static BaiduPay getInstance()
	{
		return INSTANCE;
	}

	public void init(Context context, Map<String, String> params, InitCallBack callBack)
	{
		callBack.onComplete(true);
	}

	public void setOrientation(Context context, int orientation)
	{
	}

	/**
	 * doPay shows no pay screen and calls back at once, whereas the wallet SDK answers only after
	 * its own pay screens.
	 */
	public void doPay(Context context, String orderInfo, PayCallBack callBack, Map<String, String> extras)
	{
		int state = answerState;
		String desc = "statecode={" + state + "};order_no={" + orderNo(orderInfo) + "};notify={" + answerNotify + "}";
		callBack.onPayResult(state, desc);
	}

	private static String orderNo(String orderInfo)
	{
		for (String pair : orderInfo.split("&"))
		{
			if (pair.startsWith("order_no="))
			{
				return pair.substring("order_no=".length());
			}
		}
		return "";
	}
}
