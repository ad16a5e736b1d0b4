/*
 * Posts a UTF-8 form on a fixed pool of worker threads and parses the reply into a
 * JSONHttpRequestStub as a JSON object or array. The status code from post() is then posted to the
 * main looper, where the stub's listener hears of it. cancel() and the main-thread delivery share
 * the stub's mFinished flag. Whichever sets the flag first is the only callback, provided cancel()
 * is also called on the main thread.
 */
package com.zennobex.android.jgxcore;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 以POST发送表单(UTF-8), 返回JSON的HTTP请求
 * 请求在工作线程进行, 结果在主线程回调
 */
public class JSONHttpRequest 
{
	/**
	 * Used for both the connect and the read timeout, in milliseconds. A timeout is an IOException
	 * and so ends as -1.
	 */
	private static final int TIMEOUT = 20000;
	
	private ExecutorService mExecutor = null;
	private Handler mHandler = null;
	
	/**
	 * @param maxRequests 同时进行的请求数
	 */
	public JSONHttpRequest(Context context, int maxRequests) 
	{
		// At most maxRequests posts run at once, and later ones wait in the pool's queue.
		mExecutor = Executors.newFixedThreadPool(maxRequests);
		// Results are delivered through the main looper, so listener callbacks never run on a
		// worker thread.
		mHandler = new Handler(context.getMainLooper());
	}
	
	public JSONHttpRequestStub request(final String url, final List<NameValuePair> params, JSONHttpRequestListener listener, Object userData)
	{
		final JSONHttpRequestStub stub = new JSONHttpRequestStub();
		stub.mListener = listener;
		stub.mUserData = userData;
		mExecutor.execute(new Runnable()
		{
			public void run() 
			{
				// Runs on a worker thread, and post() fills the stub's JSON field before the code
				// is handed to the main thread.
				final int code = post(stub, url, params);
				mHandler.post(new Runnable()
				{
					public void run() 
					{
						// If cancel() ran first, it already set the flag and reported the cancel,
						// so this finished post is dropped. The network request itself is never
						// interrupted.
						if(stub.mFinished)//已取消
							return;
						stub.mFinished = true;
						// Only 200 with a JSON object or array counts as done. Any other status,
						// or -1, goes to OnJSONRequestError with that code.
						if(code == HttpURLConnection.HTTP_OK)
							stub.mListener.OnJSONRequestDone(stub);
						else
							stub.mListener.OnJSONRequestError(stub, code);
					}
				});
			}
		});
		return stub;
	}
	
	/**
	 * 取消请求: 回调OnJSONRequestCancel, 之后这个请求不再回调
	 */
	public void cancel(JSONHttpRequestStub stub)
	{
		// A second cancel, or a cancel after the result was delivered, does nothing.
		if(!stub.mFinished)
		{
			stub.mFinished = true;
			stub.mListener.OnJSONRequestCancel(stub);
		}
	}
	
	/**
	 * @return 200: 返回的JSON已放到stub; HTTP错误码; -1: 连接失败或返回的不是JSON
	 */
	private int post(JSONHttpRequestStub stub, String url, List<NameValuePair> params)
	{
		try 
		{
			StringBuilder body = new StringBuilder();
			for(NameValuePair nvp : params)
			{
				// Joins URL-encoded name=value pairs with &. A null value keeps the name with an
				// empty value, so [a=1, b=null] gives a=1&b=.
				if(body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(nvp.getName(), "UTF-8")).append('=');
				if(nvp.getValue() != null)
					body.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
			}
			
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			
			int code = connection.getResponseCode();
			// A non-200 status is returned without reading the body, so the stub's JSON fields
			// stay null.
			if(code != HttpURLConnection.HTTP_OK)
				return code;
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for(int n; (n = in.read(buf)) != -1;)
				reply.write(buf, 0, n);
			in.close();
			
			// nextValue reads only the first JSON value. A bare string, number or boolean reply
			// falls to -1, and an empty reply throws JSONException, which also gives -1.
			Object json = new JSONTokener(reply.toString("UTF-8")).nextValue();
			if(json instanceof JSONObject)
				stub.mJSONObject = (JSONObject)json;
			else if(json instanceof JSONArray)
				stub.mJSONArray = (JSONArray)json;
			else
				return -1;
			return code;
		} 
		catch (IOException e) 
		{
			return -1;
		} 
		catch (JSONException e) 
		{
			return -1;
		}
	}
}
