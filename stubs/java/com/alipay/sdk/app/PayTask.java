// Stand-in for the Alipay SDK's PayTask: pay() answers resultStatus 6001 (cancelled) unless a test called answer().
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	private static volatile String resultStatus = "6001";

	public static void answer(String status)
	{
		resultStatus = status;
	}

	public PayTask(Activity activity)
	{
	}

	public String pay(String orderInfo)
	{
		// Returns at once with an empty memo and result, whereas Alipay's PayTask runs the payment
		// first.
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
