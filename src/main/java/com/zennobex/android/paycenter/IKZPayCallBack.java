package com.zennobex.android.paycenter;

/**
 * 支付结果回调
 */
public interface IKZPayCallBack 
{
	/**
	 * @param result 100: 支付成功, -100: 支付失败
	 * @param extra 充值卡支付失败时的订单号
	 */
	public void onFinished(int result, String extra);
}
