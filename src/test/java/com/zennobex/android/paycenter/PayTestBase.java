/*
 * Sets up each pay test: PayServer running, every SDK answering its failing default, System.out
 * captured as the game's output, and a fresh GameActivity with a new pay center. The helpers open
 * the pay screen through the game's buy and find views by resource name. They also tap pay
 * methods, wait for background work by polling the main looper, and read order ids from
 * kzpayhistory.dat. The view helpers use pay, so openPayScreen or showPayScreen must run first.
 */
package com.zennobex.android.paycenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.android.account.LoginProxy;
import com.baidu.android.pay.BaiduPay;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.zennobex.android.m1.GameActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.CardGateway;
import stubs.PayServer;

/** The game stand-in started with the server stand-ins up and every SDK stand-in at its unpaid answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase
{
	/**
	 * Replaced by each newGame call.
	 */
	protected ActivityController<GameActivity> game;
	protected ActivityController<KZPayActivity> payScreen;
	/**
	 * The activity of payScreen, set by showPayScreen and null until a pay screen is opened.
	 */
	protected KZPayActivity pay;
	/**
	 * Kept so the real System.out can be restored after each test.
	 */
	private java.io.PrintStream systemOut = System.out;
	/**
	 * Collects everything printed, which gameSaid reads back as UTF-8.
	 */
	private java.io.ByteArrayOutputStream gameOut = new java.io.ByteArrayOutputStream();

	@Before
	public void startGame() throws Exception
	{
		PayServer.start();
		PayTask.answer("6001");
		PayActivity.answer("cancel");
		BaiduPay.answer(2, "");
		LoginProxy.answer(null);
		WXAPIFactory.answer(-2);
		WXAPIFactory.supportAPI(0x22000001);
		HeepayServiceHelper.answer(-2);
		CardGateway.answer("N");
		// Autoflush is on, so each println shows up in gameOut at once.
		System.setOut(new java.io.PrintStream(gameOut, true, "UTF-8"));
		newGame();
	}

	/** The game starts (again): a new pay center, created by the game. */
	protected void newGame() throws Exception
	{
		// Clears KZPayCenter's static payCenter field, so the game's start builds a new instance
		// rather than reusing the previous test's instance.
		java.lang.reflect.Field payCenter = KZPayCenter.class.getDeclaredField("payCenter");
		payCenter.setAccessible(true);
		payCenter.set(null, null);
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@After
	public void stopGame()
	{
		game.pause();
		// Restored after the pause, so nothing printed later in the run is captured.
		System.setOut(systemOut);
	}

	/** What the game's native side printed: a line per finished purchase. */
	protected String gameSaid() throws Exception
	{
		return gameOut.toString("UTF-8");
	}

	/** The player buys the game's product: the pay screen opens. */
	protected KZPayActivity openPayScreen()
	{
		game.get().buy();
		return showPayScreen(nextStarted());
	}

	protected KZPayActivity showPayScreen(Intent intent)
	{
		payScreen = Robolectric.buildActivity(KZPayActivity.class, intent).setup();
		return pay = payScreen.get();
	}

	protected static void idle()
	{
		// Runs every task already posted to the main looper; work still running on other threads
		// is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted()
	{
		// Idles first so that starts posted on the main looper have happened. Each call consumes
		// one started intent and gives null when there is none.
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls every 10 ms for up to 10 seconds and runs the main looper before each check, since
		// worker results arrive as posted messages.
		long end = System.currentTimeMillis() + 10000;
		for (;; Thread.sleep(10))
		{
			idle();
			try
			{
				if (condition.call())
					return;
			}
			catch (java.io.IOException e)
			{
				// the history was being written: read it again
			}
			// After the deadline, this fails the test with timed out.
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	protected static View view(Activity activity, String name)
	{
		return activity.findViewById(Util.getResuourceId(activity, "id", name));
	}

	protected static String text(Activity activity, String name)
	{
		return ((TextView) view(activity, name)).getText().toString();
	}

	protected static String drawableName(android.graphics.drawable.Drawable drawable)
	{
		// Names a drawable by the resource entry it was created from, such as zfb, using
		// Robolectric's record of its resource id.
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** The grid's shown items, by their icon's name. */
	protected List<View> methodItems(List<String> names)
	{
		List<View> items = new ArrayList<View>();
		ViewGroup grid = (ViewGroup) view(pay, "payStyleLayout");
		for (int r = 0; r < grid.getChildCount(); r++)
		{
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++)
			{
				// Skips the invisible filler items that pad the last row.
				if (row.getChildAt(i).getVisibility() == View.VISIBLE)
				{
					items.add(row.getChildAt(i));
					// names fills in step with items, so the same index finds the same item in
					// both lists.
					names.add(drawableName(((ImageView) row.getChildAt(i).findViewById(Util.getResuourceId(pay, "id", "pay_style_image"))).getDrawable()));
				}
			}
		}
		return items;
	}

	protected List<String> methods()
	{
		List<String> names = new ArrayList<String>();
		methodItems(names);
		return names;
	}

	/** Taps a pay method's icon in the grid, or the last-used one on top. */
	protected void choose(String icon)
	{
		List<String> names = new ArrayList<String>();
		List<View> items = methodItems(names);
		// An icon not in the grid is taken to be the last-used one shown above it.
		if (names.contains(icon))
			items.get(names.indexOf(icon)).performClick();
		else
			view(pay, "last_sty").performClick();
	}

	protected void payBy(String icon)
	{
		choose(icon);
		view(pay, "pay_button").performClick();
	}

	/** The result page is shown: success or failure. */
	protected boolean resultShown(boolean success)
	{
		View ok = view(pay, "layout_success");
		// Before the result layout exists this is false for both outcomes. A failed result is the
		// GONE state of layout_success.
		return ok != null && ok.getVisibility() == (success ? View.VISIBLE : View.GONE);
	}

	/** The order ids in kzpayhistory.dat. */
	protected static List<String> history() throws Exception
	{
		List<String> ids = new ArrayList<String>();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kzpayhistory.dat");
		if (!file.exists())
			return ids;
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		// Keeps only the order id from each entry. An entry cut short throws an IOException, which
		// waitFor treats as a reason to read again.
		for (int n = in.readInt(); n > 0; n--)
		{
			in.readInt();
			in.readInt();
			in.readUTF();
			ids.add(in.readUTF());
			in.readUTF();
			in.readUTF();
			in.readUTF();
		}
		in.close();
		return ids;
	}
}
