/*
 * Stand-in for the game that embeds the pay center (a host this project doesn't have). It does
 * the game's part and no more: sets Config's keys to sample values, creates the pay center,
 * starts tracking orders, hands it the activity when it resumes, calls update() on a timer
 * as a game loop does, and offers one product through payPurchase (buy()).
 */
package com.zennobex.android.m1;

import android.app.Activity;
import android.os.Bundle;

import com.zennobex.android.paycenter.Config;
import com.zennobex.android.paycenter.KZPayCenter;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity
{
	private Timer gameLoop = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Config.WX_AppId = "wx0a1b2c3d4e5f6a7b";
		Config.WX_AppKey = "sample-wx-app-key";
		Config.WX_PARTNER_ID = "1900000109";
		Config.BD_AppId = "1000000001";
		Config.BD_MD5_PRIVATE = "sample-bd-md5-key";
		Config.JK_AgentId = "1664502";
		KZPayCenter.init(this);
		KZPayCenter.getInstance().startPurchase(20, 10);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		KZPayCenter.getInstance().onResume(this);
		gameLoop = new Timer();
		gameLoop.schedule(new TimerTask()
		{
			public void run()
			{
				KZPayCenter.getInstance().update();
			}
		}, 100, 100);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		gameLoop.cancel();
	}
	
	/** The player buys the game's product: opens the pay screen for it. */
	public void buy()
	{
		KZPayCenter.getInstance().payPurchase("gold60", "60元宝", "30", "60个元宝", "1区", "http://game.example/paycb", "player1", "0", "slot1");
	}
}
