/*
 * Shows the payment screen for one order and carries it through to a result page. onCreate first
 * reads the last used method from preferences. initView then fills the order fields from the
 * intent extras, builds the method grid with getPayStyle and moves the last used method into its
 * own top slot with setLastPayStyle. This order matters because both steps read lastStyle, and the
 * second trims the payStyleCode list built by the first. select records the chosen code in style,
 * pay saves it and starts the charge, and the outcome reaches the handler, which swaps in the
 * result layout.
 */
package com.zennobex.android.paycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennobex.android.m1.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KZPayActivity extends Activity
{
	private String TAG = "Platform";
	
	/**
	 * Holds the method code the user picked, or -1 when nothing is chosen; pay treats -1 the same
	 * as the card method.
	 */
	private int  style = -1;//用户选择的方式
	private int lastStyle = -1;//上一次记录的充值方式(初始是-1，代表首次充值)
	private TextView accountView;//玩家账号
    private TextView serverView;//服务器
    private TextView priceView;//支付金额
    private TextView productView;//购买商品
    private String price;
    
    private PayStyleLayout psl;//自定义封装的布局
    private ImageView[] selectView;//充值方式前面对号
    
    /**
     * Lists method codes in grid order: index i matches selectView[i] and the tag of the i-th
     * icon, which select relies on. The last used method is removed from it so these indexes stay
     * aligned.
     */
    private List<Integer> payStyleCode; 
    private boolean isResultPage = false;//当前页面是不是支付结果页面  (防止旋转屏幕)
    /**
     * Kept so the failure page can rebuild the order screen from the same extras.
     */
    private Intent lastIntent = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Log.v(TAG, "onCreate");
		setContentView(Util.getResuourceId(KZPayActivity.this, "layout", "kz_zennobex_pay"));
		
		loadData();
		lastIntent = getIntent();
		initView(lastIntent);
	}
	
	@Override  
	protected void onNewIntent(Intent intent) 
	{  
		Log.v(TAG, "onNewIntent");
		super.onNewIntent(intent);  
	
		//从充值中心返回 回调服务器得到最终充值结果    在这个函数调用里面回调
		boolean res = intent.getBooleanExtra("isNeddRequest", false);
		Log.v(TAG, ""+res);
		
		KZPayCenter.getInstance().payDone(res);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// Once the result layout is showing, the grid views are gone, so rotation must not rebuild
		// the grid. Portrait uses 3 icons per row and landscape uses 4.
		if(!isResultPage)
		{
			if(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0)//竖屏
			{
				selectView = psl.setResource(null,3);
				Log.v(TAG, "设置为竖屏");
			}
			else
			{
				selectView = psl.setResource(null,4);
				Log.v(TAG, "设置为横屏");
			}
			
			// The last used method has its own mark outside selectView, so its selection is left
			// untouched. indexOf also guards against -1 or a code that is no longer in the grid.
			if(style != lastStyle && payStyleCode.indexOf(style) != -1)
			{
				setSelectedVisible();//remove select imageview
				selectView[payStyleCode.indexOf(style)].setVisibility(View.VISIBLE);//reset select imageview
			}
		}
	}
	
	private void initView(Intent intent)
	{
		accountView	= (TextView) findViewById(Util.getResuourceId(KZPayActivity.this, "id", "yxzh_m"));
		serverView	= (TextView) findViewById(Util.getResuourceId(KZPayActivity.this, "id", "szfvq_m"));
		priceView	= (TextView) findViewById(Util.getResuourceId(KZPayActivity.this, "id", "zfje_m"));
		productView	= (TextView) findViewById(Util.getResuourceId(KZPayActivity.this, "id", "gmsp_m"));
		
		if (intent != null) 
		{
			Bundle bundle = intent.getExtras();
			accountView.setText(bundle.getString("account"));//玩家账号
			serverView.setText(bundle.getString("server"));//服务器
			price = bundle.getString("price");
			priceView.setText(price);//支付金额
			productView.setText(bundle.getString("product"));//购买商品
			
			List<Integer> payStyle = getPayStyle(bundle.getString("styleInfo"),price);
			psl = (PayStyleLayout)findViewById(Util.getResuourceId(KZPayActivity.this, "id", "payStyleLayout"));
			
			if(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0)//竖屏
			{
				selectView = psl.setResource(payStyle,3);//根据支付方式后台控制
				setLastPayStyle(3);
				Log.v(TAG, "初始为竖屏");
			}
			else
			{
				selectView = psl.setResource(payStyle,4);//根据支付方式后台控制
				setLastPayStyle(4);
				Log.v(TAG, "初始为横屏");
			}
		}
		else
			Toast.makeText(this, "请求失败，请重试!", Toast.LENGTH_LONG).show();
	}
	/**
	 * 重设上次记录充值方式和布局
	 * 第index个单独放到上面
	 * @param per_row_num  每行显示图标数
	 */
	public void setLastPayStyle(int per_row_num)
	{
		// With no saved method (lastStyle -1), nothing changes and the top slot stays hidden.
		// Otherwise the code is removed from payStyleCode, because getPayStyle already left its
		// icon out of the grid list.
		int index = payStyleCode.indexOf(lastStyle);
		if(index != -1)
		{
			findViewById(Util.getResuourceId(KZPayActivity.this, "id", "last_choosedStyle")).setVisibility(View.VISIBLE);
			findViewById(Util.getResuourceId(KZPayActivity.this, "id", "last_sty")).setBackgroundResource(getDrawableId(payStyleCode.get(index)));
			
			findViewById(Util.getResuourceId(KZPayActivity.this, "id", "pay_button")).setVisibility(View.VISIBLE);
			payStyleCode.remove(index);
			
			LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linear = (LinearLayout)findViewById(R.id.last_chooseStyle_icon);
			//添加per_row_num-1个占位的布局
			for(int i = 0; i < per_row_num - 1; i++)
			{
				LinearLayout style_item = (LinearLayout)inflate.inflate(Util.getResuourceId(KZPayActivity.this, "layout", "pay_style_item"), null);
				style_item.setVisibility(View.INVISIBLE);
				style_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				linear.addView(style_item);
			}
		}
	}
	/**
	 * 解析json
	 */
	private List<Integer> getPayStyle(String styleInfo, String price)
	{
		int priceInt = 0;
		boolean isJumpCZK = false;
		// Parsing "30.00" gives 30.0, whose intValue is 30, and "29.9" gives 29. A parse failure
		// leaves priceInt at 0.
		DecimalFormat format_d = new DecimalFormat("#.");
		try {
			priceInt = format_d.parse(price).intValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// For any amount other than 30, 50 or 100, the first card entry in the list is dropped.
		// isJumpCZK is then cleared, so only one entry is skipped.
		if(priceInt != 30 && priceInt != 50 && priceInt != 100)
			isJumpCZK = true;
		
		List<Integer> list = null;
		try 
		{
			JSONArray ja = new JSONObject(styleInfo).getJSONArray("payStyleInfo");
			
			list = new ArrayList<Integer>();
			payStyleCode = new ArrayList<Integer>();
			for(int i = 0; i < ja.length(); i++)
			{
				if(isJumpCZK && ja.getInt(i) == KZPayCenter.CZK)//过滤充值卡
				{
					isJumpCZK = false;
				}
				else
				{
					// When the saved method is in the list, its icon is left out of the returned
					// list and it is preselected in style. Its code still goes into payStyleCode
					// until setLastPayStyle removes it.
					if(lastStyle != -1)//过滤第一项
					{	
						if (lastStyle != ja.getInt(i))
							list.add(getDrawableId(ja.getInt(i)));	
						else
							style = lastStyle;
					}
					else//不过滤第一项
						list.add(getDrawableId(ja.getInt(i)));
					
					payStyleCode.add(ja.getInt(i));
				}
			}
		} 
		catch (JSONException e) 
		{
			// On bad or missing JSON, the grid falls back to ZFB and WY and keeps anything added
			// before the failure.
			e.printStackTrace();
			
			if(list == null)
			{
				list = new ArrayList<Integer>();
				payStyleCode = new ArrayList<Integer>();
			}
			
			list.add(getDrawableId(KZPayCenter.ZFB));
			list.add(getDrawableId(KZPayCenter.WY));
			
			if(list.indexOf(getDrawableId(lastStyle)) != -1)
			{
				list.remove(list.indexOf(getDrawableId(lastStyle)));
				style = lastStyle;
			}
			
			payStyleCode.add(KZPayCenter.ZFB);
			payStyleCode.add(KZPayCenter.WY);
			Log.v(TAG, "Json erro,json : " + styleInfo);
		}
	
		return list;
	}
	
	/**
	 * 把渠道id转换为对应的资源id
	 * @param _code 渠道id
	 * @return 资源id, 未知渠道为0
	 */
	private int  getDrawableId(int _code)
	{
		int res = 0;
		switch (_code) 
		{
			case KZPayCenter.ZFB://支付宝
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "zfb");
				break;
			case KZPayCenter.CFT://财付通
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "cft");
				break;
			case KZPayCenter.WY://网银
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "wy");
				break;
			case KZPayCenter.CZK://充值卡
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "czk");
				break;
			case KZPayCenter.BD://百度钱包
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "bd");
				break;
			case KZPayCenter.WXZF://微信支付
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "wxzf");
				break;
			case KZPayCenter.ZZF://中支付
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "zzf");
				break;
			case KZPayCenter.JK://爱动力
				res = Util.getResuourceId(KZPayActivity.this, "drawable", "jk");
				break;
		}
		
		return res;
	}
	/**
	 * 加载上次充值方式
	 */
	private void loadData()
	{
		// Reads the same preferences file and key that saveData writes, so the method saved by pay
		// becomes the top slot on the next load.
		SharedPreferences sp = getSharedPreferences("KZPayCenter", Context.MODE_PRIVATE);
		lastStyle = sp.getInt("lastStyle", -1);
		Log.v(TAG, "lastStyle: " + lastStyle);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v(TAG, "KZPayActivity-->onDestroy");
	}
	
	/**
	 * 保存本次充值方式
	 */
	private void saveData()
	{
		SharedPreferences sp = getSharedPreferences("KZPayCenter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lastStyle", style);
		// commit writes synchronously, so the value is stored before pay starts the charge.
		editor.commit();//提交数据
	}
	
	public void close(View view)
	{
		finish();
	}
	
	//充值方式选择  上次充值方式也对应到最上面一个
	public void select(View view)
	{
		// The top slot uses its own mark, last_selected. Grid icons carry their index as a tag,
		// which picks both the mark in selectView and the code in payStyleCode.
		if(view.getId() == Util.getResuourceId(this, "id", "last_sty"))
		{
			setSelectedVisible();
			findViewById(Util.getResuourceId(this, "id", "last_selected")).setVisibility(View.VISIBLE);
			
			style = lastStyle;//记录最后选择方式
		}
		else
		{
			setSelectedVisible();
			selectView[(Integer)view.getTag()].setVisibility(View.VISIBLE);
			
			style = payStyleCode.get((Integer)view.getTag());//记录最后选择方式
		}
	}
	
	/**
	 * 初始化隐藏信息  对号都隐藏
	 */
	private void setSelectedVisible()
	{
		for(int i = 0; i < selectView.length; i++)
		{
			Log.v(TAG, "i = " + i);
			selectView[i].setVisibility(View.INVISIBLE);
		}
		findViewById(Util.getResuourceId(this, "id", "last_selected")).setVisibility(View.INVISIBLE);
		findViewById(Util.getResuourceId(this, "id", "pay_button")).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created together with the activity, so messages run on that thread's looper and the layout
	 * swap happens there wherever the pay callback fires. A what of 100 means success; any other
	 * value means failure.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Set first so that a rotation after this point leaves the result layout alone.
			isResultPage = true;
			
			if(msg.what == 100)
			{
				setContentView(Util.getResuourceId(KZPayActivity.this, "layout", "kz_zennobex_pay_resul"));
				findViewById(Util.getResuourceId(KZPayActivity.this, "id", "layout_success")).setVisibility(View.VISIBLE);//充值成功布局
				findViewById(Util.getResuourceId(KZPayActivity.this, "id", "layout_failure")).setVisibility(View.GONE);//充值失败说明
				findViewById(Util.getResuourceId(KZPayActivity.this, "id", "layout_back")).setOnClickListener(new View.OnClickListener()//返回游戏
				{
					@Override
					public void onClick(View v) 
					{
						finish();
					}
				});
			}
			else
			{
				setContentView(Util.getResuourceId(KZPayActivity.this, "layout", "kz_zennobex_pay_resul"));
				findViewById(Util.getResuourceId(KZPayActivity.this, "id", "layout_success")).setVisibility(View.GONE);//充值成功布局
				findViewById(Util.getResuourceId(KZPayActivity.this, "id", "layout_failure")).setVisibility(View.VISIBLE);//充值失败说明
				findViewById(Util.getResuourceId(KZPayActivity.this, "id", "layout_back")).setOnClickListener(new View.OnClickListener()//返回支付中心
				{	
					@Override
					public void onClick(View v) 
					{
						// Going back rebuilds the order screen from lastIntent. loadData runs
						// again so the method just saved by pay becomes the top slot, and
						// isResultPage is cleared only after the grid exists.
						setContentView(Util.getResuourceId(KZPayActivity.this, "layout", "kz_zennobex_pay"));
						loadData();//把上次记录从文件读取
						initView(lastIntent);
						
						isResultPage = false;
					}
				});
				
				((TextView)findViewById(Util.getResuourceId(KZPayActivity.this, "id", "text_view_back"))).setText("返回支付中心");//返回支付中心
				
				// Card failures arrive from onActivityResult with arg1 set to CZK and the order
				// number string in obj.
				if(msg.arg1 == KZPayCenter.CZK)
				{
					String extra = (String)msg.obj;
					((TextView)findViewById(Util.getResuourceId(KZPayActivity.this, "id", "pay_result_t"))).setText("订单号 : " + extra);
				}
			}
		}
	};
	
	public void pay(View view)
	{
		Log.v(TAG, "选择立即充值");
		
		// A style of -1 is stored as -1, which reads back as first use on the next load.
		saveData();//保存本次充值方式
		
		// With no selection, the card screen opens; its result returns to onActivityResult with
		// request code CZK.
		if(style == -1 || style == KZPayCenter.CZK)//充值卡充值
		{
			Intent intent = new Intent(this,Pay19Activity.class);
			intent.putExtra("price", price);//把价格放进去
			startActivityForResult(intent, KZPayCenter.CZK);
		}
		else
		{
			KZPayCenter.getInstance().pay(KZPayActivity.this, style, null, null, null,new IKZPayCallBack()
			{	
				@Override
				public void onFinished(int result, String extra)
				{
					// 100 means success, as in the handler; every other code is reported as a
					// failure.
					if(result == 100)
					{
						KZPayCenter.getInstance().paySuccess();
						handler.sendEmptyMessage(100);
					}
					else
					{
						KZPayCenter.getInstance().payFailed();
						handler.sendEmptyMessage(-100);
					}
				}
			});
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.v(TAG, "onActivityResult");
		// A null data intent, as when Pay19Activity is closed with its back button, is ignored,
		// and the order screen stays as it is.
		if(data != null)
		{
			if(requestCode == KZPayCenter.CZK)
			{	
				boolean result = data.getBooleanExtra("result", false);
				
				if(result)
				{
					handler.sendEmptyMessage(100);
				}
				else
				{
					String extra = data.getStringExtra("extra");
					handler.obtainMessage(-100, KZPayCenter.CZK, 0, extra).sendToTarget();
				}
			}
			else
			{				
				// Other request codes read a pay_result string; any value besides success, fail or
				// cancel is ignored.
				Bundle bundle = data.getExtras();
				String str = bundle.getString("pay_result");
		
				if (str.equalsIgnoreCase("success"))  
				{
					//支付成功
					Log.v(TAG, "支付成功");
					KZPayCenter.getInstance().paySuccess();
					handler.sendEmptyMessage(100);
				}
				else if (str.equalsIgnoreCase("fail"))  
				{
					//支付失败
					Log.v(TAG, "支付失败");
					KZPayCenter.getInstance().payFailed();
					handler.sendEmptyMessage(-100);
				}
				else if (str.equalsIgnoreCase("cancel"))  
				{
					//用户取消操作
					Log.v(TAG, "取消操作");
					KZPayCenter.getInstance().payFailed();
					handler.sendEmptyMessage(-100);
				}
			}
		}
	}
}
