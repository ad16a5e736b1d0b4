/*
 * Callbacks that JSONHttpRequest makes on the main thread, each request getting at most one of
 * them.
 */
package com.zennobex.android.jgxcore;

/**
 * JSONHttpRequest的回调, 都在主线程调用
 */
public interface JSONHttpRequestListener 
{
	public void OnJSONRequestDone(JSONHttpRequestStub stub);
	
	/**
	 * @param code HTTP错误码, 连接失败或返回的不是JSON时为-1
	 */
	public void OnJSONRequestError(JSONHttpRequestStub stub, int code);
	
	public void OnJSONRequestCancel(JSONHttpRequestStub stub);
}
