/*
 * Tests the pay screen's views and navigation: the product fields and method grid from
 * payPurchase, and checking a method across a rotation. They also cover the last-used method moved
 * to the top after a failure, going back to the game after paying, the prices that list the card,
 * and the fallback for style info that is not JSON.
 */
package com.zennobex.android.paycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;

import java.util.Arrays;

import org.junit.Test;

public class PayScreenTest extends PayTestBase
{
	@Test
	public void payPurchaseOpensThePayScreenForTheProduct()
	{
		openPayScreen();
		assertEquals("player1", text(pay, "yxzh_m"));
		assertEquals("1区", text(pay, "szfvq_m"));
		assertEquals("30", text(pay, "zfje_m"));
		assertEquals("60元宝", text(pay, "gmsp_m"));
		// Nothing is chosen yet, so the pay button and the last-used row are both hidden.
		assertEquals(Arrays.asList("zfb", "wy", "czk", "bd", "wxzf", "jk"), methods());
		assertEquals(View.GONE, view(pay, "last_choosedStyle").getVisibility());
		assertEquals(View.GONE, view(pay, "pay_button").getVisibility());
	}

	private boolean checked(String icon)
	{
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Finds the grid item by its icon name and tells whether its check mark is showing.
		View item = methodItems(names).get(names.indexOf(icon));
		return item.findViewById(Util.getResuourceId(pay, "id", "pay_style_selected")).getVisibility() == View.VISIBLE;
	}

	@Test
	public void choosingAMethodChecksItAndSurvivesRotation()
	{
		openPayScreen();
		choose("wy");
		choose("bd");
		assertTrue(checked("bd"));
		assertFalse(checked("wy"));
		assertEquals(View.VISIBLE, view(pay, "pay_button").getVisibility());

		shadowOf(pay.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Configuration land = new Configuration(pay.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		payScreen.configurationChange(land);
		// In landscape the first row holds 4 items.
		assertEquals(4, ((ViewGroup) ((ViewGroup) view(pay, "payStyleLayout")).getChildAt(0)).getChildCount());
		// The chosen method stays checked after the grid is rebuilt.
		assertTrue(checked("bd"));
		assertFalse(checked("wy"));

		view(pay, "Title_close_button").performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void theLastMethodIsOnTopAfterAFailureAndBack() throws Exception
	{
		openPayScreen();
		payBy("zfb");
		waitFor(() -> resultShown(false));
		assertEquals("返回支付中心", text(pay, "text_view_back"));

		// Going back after a failure shows the last method on top, takes it out of the grid, and
		// shows the pay button.
		view(pay, "layout_back").performClick();
		assertEquals(View.VISIBLE, view(pay, "last_choosedStyle").getVisibility());
		assertEquals("zfb", drawableName(view(pay, "last_sty").getBackground()));
		assertEquals(Arrays.asList("wy", "czk", "bd", "wxzf", "jk"), methods());
		assertEquals(View.VISIBLE, view(pay, "pay_button").getVisibility());
		choose("wy");
		choose("zfb");
		// Tapping the top item after a grid item moves the check to the top item and clears the
		// grid item's check.
		assertEquals(View.VISIBLE, view(pay, "last_selected").getVisibility());
		assertFalse(checked("wy"));
	}

	@Test
	public void aPaidResultGoesBackToTheGame() throws Exception
	{
		PayTask.answer("9000");
		openPayScreen();
		payBy("zfb");
		waitFor(() -> resultShown(true));
		view(pay, "layout_back").performClick();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void theCardIsListedOnlyAt30_50Or100()
	{
		// A price of 12 leaves the card out, while 50.00 still counts as 50 and lists it.
		KZPayCenter.getInstance().payPurchase("gold20", "20元宝", "12", "20个元宝", "1区", "http://game.example/paycb", "player1", "0", "slot1");
		showPayScreen(nextStarted());
		assertEquals(Arrays.asList("zfb", "wy", "bd", "wxzf", "jk"), methods());
		KZPayCenter.getInstance().payPurchase("gold100", "100元宝", "50.00", "100个元宝", "1区", "http://game.example/paycb", "player1", "0", "slot1");
		showPayScreen(nextStarted());
		assertTrue(methods().contains("czk"));
	}

	@Test
	public void badStyleInfoFallsBackToAlipayAndUnionPay() throws Exception
	{
		game.get().buy();
		// Replaces the styleInfo extra with text that is not JSON.
		Intent intent = nextStarted().putExtra("styleInfo", "no json");
		showPayScreen(intent);
		assertEquals(Arrays.asList("zfb", "wy"), methods());
		choose("wy");
		assertTrue(checked("wy"));

		// After Alipay fails, reopening the same intent shows zfb on top and only wy in the grid.
		// Pay then goes straight to the last method.
		payBy("zfb");
		waitFor(() -> resultShown(false));
		showPayScreen(intent);
		assertEquals(Arrays.asList("wy"), methods());
		view(pay, "pay_button").performClick();
		waitFor(() -> resultShown(false));
	}
}
