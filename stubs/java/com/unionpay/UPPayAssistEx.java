// Stand-in for the UnionPay SDK's UPPayAssistEx: starts the given pay activity for a result (request code 10) with tn and mode.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx
{
	public static final int REQUEST_CODE = 10;

	// The two unnamed Strings are passed as null by the project and are not used.
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String unused1, String unused2, String tn, String mode)
	{
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
