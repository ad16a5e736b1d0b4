/*
 * Per-request handle; post() sets at most one JSON field, matching the reply's top-level type.
 */
package com.zennobex.android.jgxcore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次请求: 返回的JSON和请求时给的userData
 */
public class JSONHttpRequestStub 
{
	public JSONObject mJSONObject = null;
	public JSONArray mJSONArray = null;
	public Object mUserData = null;
	
	JSONHttpRequestListener mListener = null;
	boolean mFinished = false;//已回调(完成,出错或取消)
}
