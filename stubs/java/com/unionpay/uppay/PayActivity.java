// Stand-in for the UnionPay SDK's PayActivity: finishes at once with RESULT_OK and pay_result "cancel" unless a test called answer().
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity
{
	private static volatile String payResult = "cancel";

	public static void answer(String result)
	{
		payResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// It closes at once with no pay screen, unlike UnionPay's.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
		finish();
	}
}
