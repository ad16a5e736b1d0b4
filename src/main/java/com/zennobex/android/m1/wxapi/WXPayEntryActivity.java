/*
 * Receives the WeChat SDK callback after a payment and hands the outcome back to KZPayActivity.
 * Both onCreate and onNewIntent pass the incoming intent to an IWXAPI built from Config.WX_AppId.
 * That IWXAPI dispatches the intent to onReq or onResp, and only pay responses are acted on. Each
 * outcome reopens KZPayActivity with a boolean extra saying whether to ask the server for the
 * final result, and then this screen closes.
 */
package com.zennobex.android.m1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zennobex.android.paycenter.Config;
import com.zennobex.android.paycenter.KZPayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "Platform";
	
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config.WX_AppId is read here, so it has to be assigned before WeChat launches this
        // activity.
        api = WXAPIFactory.createWXAPI(this, Config.WX_AppId);

        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery when this activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: pay response type
		if (resp.getType() == 5) {
			Toast.makeText(this, "onPayFinish, errCode = " + resp.errCode, Toast.LENGTH_LONG).show();
			
			// Codes -1 through -5 send false, so KZPayActivity skips the server query; 0 and any
			// unlisted code send true. REORDER_TO_FRONT brings the existing KZPayActivity forward,
			// and the extra reaches it through its onNewIntent.
			if (resp.errCode == -5)
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", false).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else if (resp.errCode == -4)
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", false).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else if (resp.errCode == -3)
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", false).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else if (resp.errCode == -2)
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", false).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else if (resp.errCode == -1)
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", false).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else if (resp.errCode == 0)
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			else
			{
				startActivity(new Intent(this, KZPayActivity.class).putExtra("isNeddRequest", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			
			finish();
		}
	}
}
