/*
 * Hashes the string's UTF-8 bytes with MD5 through Util.digest.
 */
package com.zennobex.android.paycenter;

public class MD5 
{
	/**
	 * @return 字符串的MD5, 32位小写十六进制
	 */
	public static String toMD5(String str)
	{
		return Util.digest("MD5", str);
	}
}
