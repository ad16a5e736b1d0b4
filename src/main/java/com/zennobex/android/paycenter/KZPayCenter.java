/*
 * Runs in-app purchases through several payment SDKs and confirms their outcomes with a server by
 * polling. payPurchase records the item and opens KZPayActivity. pay(style) then requests an order
 * id from a per-style URL, and the reply feeds doPay, which launches the matching SDK. SDK
 * outcomes reach the caller through IKZPayCallBack as 100 (success or pending) or -100 (failure).
 * Orders that have an id are kept in mOrderList and saved to a private file. requestOrderInfo
 * polls the server about unconfirmed orders on a Timer, and confirmed results wait in mNotifyList
 * until update passes them to native code. mHandler moves work from timer and SDK threads onto its
 * own looper.
 */
package com.zennobex.android.paycenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.android.account.AccountListener;
import com.baidu.android.account.LoginProxy;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestListener;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KZPayCenter {
	public static final int ZFB = 1;
	public static final int CFT = 2;
	public static final int WY = 3;
	public static final int CZK = 4;
	public static final int BD = 5;
	public static final int WXZF = 6;
	public static final int ZZF = 7;
	public static final int JK = 8;

	private String TAG = "Platform";
	private final String mHistoryFileName = "kzpayhistory.dat";
	private String mIMEI = "";
	private String mPackageName = "";
	private String mGVersion = "";
	private Activity mActivity = null;
	private String requestStatusURL = "http://p.paycenter.example/pay/common";
	private String ServerId = null;
	private String Session = null;
	private boolean mNeedNotifyLoginStatus = false;
	private boolean isLogined = false;
	private int loginStatus = -1;
	private ProgressDialog mProgressDialog = null;
	private JSONHttpRequestStub mRequestOrder = null;
	private Timer mRequestScheduleTimer = null;
	private JSONHttpRequest mJSONHttpRequest = null;

	private int mRequestInterval = 20000;
	private int mTryRequestCount = 10;
	private boolean mStarted = false;

	/**
	 * Queue of finished payments waiting for update to deliver them to native code; every access
	 * is inside synchronized blocks because listener, timer and SDK threads add to it.
	 */
	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();
	/**
	 * Order ids whose status query is in flight, so requestOrderInfo never asks about the same
	 * order twice before the previous reply, error or cancel releases it.
	 */
	private Hashtable<String, PayInfo> mRequestStatusList = new Hashtable<String, PayInfo>();
	/**
	 * Every order that has received an id, keyed by that id; save writes this table to
	 * mHistoryFileName and load rebuilds it, so polling can resume after a restart.
	 */
	private Hashtable<String, PayInfo> mOrderList = new Hashtable<String, PayInfo>();

	private PayInfo mCurPayInfo = null;
	private int payStyle = -1;
	/**
	 * Styles offered to KZPayActivity, built from the constants: {"payStyleInfo":[1,3,4,5,6,8]}.
	 * CFT and ZZF are not listed.
	 */
	private String payStyleInfo = "{" + "\"payStyleInfo\":" + "[" + ZFB + ","
			+ WY + "," + CZK + "," + BD + "," + WXZF + "," + JK + "]" + "}";

	private IWXAPI wxAPi;

	private HeepayServiceHelper heepayHelper = null;
	private String token_id = null;

	/**
	 * Single shared instance; it stays null until init runs, so getInstance returns null before
	 * then.
	 */
	private static KZPayCenter payCenter;

	private IKZPayCallBack payCallBack = null;

	// Card payment parameters returned with the order
	private String verifystring = "";
	private String cardnum1 = "";
	private String cardnum2 = "";
	private String pm_id = "";
	private String pc_id = "";

	private String act;
	private String dt;
	private String psd;

	/**
	 * Creates the shared instance only on the first call; later calls with another activity are
	 * ignored, and onResume is what swaps the activity.
	 */
	public static void init(Activity activity) {
		if (payCenter == null) {
			payCenter = new KZPayCenter(activity);
		}
	}

	public static KZPayCenter getInstance() {
		return payCenter;
	}

	/**
	 * SDKs and device details are set up before the saved orders are loaded, and setJavaObject
	 * runs last, after the native library has been loaded by the static block.
	 */
	public KZPayCenter(Activity activity) {
		mActivity = activity;
		initSDK();
		initMessage();
		mJSONHttpRequest = new JSONHttpRequest(mActivity, 2);
		load();
		setJavaObject();
		Log.v(TAG, "KZPayCenter");
	}

	/**
	 * The device id falls back to the Wi-Fi MAC address when the telephony id is null or empty.
	 * The version name falls back to "0" when it can't be read.
	 */
	private void initMessage() {
		TelephonyManager tel = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			mIMEI = tel.getDeviceId();
		}
		if (TextUtils.isEmpty(mIMEI)) {
			WifiManager wm = (WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}
		mPackageName = mActivity.getPackageName();
		try {
			mGVersion = mActivity.getPackageManager().getPackageInfo(
					mPackageName, 0).versionName;
		} catch (Exception e) {
			mGVersion = "0";
		}
	}

	private void initSDK() {
		// The IWXAPI handle created here is reused by pay for its version check and by sendPayReq.
		wxAPi = WXAPIFactory.createWXAPI(mActivity, Config.WX_AppId);
		// 百度
		Map<String, String> params = new HashMap<String, String>();
		params.put("sp", Config.BD_AppId);
		BaiduPay.getInstance().init(mActivity, params, new InitCallBack() {

			@Override
			public void onComplete(boolean result) {
				Log.v(TAG, "-初始化完成：" + result);
			}
		});
		// 设置支付界面切换显示模式
		BaiduPay.getInstance().setOrientation(mActivity,
				Config.ScreenOrientation);
	}

	public void showMessage(final String str) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Delivers queued results only while a purchase session is started. The loop and the clear run
	 * under one lock, so entries added by other threads are never cleared without being delivered.
	 */
	public void update() {
		if (mStarted) {
			synchronized (mNotifyList) {
				for (int i = 0; i < mNotifyList.size(); i++) {
					PayInfo payinfo = mNotifyList.elementAt(i);
					Log.v(TAG, "update方法内: " + payinfo.mOrderID);
					nativeOnPayDone(payinfo.mStatus, payinfo.mProductId,
							payinfo.mOrderID, payinfo.mUserData);
					Log.v(TAG, "nativeOnPayDone end");
				}
				mNotifyList.clear();
			}
		}
	}

	/**
	 * interval is in seconds (20 becomes 20000 ms). Each stored order gets count polling attempts,
	 * and orders with a known result (mStatus not -1) are queued again for delivery. A poll then
	 * runs at once.
	 */
	public void startPurchase(int interval, int count) {
		Log.v(TAG, "startPurchase-----------------------");
		mStarted = true;
		mRequestInterval = interval * 1000;
		mTryRequestCount = count;
		mNotifyList.clear();
		Log.v(TAG, mOrderList.size() + "");
		synchronized (mOrderList) {
			Enumeration<PayInfo> enumeration = mOrderList.elements();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					PayInfo payinfo = enumeration.nextElement();
					payinfo.mRequestCount = mTryRequestCount;
					if (-1 != payinfo.mStatus) {
						synchronized (mNotifyList) {
							mNotifyList.add(payinfo);
						}
					}
				}
			}
		}
		// requestOrderInfo schedules the next poll only after a reply, so if no order qualifies,
		// polling stops until something calls it again.
		requestOrderInfo();
	}

	/**
	 * Ids that are not in mOrderList are ignored. Otherwise the order is removed and the file is
	 * rewritten, so it is not reloaded or polled later.
	 */
	public void finishPurchase(String orderid) {
		Log.v(TAG, "finishPay " + mOrderList.size());
		PayInfo payinfo = mOrderList.get(orderid);
		if (payinfo != null) {
			synchronized (mOrderList) {
				mOrderList.remove(orderid);
				save();
			}
		}
		Log.v(TAG, "finishPay " + mOrderList.size());
	}

	public void stopPurchase() {
		Log.v(TAG, "stopPurchase ");
		mStarted = false;
	}

	/**
	 * Only records the item in mCurPayInfo; the order id stays "" until the server replies. The
	 * actual request waits for pay to choose a style.
	 */
	public void payPurchase(String productid, String name, String price,
			String desc, String servername, String cburl, String uid,
			String channel, String userdata) {
		Log.v(TAG, "payPurchase");
		mCurPayInfo = new PayInfo();
		mCurPayInfo.mProductId = productid;
		mCurPayInfo.mName = name;
		mCurPayInfo.mPrice = price;
		mCurPayInfo.mDesc = desc;
		mCurPayInfo.mServerName = servername;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannelID = channel;
		mCurPayInfo.mUserData = userdata;
		Log.v(TAG, mCurPayInfo.toString());
		// Posting through mHandler starts the activity on the handler's looper thread rather than
		// the caller's thread.
		mHandler.sendEmptyMessage(PAYENTER);
	}

	/**
	 * Returns null for styles without a case, such as CFT and ZZF.
	 */
	private String getRequestURL(int i) {
		String url = null;
		switch (i) {
		case ZFB:
			url = "http://p.paycenter.example/pay/alipay";
			break;
		case WY:
			url = "http://p.paycenter.example/pay/unionpay";
			break;
		case CZK:
			url = "http://p.paycenter.example/pay/card19";
			break;
		case BD:
			url = "http://p.paycenter.example/pay/baifubao";
			break;
		case WXZF:
			url = "http://p.paycenter.example/pay/weixin";
			break;
		case JK:
			url = "http://p.paycenter.example/pay/heepay";
			break;
		}
		return url;
	}

	/**
	 * Any earlier order request still in flight is cancelled first, so mRequestOrderListener only
	 * acts on the newest stub.
	 */
	private void doRequestOrderId(final int style) {

		// model=1 marks an order-creation request; model=2 in requestOrderInfo marks a status
		// query.
		if (mRequestOrder != null) {
			mJSONHttpRequest.cancel(mRequestOrder);
		}

		Log.v(TAG, "requestOrderid");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("model", "1"));
		nvps.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
		nvps.add(new BasicNameValuePair("itemid", mCurPayInfo.mProductId));
		nvps.add(new BasicNameValuePair("price", mCurPayInfo.mPrice));
		nvps.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
		nvps.add(new BasicNameValuePair("pkgid", mActivity.getPackageName()));
		nvps.add(new BasicNameValuePair("channel", mCurPayInfo.mChannelID));
		nvps.add(new BasicNameValuePair("device_type", "ANDK"));
		nvps.add(new BasicNameValuePair("imei", mIMEI));
		nvps.add(new BasicNameValuePair("gversion", mGVersion));
		nvps.add(new BasicNameValuePair("device_id", Build.MODEL));
		nvps.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));
		nvps.add(new BasicNameValuePair("name", mCurPayInfo.mName));
		nvps.add(new BasicNameValuePair("desc", mCurPayInfo.mDesc));
		// CZK sends the account, password and date saved by pay as cardnum1, cardnum2 and
		// order_date.
		if (style == CZK) {
			nvps.add(new BasicNameValuePair("cardnum1", act));
			nvps.add(new BasicNameValuePair("cardnum2", psd));
			nvps.add(new BasicNameValuePair("version_id", "2.00"));
			nvps.add(new BasicNameValuePair("merchant_id", "YOUR_MERCHANT_ID"));
			nvps.add(new BasicNameValuePair("order_date", dt));
			nvps.add(new BasicNameValuePair("currency", "RMB"));
		} else if (style == WXZF) {
			nvps.add(new BasicNameValuePair("appid", Config.WX_AppId));
			nvps.add(new BasicNameValuePair("body", mCurPayInfo.mName));
			nvps.add(new BasicNameValuePair("fee_type", "1"));
			nvps.add(new BasicNameValuePair("spbill_create_ip", getIPAddress()));
		} else if (style == BD) {
			nvps.add(new BasicNameValuePair("appid", Config.BD_AppId));
		} else if (style == ZFB) {

		} else if (style == JK) {
			nvps.add(new BasicNameValuePair("agent_id", Config.JK_AgentId));
			nvps.add(new BasicNameValuePair("pay_type", "10"));
			nvps.add(new BasicNameValuePair("return_url",
					"http://www.gamemaker.example/"));
			nvps.add(new BasicNameValuePair("user_ip", getIPAddress()));
			nvps.add(new BasicNameValuePair("goods_name", mCurPayInfo.mName));
		}
		// mCurPayInfo rides along as the request's user data; the listener itself reads
		// mCurPayInfo directly.
		mRequestOrder = mJSONHttpRequest.request(getRequestURL(style), nvps,
				mRequestOrderListener, mCurPayInfo);
		showProgressDialog();
	}

	/**
	 * Only one dialog exists at a time. If the user cancels it, the reference is cleared and
	 * cancel() drops the pending order request.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("连接中...");
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mProgressDialog = null;
							cancel();
						}
					});
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void ShowToast(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An order that already has an id is stored and saved even when the user backs out, so polling
	 * can still learn whether it was paid. Before the server replies the id is "", so nothing is
	 * stored.
	 */
	private void cancel() {
		if (mCurPayInfo != null && !mCurPayInfo.mOrderID.equals("")) {
			synchronized (mOrderList) {
				mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
				save();
			}
		}
		if (mRequestOrder != null) {
			mJSONHttpRequest.cancel(mRequestOrder);
			mRequestOrder = null;
		}
	}

	/**
	 * Shows a retry toast, keeps any order that already has an id, and drops the pending request.
	 */
	private void onError() {
		ShowToast("网络错误，请重试.");
		cancel();
	}

	/**
	 * File layout: an int count, then per order two ints (mStatus, mServerStatus) and five
	 * modified-UTF strings, in the same order save writes them. A missing or short file leaves
	 * whatever was read so far.
	 */
	private void load() {
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(
					new File(mActivity.getFilesDir(), mHistoryFileName)));
			int n = dis.readInt();
			for (int i = 0; i < n; ++i) {
				PayInfo payinfo = new PayInfo();
				payinfo.mStatus = dis.readInt();
				payinfo.mServerStatus = dis.readInt();
				// -1 means the order was never polled; turning it into STATUS_FAILED (0) makes
				// requestOrderInfo query it again. mRequestCount stays -1, which means no limit
				// until startPurchase sets one.
				if (-1 == payinfo.mServerStatus) {
					payinfo.mServerStatus = PayInfo.STATUS_FAILED;
				}
				payinfo.mProductId = dis.readUTF();
				payinfo.mOrderID = dis.readUTF();
				payinfo.mCBURL = dis.readUTF();
				payinfo.mChannelID = dis.readUTF();
				payinfo.mUserData = dis.readUTF();
				mOrderList.put(payinfo.mOrderID, payinfo);
			}
			dis.close();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Rewrites the whole file from mOrderList; callers hold the mOrderList lock so the count
	 * matches the entries written. Only the seven fields read by load are kept.
	 */
	private void save() {
		try {
			DataOutputStream dos = new DataOutputStream(
					new FileOutputStream(new File(mActivity.getFilesDir(),
							mHistoryFileName)));
			dos.writeInt(mOrderList.size());
			Enumeration<PayInfo> enumeration = mOrderList.elements();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					PayInfo payinfo = enumeration.nextElement();
					dos.writeInt(payinfo.mStatus);
					dos.writeInt(payinfo.mServerStatus);
					dos.writeUTF(payinfo.mProductId);
					dos.writeUTF(payinfo.mOrderID);
					dos.writeUTF(payinfo.mCBURL);
					dos.writeUTF(payinfo.mChannelID);
					dos.writeUTF(payinfo.mUserData);
				}
			}
			dos.flush();
			dos.close();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Any pending timer is cancelled first, so only one polling chain runs at a time.
	 */
	private void requestOrderInfo() {
		Log.v(TAG, "requestOrderInfo");
		if (mRequestScheduleTimer != null) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = null;
		Vector<PayInfo> requestlist = new Vector<PayInfo>();
		synchronized (mOrderList) {
			Enumeration<PayInfo> enu = mOrderList.elements();
			if (enu != null) {
				while (enu.hasMoreElements()) {
					PayInfo payinfo = enu.nextElement();
					// mRequestCount -1 means unlimited. A positive count is spent on each pass
					// even when the order is then skipped, so an order with count 1 gets one
					// chance.
					if (-1 == payinfo.mRequestCount
							|| payinfo.mRequestCount > 0) {
						if (-1 != payinfo.mRequestCount) {
							--payinfo.mRequestCount;
						}
						// Only orders whose server status is 0 are queued. Statuses 1 and 2 from
						// the server mark final results and stop polling for that order.
						if (payinfo.mServerStatus == PayInfo.STATUS_FAILED) {
							synchronized (mRequestStatusList) {
								if (mRequestStatusList.get(payinfo.mOrderID) == null) {
									mRequestStatusList.put(payinfo.mOrderID,
											payinfo);
									requestlist.add(payinfo);
								}
							}
						}
					}
				}
			}
		}
		// Ids are joined with commas and no trailing comma, for example "a,b,c".
		if (!requestlist.isEmpty()) {
			String orders = "";
			for (int i = 0; i < requestlist.size(); i++) {
				String orderid = requestlist.elementAt(i).mOrderID;
				orders = orders + orderid;
				if (i != requestlist.size() - 1) {
					orders = orders + ",";
				}
			}
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("model", "2"));
			nvps.add(new BasicNameValuePair("payIds", orders));
			mJSONHttpRequest.request(Config.RequestOrderInfoURL, nvps,
					mGetOrdersStatusListener, requestlist);
		} else {
			Log.v(TAG, "requestlist.isEmpty");
		}
	}

	/**
	 * The TimerTask runs on the Timer's thread, so it only posts REQUESTORDERINFO and lets
	 * mHandler run requestOrderInfo on its looper.
	 */
	private void scheduleNextRequest(int time) {
		if (mRequestScheduleTimer != null) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = new Timer();
		mRequestScheduleTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(REQUESTORDERINFO);
			}
		}, time);
	}

	private final int PAYENTER = 0;
	private final int REQUESTORDERINFO = 1;
	private final int REQUESTORDERID = 2;
	private final int GETPAYSTYLE = 3;

	private void payEnter() {
		mActivity.startActivity(getPayIntent());
	}

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds
	 * KZPayCenter. Every case runs there, including the ones posted by the Timer and by
	 * HeepayServiceHelper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAYENTER:
				payEnter();
				break;
			case REQUESTORDERINFO:
				requestOrderInfo();
				break;
			case REQUESTORDERID:
				doRequestOrderId(payStyle);
				break;
			case GETPAYSTYLE:
				getPayStyle();
				break;
			// Heepay pay result
			case 1048579:
				jkPayDone(msg.obj.toString());
				break;
			// Heepay service check done
			case 1048581:
				jkPay();
				break;
			}

		}
	};

	/**
	 * Handles the reply to doRequestOrderId. A valid reply carries payId plus msg, and msg holds
	 * the style-specific payload for doPay.
	 */
	private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener() {

		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			// Replies for a stub that has since been replaced or cancelled are ignored.
			if (mRequestOrder == stub) {
				mRequestOrder = null;
				if (stub.mJSONObject != null && stub.mJSONObject.has("payId")) {
					String msg;
					try {
						mCurPayInfo.mOrderID = stub.mJSONObject
								.getString("payId");
						msg = stub.mJSONObject.getString("msg");
						Log.v(TAG, "requestOrderID-->OrderID--> "
								+ mCurPayInfo.mOrderID);
						Log.v(TAG, "requestOrderID-->msg--> " + msg);
					} catch (Exception e) {
						onError();
						return;
					}

					// The order is stored and saved before the SDK is launched, so a crash during
					// payment still leaves it to be polled.
					synchronized (mOrderList) {
						mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
						save();
					}
					// For CZK, msg is JSON holding the card fields that Task later posts. A parse
					// failure is only logged, and the payment still proceeds with the earlier
					// values.
					if (payStyle == CZK) {
						try {
							JSONObject jo = new JSONObject(msg);
							cardnum1 = jo.getString("cardnum1");
							cardnum2 = jo.getString("cardnum2");
							verifystring = jo.getString("verifystring");
							pm_id = jo.getString("pm_id");
							pc_id = jo.getString("pc_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						doPay(null);
					} else if (payStyle == WXZF) {
						try {
							JSONObject jo = new JSONObject(msg);
							mCurPayInfo.noncestr = jo.getString("noncestr");
							mCurPayInfo.prepayid = jo.getString("prepayid");
							mCurPayInfo.timestamp = jo.getString("timestamp");
						} catch (JSONException e) {
							e.printStackTrace();
							Log.v(TAG, "微信支付 创建订单解析 json发生异常");
						}
						doPay(null);
					} else {
						// For ZFB, WY and JK, msg is passed through unchanged as the SDK's order
						// string, transaction number or token id.
						doPay(msg);
					}
					hideProgressDialog();
				} else {
					onError();
				}
			}
		}

		@Override
		public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
			mRequestOrder = null;
			hideProgressDialog();
			onError();
		}

		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			mRequestOrder = null;
			hideProgressDialog();
		}
	};

	/**
	 * Handles status replies. The server's status code decides each order's fate: 1 queues a
	 * success, 2 queues a failure, 4 drops the order, and 3 or anything else resets it to 0 so it
	 * is queued again on the next pass.
	 */
	private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {

		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			try {
				if (stub.mJSONArray != null) {
					JSONArray jsarray = stub.mJSONArray;
					synchronized (mOrderList) {
						for (int i = 0; i < jsarray.length(); i++) {
							JSONObject item = jsarray.getJSONObject(i);
							if (item.has("payId") && item.has("status")) {
								String orderid = item.getString("payId");
								PayInfo payinfo = mOrderList.get(orderid);
								if (payinfo != null) {
									payinfo.mServerStatus = item
											.getInt("status");
									Log.v(TAG, "orderid: " + payinfo.mOrderID
											+ ", " + payinfo.mServerStatus);
									// mServerStatus takes the server's value first, so cases 1 and
									// 2 keep it and requestOrderInfo stops polling those orders.
									switch (payinfo.mServerStatus) {
									case 1:
										payinfo.mStatus = PayInfo.STATUS_SUCCESSFUL;
										synchronized (mNotifyList) {
											mNotifyList.add(payinfo);
										}
										break;
									case 2:
										payinfo.mStatus = PayInfo.STATUS_FAILED;
										synchronized (mNotifyList) {
											mNotifyList.add(payinfo);
										}
										break;
									case 3:
										payinfo.mServerStatus = PayInfo.STATUS_FAILED;
										break;
									// The order leaves mOrderList in memory only; the file is next
									// rewritten by whichever call saves next.
									case 4:
										mOrderList.remove(orderid);
										break;
									default:
										payinfo.mServerStatus = PayInfo.STATUS_FAILED;
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				;
			}

			// The reply, error and cancel paths all release the in-flight marks and schedule the
			// next poll, so one failed query never stops polling.
			Vector<PayInfo> requestlist = (Vector<PayInfo>) stub.mUserData;
			if (requestlist != null) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
					}
				}
			}
			scheduleNextRequest(mRequestInterval);
		}

		@Override
		public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
			Vector<PayInfo> requestlist = (Vector<PayInfo>) stub.mUserData;
			if (requestlist != null) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
					}
				}
			}
			scheduleNextRequest(mRequestInterval);
		}

		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			Vector<PayInfo> requestlist = (Vector<PayInfo>) stub.mUserData;
			if (requestlist != null) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
					}
				}
			}
			scheduleNextRequest(mRequestInterval);
		}

	};

	/**
	 * Passes the current item details and the offered style list to KZPayActivity as string
	 * extras.
	 */
	private Intent getPayIntent() {
		Intent intent = new Intent(mActivity, KZPayActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("account", mCurPayInfo.mUID);
		bundle.putString("server", mCurPayInfo.mServerName);
		bundle.putString("product", mCurPayInfo.mName);
		bundle.putString("price", mCurPayInfo.mPrice);
		bundle.putString("styleInfo", payStyleInfo);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Stores the card account, password and date for CZK. It replaces mActivity with a and keeps
	 * an earlier callback when callBack is null. The order request itself runs later on mHandler.
	 */
	public void pay(Activity a, int _style, String account, String password,
			String dateTime, IKZPayCallBack callBack) {
		Log.v(TAG, "KZPayCenter-->pay");
		if (callBack != null) {
			payCallBack = callBack;
		}
		act = account;
		psd = password;
		dt = dateTime;
		mActivity = a;
		payStyle = _style;
		// WXZF is refused with a toast, and no order is created, when the installed app reports an
		// API level below the SDK's required constant.
		if (payStyle == WXZF && wxAPi.getWXAppSupportAPI() < 0x22000001) {
			showMessage("微信版本过低，或未安装微信");
		} else {
			mHandler.sendEmptyMessage(REQUESTORDERID);
		}
	}

	/**
	 * Launches the SDK for payStyle. msg is the payload from the order reply, or null for styles
	 * whose data was already parsed into fields.
	 */
	public void doPay(String msg) {
		if (payStyle == ZFB) {
			// PayTask.pay blocks, so it runs on its own thread, and payCallBack is invoked from
			// that thread.
			Thread payThread = new Thread() {
				@Override
				public void run() {
					String result = null;
					try {
						PayTask alipay = new PayTask(mActivity);
						result = alipay.pay(msg);
						Log.i(TAG, "AliPay result = " + result);
					} catch (Exception ex) {
						ex.printStackTrace();
						payFailed();
					}
					// subResult pulls the code out of the result, for example
					// "resultStatus={9000};..." gives 9000. Codes 9000 and 8000 report 100 and any
					// other code reports -100.
					switch (Integer.parseInt(subResult(result))) {
					case 8000:
						payCallBack.onFinished(100, null);
						break;
					case 9000:
						payCallBack.onFinished(100, null);
						break;
					default:
						payCallBack.onFinished(-100, null);
						break;
					}
				}
			};
			payThread.start();
		} else if (payStyle == WY) {
			// msg is the transaction number from the order reply; "00" is the mode string handed
			// to UPPayAssistEx.
			UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null,
					null, msg, "00");
		} else if (payStyle == CZK) {
			// The card payment is posted by Task on a worker thread.
			new Thread(new Task(
					"http://203.0.113.10/card/pgworder/orderdirect.do")).start();
		} else if (payStyle == WXZF) {
			sendPayReq(mCurPayInfo.prepayid);
		} else if (payStyle == BD) {
			// BD requires a login first. Only a non-empty access token goes on to bdPay. A failed
			// login queues a failure for update, and payCallBack is not called.
			LoginProxy.getInstance()
					.login(mActivity, new AccountListener() {
						public void onComplete(Bundle paramBundle) {
							String token = paramBundle.getString("access_token");
							if (!TextUtils.isEmpty(token)) {
								bdPay(1, token);
							}
						}

						@Override
						public void onFail() {
							Log.v(TAG, "取消登陆！");
							if (mCurPayInfo != null) {
								mCurPayInfo.mServerStatus = 2;
								mCurPayInfo.mStatus = PayInfo.STATUS_FAILED;
								synchronized (mNotifyList) {
									mNotifyList.add(mCurPayInfo);
								}
							}
						}

					}, Config.BD_AppId);

		} else if (payStyle == JK) {
			// msg is kept as token_id. The install check replies to mHandler, which calls jkPay;
			// the payment result then comes back to mHandler and reaches jkPayDone.
			heepayHelper = new HeepayServiceHelper(mActivity);
			token_id = msg;
			heepayHelper.isHeepayServiceInstalled(mHandler);
		}
	}

	/**
	 * aid must be a numeric string, or Integer.parseInt throws.
	 */
	private void jkPay() {
		Bundle bundle = new Bundle();
		bundle.putString("tid", token_id);
		bundle.putInt("aid", Integer.parseInt(Config.JK_AgentId));
		bundle.putString("bn", mCurPayInfo.mOrderID);
		heepayHelper.pay(bundle, mHandler, 1048578);
	}

	/**
	 * bill_status 1 (paid) and 0 (processing) report 100; -1 and -2 report -100. Any other value
	 * reports nothing, and so does unreadable JSON.
	 */
	private void jkPayDone(String str) {
		try {
			JSONObject json = new JSONObject(str);
			int status = json.getInt("bill_status");
			switch (status) {
			case 1:
				Log.v(TAG, "支付成功");
				payCallBack.onFinished(100, null);
				break;
			case 0:
				Log.v(TAG, "处理中...");
				payCallBack.onFinished(100, null);
				break;
			case -1:
				Log.v(TAG, "支付失败");
				payCallBack.onFinished(-100, null);
				break;
			case -2:
				Log.v(TAG, "支付未完成");
				payCallBack.onFinished(-100, null);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The price is converted to the smallest currency unit: "6.5" times 100 gives 650.0. One unit
	 * is always ordered.
	 */
	private void bdPay(int userType, String bduss) {
		String name = mCurPayInfo.mName;
		float price = Float.parseFloat(mCurPayInfo.mPrice) * 100;
		String number = "1";
		String orderInfo = createOrderInfo(name, price, number);
		Log.d(TAG, orderInfo);

		PayCallBack bdPayCallBack = new PayCallBack() {

			@Override
			public void onPayResult(int stateCode, String payDesc) {
				Log.d(TAG, "rsult=" + stateCode + "#desc=" + payDesc);
				handlepayResult(stateCode, payDesc);
			}

			@Override
			public boolean isHideLoadingDialog() {
				return true;
			}

		};
		// userType and tokenValue are sent as empty strings unless both a user type and a token
		// are supplied.
		Map<String, String> bizExtras = new HashMap<String, String>();
		if (userType != -1 && !TextUtils.isEmpty(bduss)) {
			bizExtras.put("userType", String.valueOf(userType));
			bizExtras.put("tokenValue", bduss);
		} else {
			bizExtras.put("userType", "");
			bizExtras.put("tokenValue", "");
		}

		BaiduPay.getInstance().doPay(mActivity, orderInfo, bdPayCallBack,
				bizExtras);
	}

	/**
	 * Builds two strings with the same keys in the same order. orders carries raw text and is only
	 * used for the MD5 signature; orderInfo carries GBK URL-encoded text and is what gets sent.
	 * The result is orderInfo plus "&sign=" and the digest.
	 */
	private String createOrderInfo(String name, float price, String number) {
		BigDecimal priceFloat = new BigDecimal(price);
		BigDecimal numberInt = new BigDecimal(number);
		BigDecimal total_amount = priceFloat.multiply(numberInt);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String create_time = sdf.format(new Date());

		// With price 650 and number "1", both total_amount and unit_amount come out as 650.
		StringBuffer orders = new StringBuffer("currency=1");

		orders.append("&goods_desc=")
				.append(new String(getUTF8toGBKString(mCurPayInfo.mDesc)))
				.append("&goods_name=")
				.append(new String(getUTF8toGBKString(mCurPayInfo.mName)))
				.append("&input_charset=1")
				.append("&order_create_time=" + create_time)
				.append("&order_no=" + mCurPayInfo.mOrderID)
				.append("&pay_type=2&return_url="
						+ Config.BD_RequestURLCB)
				.append("&service_code=1&sign_method=1")
				.append("&sp_no=" + Config.BD_AppId)
				.append("&total_amount=" + total_amount)
				.append("&transport_amount=0")
				.append("&unit_amount=" + priceFloat.toString())
				.append("&unit_count=" + numberInt.toString())
				.append("&version=2");

		StringBuffer orderInfo = new StringBuffer("currency=1");
		try {
			orderInfo.append("&goods_desc=")
					.append(URLEncoder.encode(mCurPayInfo.mDesc, "GBK"))
					.append("&goods_name=")
					.append(URLEncoder.encode(mCurPayInfo.mName, "GBK"))
					.append("&input_charset=1")
					.append("&order_create_time=" + create_time)
					.append("&order_no=" + mCurPayInfo.mOrderID)
					.append("&pay_type=2&return_url="
							+ Config.BD_RequestURLCB)
					.append("&service_code=1&sign_method=1")
					.append("&sp_no=" + Config.BD_AppId)
					.append("&total_amount=" + total_amount)
					.append("&transport_amount=0")
					.append("&unit_amount=" + priceFloat.toString())
					.append("&unit_count=" + numberInt.toString())
					.append("&version=2");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The signing key is appended only to the signed copy, never to the string that is
		// returned.
		orders.append(
				"&key=")
				.append(Config.BD_MD5_PRIVATE);
		String signed = MD5.toMD5(orders.toString());
		return orderInfo.toString() + "&sign=" + signed;
	}

	/**
	 * Encodes each char as one byte below 128, or as three UTF-8-style bytes otherwise. For
	 * example 'A' gives 0x41 and U+4E2D gives E4 B8 AD. The buffer is sized for the worst case and
	 * trimmed to the bytes used.
	 */
	public static byte[] getUTF8toGBKString(String gbkStr) {
		int n = gbkStr.length();
		byte[] utfBytes = new byte[3 * n];
		int k = 0;
		for (int i = 0; i < n; i++) {
			int m = gbkStr.charAt(i);
			if (m < 128 && m >= 0) {
				utfBytes[k++] = (byte) m;
				continue;
			}
			utfBytes[k++] = (byte) (0xe0 | (m >> 12));
			utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
			utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
		}
		if (k < utfBytes.length) {
			byte[] tmp = new byte[k];
			System.arraycopy(utfBytes, 0, tmp, 0, k);
			return tmp;
		}
		return utfBytes;
	}

	/**
	 * Reports the outcome through payCallBack: true becomes 100 and false becomes -100.
	 */
	public void payDone(boolean isNeedRequest) {
		if (isNeedRequest) {
			payCallBack.onFinished(100, null);
		} else {
			payCallBack.onFinished(-100, null);
		}
	}

	/**
	 * Cuts the text between "statecode={" and "};order_no=", for example
	 * "statecode={0};order_no=..." gives "0". Code 0 succeeds only when ResultChecker.checkSign
	 * returns 2. Codes 1 and 4 report 100 and code 2 reports -100. Code 3 only logs. A missing
	 * marker throws and reports -100.
	 */
	private void handlepayResult(int stateCode, String payDesc) {
		try {
			String tradeStatus = "statecode={";
			Log.d(TAG, "msg:" + payDesc);
			int imemoStart = payDesc.indexOf("statecode=");
			imemoStart += tradeStatus.length();

			int imemoEnd = payDesc.indexOf("};order_no=");
			tradeStatus = payDesc.substring(imemoStart, imemoEnd);

			if ("0".equals(tradeStatus)) {
				if (ResultChecker.checkSign(payDesc) == 2) {
					Log.v(TAG, "支付成功 ");
					payCallBack.onFinished(100, null);
				}else{
					Log.v(TAG, "返回结果验签不通过");
					payCallBack.onFinished(-100, null);
				}
			} else if ("1".equals(tradeStatus)) {
				Log.v(TAG, "支付处理中！");
				payCallBack.onFinished(100, null);
			} else if ("2".equals(tradeStatus)) {
				Log.v(TAG, "支付取消！");
				payCallBack.onFinished(-100, null);
			} else if ("3".equals(tradeStatus)) {
				Log.v(TAG, "不支持该种支付方式！");
			} else if ("4".equals(tradeStatus)) {
				Log.v(TAG, "无效的登陆状态");
				payCallBack.onFinished(100, null);
			}

		} catch (Exception e) {
			Log.d(TAG, "Exception", e);
			Log.v(TAG, "出现异常");
			payCallBack.onFinished(-100, null);
		}
	}

	/**
	 * Posts the card order directly over HttpURLConnection. The dialog is shown and hidden through
	 * runOnUiThread, because run executes on a worker thread.
	 */
	class Task implements Runnable {
		private URL url = null;
		String result;

		/**
		 * A malformed address leaves url null, and run then fails on openConnection.
		 */
		public Task(String urlStr) {
			try {
				url = new URL(urlStr);
			} catch (Exception ex) {
			}
			Log.v(TAG, urlStr);
		}

		public void run() {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					showProgressDialog();
				}
			});
			StringBuffer stringBuffer = new StringBuffer();
			int code = 0;
			HttpURLConnection httpConnection = null;
			try {
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestMethod("POST");
				httpConnection.setDoOutput(true);
				httpConnection.setDoInput(true);

				// The price is written with two decimals, for example "6.5" becomes "6.50".
				DecimalFormat df = new DecimalFormat(".00");
				String price = df.format(Float.parseFloat(mCurPayInfo.mPrice));

				StringBuffer params = new StringBuffer();
				params.append("version_id").append("=").append("2.00").append(
						"&").append("merchant_id").append("=")
						.append("YOUR_MERCHANT_ID").append("&").append("verifystring")
						.append("=").append(verifystring).append("&").append(
								"order_date").append("=").append(dt).append(
								"&").append("order_id").append("=").append(
								mCurPayInfo.mOrderID).append("&").append("amount")
						.append("=").append(price).append("&").append("cardnum1")
						.append("=").append(cardnum1).append("&").append("cardnum2")
						.append("=").append(cardnum2).append("&").append("currency")
						.append("=").append("RMB").append("&").append("pm_id")
						.append("=").append(pm_id).append("&").append("pc_id")
						.append("=").append(pc_id);

				OutputStream outStream = httpConnection.getOutputStream();
				outStream.write(params.toString().getBytes());
				code = httpConnection.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The body is read only after a 200 response. Any other code, or an I/O failure,
			// leaves result empty, which is reported as -100 with the order id.
			if (code == 200) {
				Log.v(TAG, "开始请求");
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpConnection.getInputStream()));
					String strCurrentLine;
					while ((strCurrentLine = reader.readLine()) != null) {
						stringBuffer.append(strCurrentLine + "\n");
					}
					reader.close();
				} catch (IOException e) {
				}
			}
			result = stringBuffer.toString();
			Log.v(TAG, "RESULT-> " + result);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					hideProgressDialog();
					// Util.get19PayResult extracts a status from the body; only "P" counts as
					// success.
					if (Util.get19PayResult(result).equals("P")) {
						payCallBack.onFinished(100, null);
					} else {
						payCallBack.onFinished(-100, mCurPayInfo.mOrderID);
					}
				}
			});
		}
	}

	/**
	 * Builds the request from the prepayid, noncestr and timestamp that mRequestOrderListener
	 * parsed into mCurPayInfo.
	 */
	private void sendPayReq(String prepayId) {
		wxAPi.registerApp(Config.WX_AppId);
		PayReq req = new PayReq();
		req.appId = Config.WX_AppId;
		req.partnerId = Config.WX_PARTNER_ID;
		req.prepayId = mCurPayInfo.prepayid;
		req.nonceStr = mCurPayInfo.noncestr;
		req.timeStamp = mCurPayInfo.timestamp;
		req.packageValue = "Sign=Wxpay";
		// The signature covers these pairs in the order listed, with keys alphabetical and the app
		// key included.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("appkey", Config.WX_AppKey));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genSign(signParams);
		Log.d(TAG, "调起支付的package串：" + req.packageValue);
		wxAPi.sendReq(req);
	}

	/**
	 * Joins the pairs as name=value with '&' between them and no trailing '&' (a=1,b=2 gives
	 * "a=1&b=2"), then hashes the result with Util.sha1. The list must not be empty, because the
	 * last pair is read outside the loop.
	 */
	private String genSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());
		String sha1 = Util.sha1(sb.toString());

		Log.d(TAG, "genSign, sha1 --> " + sha1);
		return sha1;
	}

	/**
	 * Returns the text between "resultStatus={" and the next '}', for example
	 * "resultStatus={9000};memo={}" gives "9000".
	 */
	private String subResult(String str) {
		int begin = str.indexOf("resultStatus={")
				+ "resultStatus={".length();
		int end = str.indexOf('}', begin);
		return str.substring(begin, end);
	}

	/**
	 * Marks the current payment failed and queues it for update. mServerStatus 2 keeps
	 * requestOrderInfo from polling it again.
	 */
	public void payFailed() {
		if (mCurPayInfo != null) {
			mCurPayInfo.mServerStatus = 2;
			mCurPayInfo.mStatus = PayInfo.STATUS_FAILED;
			synchronized (mNotifyList) {
				mNotifyList.add(mCurPayInfo);
			}
		}
	}

	/**
	 * Resetting the server status to 0 makes the current order eligible for the immediate poll,
	 * and the server then confirms the result. mCurPayInfo is cleared afterward, so a repeated
	 * call does nothing.
	 */
	public void paySuccess() {
		if (mCurPayInfo != null) {
			mCurPayInfo.mServerStatus = 0;
			requestOrderInfo();
			mCurPayInfo = null;
		}
	}

	/**
	 * One order record. Only mStatus, mServerStatus, mProductId, mOrderID, mCBURL, mChannelID and
	 * mUserData survive a save and load; the other fields exist only during the current payment.
	 */
	private class PayInfo {
		public static final int STATUS_SUCCESSFUL = 1;
		public static final int STATUS_FAILED = 0;

		/**
		 * -1 means no result yet; otherwise STATUS_SUCCESSFUL or STATUS_FAILED as delivered to
		 * native code.
		 */
		public int mStatus = -1;
		/**
		 * -1 means never polled, 0 (STATUS_FAILED) means it needs polling, and other values are
		 * the server's status codes, which stop polling.
		 */
		public int mServerStatus = -1;
		public String mOrderID = "";
		public String mProductId = "";
		public String mPrice = "";
		public String mUID = "";
		public String mCBURL = "";
		public String mChannelID = "";
		public String mUserData = "";
		public String mName = "";
		public String mDesc = "";
		public String mServerName = "";
		public String mStyle = "";
		// 微信SDK所需参数
		public String timestamp = "";
		public String prepayid = "";
		public String noncestr = "";

		/**
		 * Polling attempts left; -1 means unlimited.
		 */
		public int mRequestCount = -1;

		public PayInfo() {
		}

		@Override
		public String toString() {
			return "PayInfo [mStatus=" + mStatus + ", mServerStatus="
					+ mServerStatus + ", mOrderID=" + mOrderID
					+ ", mProductId=" + mProductId + ", mPrice=" + mPrice
					+ ", mUID=" + mUID + ", mCBURL=" + mCBURL
					+ ", mChannelID=" + mChannelID + ", mUserData=" + mUserData
					+ ", mName=" + mName + ", mDesc=" + mDesc
					+ ", mServerName=" + mServerName + ", mRequestCount="
					+ mRequestCount + "]";
		}
	}

	/**
	 * Receives each queued result from update, on the thread that calls update.
	 */
	private native void nativeOnPayDone(int status, String productid,
			String orderid, String userData);

	public native void setJavaObject();

	/**
	 * Replaces the activity used for dialogs, toasts, files and SDK launches.
	 */
	public void onResume(Activity newact) {
		mActivity = newact;
	}

	static {
		// Runs when the class is first loaded, so the native methods are bound before the
		// constructor calls setJavaObject.
		System.loadLibrary("jgxkzpay");
	}

	/**
	 * Shows the progress dialog and hands mHandler to a new GetPayInfo for the style page request.
	 */
	private void getPayStyle() {
		showProgressDialog();
		new GetPayInfo(
				"http://d.paymaker.example/mp/pay/pay.html",
				mHandler);
	}

	private String getIPAddress() {
		WifiManager wifiManager = (WifiManager) mActivity
				.getSystemService(Context.WIFI_SERVICE);

		String ip = "";
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();

			ip = intToIp(ipAddress);
			Log.v(TAG, ip);
		} else {
			ip = getLocalIpAddress();
			if (ip != null)
				Log.v(TAG, ip);
			else {
				Log.v(TAG, "null");
				ip = "0.0.0.0";
			}
		}
		return ip;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns the first non-loopback address found across all interfaces, or null when there is
	 * none or the enumeration fails.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}

		return null;
	}
}
