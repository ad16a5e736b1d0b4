// Stand-in for the Baidu sign-in SDK's AccountListener: receives the answer of LoginProxy.login().
package com.baidu.android.account;

import android.os.Bundle;

public interface AccountListener
{
	void onComplete(Bundle result);

	void onFail();
}
