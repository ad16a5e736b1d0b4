/*
 * Checks the sign in payDesc's notify block against an MD5 of its other fields plus the private
 * key.
 */
package com.zennobex.android.paycenter;

/**
 * 百度钱包支付结果验签
 */
public class ResultChecker 
{
	/**
	 * @param payDesc statecode={N};order_no={ID};notify={k=v&...&sign=HEX}
	 * @return 2: 验签通过, 1: 验签不通过, 0: 没有可验的notify或sign
	 */
	public static int checkSign(String payDesc)
	{
		int start = payDesc.indexOf("notify={");
		// The block runs to the last closing brace, so notify={} gives an empty content, no sign,
		// and 0.
		int end = payDesc.lastIndexOf('}');
		if (start == -1 || end < start)
			return 0;
		
		StringBuilder content = new StringBuilder();
		String sign = "";
		for (String field : payDesc.substring(start + "notify={".length(), end).split("&"))
		{
			// Other fields keep their order, each followed by &. So a=1&sign=X&b=2 hashes
			// a=1&b=2&key= plus the key.
			if (field.startsWith("sign="))
				sign = field.substring("sign=".length());
			else if (field.length() > 0)
				content.append(field).append("&");
		}
		if (sign.length() == 0)
			return 0;
		
		//与createOrderInfo签名方式相同
		content.append("key=").append(Config.BD_MD5_PRIVATE);
		// The comparison ignores case because the digest is lowercase hex.
		return sign.equalsIgnoreCase(MD5.toMD5(content.toString())) ? 2 : 1;
	}
}
