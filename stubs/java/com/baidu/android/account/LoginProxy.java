// Stand-in for the Baidu sign-in SDK's LoginProxy: login() fails (nobody signed in) unless a test called answer() with an access token.
package com.baidu.android.account;

import android.app.Activity;
import android.os.Bundle;

public class LoginProxy
{
	private static final LoginProxy INSTANCE = new LoginProxy();
	private static volatile String accessToken = null;

	public static void answer(String token)
	{
		accessToken = token;
	}

	public static LoginProxy getInstance()
	{
		return INSTANCE;
	}

	public void login(Activity activity, AccountListener listener, String appId)
	{
		String token = accessToken;
		if (token == null)
		{
			listener.onFail();
			return;
		}
		Bundle result = new Bundle();
		result.putString("access_token", token);
		listener.onComplete(result);
	}
}
