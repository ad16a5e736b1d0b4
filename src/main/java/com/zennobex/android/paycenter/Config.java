/*
 * Holds shared static settings for the payment classes. The key and id fields start null, so each
 * must be assigned before its payment channel runs; for example, WX_AppId must be set before
 * WXPayEntryActivity runs.
 */
package com.zennobex.android.paycenter;

public class Config 
{
	public static String WX_AppId = null;//微信平台申请得到的Appid
	public static String WX_AppKey = null;
	public static String WX_PARTNER_ID = null;
	
	//贝付宝支付
	public static String BD_AppId = null;
	public static String BD_RequestURLCB = "http://pay.example/pay/baifubaocb";//异步回调地址
	public static String BD_MD5_PRIVATE = null;
	
	//屏幕方向
	public static final int ORIENTATION_PORTRAIT = 1;//竖屏
	public static final int ORIENTATION_LANDSCAPE = 2;//横屏
	/**
	 * -1 matches neither ORIENTATION constant.
	 */
	public static int ScreenOrientation = -1;
	
	//翼支付 代理商id
	public static String JK_AgentId = null;
	
	public static String RequestOrderInfoURL = "http://pay.example/pay/common";
}
