// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI says pay is supported and, on a PayReq, starts
// <package>.wxapi.WXPayEntryActivity as WeChat would, answering errCode -2 (cancelled) unless a test called answer().
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory
{
	private static final String ERR_CODE = "wxapi_standin_errcode";
	private static volatile int supportAPI = 0x22000001;
	private static volatile int errCode = -2;

	public static void supportAPI(int level)
	{
		supportAPI = level;
	}

	public static void answer(int code)
	{
		errCode = code;
	}

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean registerApp(String id)
			{
				return true;
			}

			@Override
			public int getWXAppSupportAPI()
			{
				return supportAPI;
			}

			@Override
			public boolean sendReq(BaseReq req)
			{
				if (!(req instanceof PayReq))
				{
					return false;
				}
				Intent intent = new Intent();
				// WXPayEntryActivity is started directly, with no WeChat app in between, whereas
				// the WeChat SDK hands the PayReq to WeChat, which later calls that activity back.
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(ERR_CODE, errCode);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
			{
				if (intent == null || !intent.hasExtra(ERR_CODE))
				{
					return false;
				}
				BaseResp resp = new BaseResp()
				{
					@Override
					public int getType()
					{
						return 5;
					}
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
