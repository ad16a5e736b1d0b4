// Stand-in for the Heepay SDK's HeepayServiceHelper: says the service is there; pay() answers bill_status -2 (not completed) unless a test called answer().
package com.junnet.heepay.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

public class HeepayServiceHelper
{
	private static volatile int billStatus = -2;

	public static void answer(int status)
	{
		billStatus = status;
	}

	public HeepayServiceHelper(Activity activity)
	{
	}

	/**
	 * It always reports the service as installed, where the SDK checks the device first.
	 */
	public void isHeepayServiceInstalled(Handler handler)
	{
		handler.sendEmptyMessage(1048581);
	}

	public void pay(Bundle params, Handler handler, int requestCode)
	{
		String json = "{\"bill_status\":" + billStatus + ",\"bill_no\":" + JSONObject.quote(params.getString("bn")) + "}";
		handler.obtainMessage(1048579, json).sendToTarget();
	}
}
