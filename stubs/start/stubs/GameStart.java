/*
 * The start: runs the game stand-in under Robolectric (the Android host here) with the pay
 * server and card gateway stand-ins up, opens the pay screen for the game's product and prints
 * what the screen shows. Run with: mvn -q test -Dtest=GameStart
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennobex.android.m1.GameActivity;
import com.zennobex.android.paycenter.KZPayActivity;
import com.zennobex.android.paycenter.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start() throws Exception
	{
		PayServer.start();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.buy();
		shadowOf(Looper.getMainLooper()).idle();
		Intent payIntent = shadowOf(game).getNextStartedActivity();
		KZPayActivity pay = Robolectric.buildActivity(KZPayActivity.class, payIntent).setup().get();

		System.out.println("pay screen");
		for (String[] row : new String[][] {{"account", "yxzh_m"}, {"server", "szfvq_m"}, {"price", "zfje_m"}, {"product", "gmsp_m"}})
			System.out.println("  " + row[0] + ": " + ((TextView) pay.findViewById(Util.getResuourceId(pay, "id", row[1]))).getText());
		StringBuilder methods = new StringBuilder();
		ViewGroup grid = (ViewGroup) pay.findViewById(Util.getResuourceId(pay, "id", "payStyleLayout"));
		for (int r = 0; r < grid.getChildCount(); r++)
		{
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++)
			{
				View item = row.getChildAt(i);
				if (item.getVisibility() == View.VISIBLE)
				{
					ImageView icon = (ImageView) item.findViewById(Util.getResuourceId(pay, "id", "pay_style_image"));
					methods.append(' ').append(pay.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
				}
			}
		}
		System.out.println("  pay methods:" + methods);
	}
}
