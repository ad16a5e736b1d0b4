/*
 * Resource lookup by name, hex digests, and reading the card gateway's reply.
 */
package com.zennobex.android.paycenter;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util 
{
	/**
	 * 按类型和名字取应用的资源id
	 */
	public static int getResuourceId(Context context, String type, String name)
	{
		// getIdentifier gives 0 when the app's package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * @return 字符串的SHA-1, 小写十六进制
	 */
	public static String sha1(String str)
	{
		return digest("SHA-1", str);
	}
	
	static String digest(String algorithm, String str)
	{
		try 
		{
			StringBuilder sb = new StringBuilder();
			// Each byte is masked to 0..255 and written as two lowercase hex digits, so MD5 gives
			// 32 characters and SHA-1 gives 40.
			for (byte b : MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			// Java must provide MD5, SHA-1 and UTF-8, so these failures are unexpected and are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} 
		catch (UnsupportedEncodingException e) 
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * 充值卡网关返回的支付结果  (pay_result=P: 支付成功)
	 * @return 结果字母, 没有时为""
	 */
	public static String get19PayResult(String reply)
	{
		// trim drops a trailing newline, so order_id=1&pay_result=P\n gives P. Only the first
		// pay_result field counts.
		for (String field : reply.trim().split("&"))
		{
			if (field.startsWith("pay_result="))
				return field.substring("pay_result=".length());
		}
		return "";
	}
}
