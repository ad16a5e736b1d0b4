// Stand-in for the Baidu wallet SDK's PayCallBack: receives the answer of BaiduPay.doPay().
package com.baidu.android.pay;

public interface PayCallBack
{
	void onPayResult(int stateCode, String payDesc);

	boolean isHideLoadingDialog();
}
