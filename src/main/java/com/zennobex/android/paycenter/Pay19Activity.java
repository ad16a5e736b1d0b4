/*
 * Collects a prepaid card number and password, charges them through KZPayCenter with the CZK
 * method, and returns the outcome to KZPayActivity. The price extra only feeds the tip text. The
 * result intent carries a boolean result and, on failure, the extra string, which KZPayActivity
 * shows as an order number.
 */
package com.zennobex.android.paycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 用途就是输入充值卡的账号和密码
 * Activity布局可自定义
 */
public class Pay19Activity extends Activity 
{
	private String TAG = "Platform";
	
	private EditText zEdit = null;
	private EditText mEdit = null;
	
	private TextView tipView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(Util.getResuourceId(Pay19Activity.this, "layout", "kz_19pay"));//自定义layout
		initView(getIntent().getStringExtra("price"));
	}
	
	private void initView(String price)
	{
		zEdit = (EditText)findViewById(Util.getResuourceId(Pay19Activity.this, "id", "edit_text_user_name"));
		mEdit = (EditText)findViewById(Util.getResuourceId(Pay19Activity.this, "id", "edit_text_user_pwd"));
		
		tipView = (TextView)findViewById(Util.getResuourceId(Pay19Activity.this, "id", "czk_tip"));
		tipView.setText("您当前选择的是" + price + "元商品，请务必选择同等面额的充充值卡进行支付!");
	}
	
	public void Send(View view)
	{
		String zStr = zEdit.getText().toString().trim();
		String mStr = mEdit.getText().toString().trim();
		
		// Both fields are trimmed first, so input of only spaces counts as empty and no charge is
		// sent.
		if(zStr.equals("") || mStr.equals(""))
		{
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Calendar ca = Calendar.getInstance();
			// Builds a yyyymmdd number as year*10000 + month*100 + day. The +1 is needed because
			// Calendar.MONTH counts from 0, so the fifth day of the third month adds 305.
			long date = ca.get(Calendar.YEAR) * 10000;//年份
			date += (ca.get(Calendar.MONTH) + 1) * 100;//月份  注意: 这里月份从0开始
			date += ca.get(Calendar.DATE);//日
			String dateTime = (date + "");
			Log.v(TAG, dateTime);
			
			KZPayCenter.getInstance().pay(this, KZPayCenter.CZK, zStr, mStr, dateTime,new IKZPayCallBack()
			{		
				@Override
				public void onFinished(int result,String extra)
				{	
					if(result == 100)
					{
						KZPayCenter.getInstance().paySuccess();
						Intent data = new Intent();
						data.putExtra("result", true);
						// KZPayActivity matches on the request code, not this result code, so only
						// the data contents matter.
						setResult(KZPayCenter.CZK, data);
					}
					else
					{
						KZPayCenter.getInstance().payFailed();
						Intent data = new Intent();
						data.putExtra("result", false);
						data.putExtra("extra", extra);
						setResult(KZPayCenter.CZK, data);
					}
					
					finish();
				}
			});
		}
	}
	
	public void close(View view)//返回
	{
		// Closing without setResult leaves the data intent null, which KZPayActivity ignores.
		finish();
	}
}
