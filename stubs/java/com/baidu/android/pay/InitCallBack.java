// Stand-in for the Baidu wallet SDK's InitCallBack: told when BaiduPay.init() is done.
package com.baidu.android.pay;

public interface InitCallBack
{
	void onComplete(boolean result);
}
