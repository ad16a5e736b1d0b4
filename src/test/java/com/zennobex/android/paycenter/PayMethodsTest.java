/*
 * Tests each pay method from the pay screen to its result page, with the SDK's answer set
 * beforehand. The methods are Alipay result codes, UnionPay through onActivityResult, and the
 * Pay19Activity card form with its gateway. They also cover Baidu sign-in and signed results,
 * WeChat through WXPayEntryActivity, and Heepay bill statuses. Each test starts from the failing
 * default answers and then switches to paid ones.
 */
package com.zennobex.android.paycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.baidu.android.account.LoginProxy;
import com.baidu.android.pay.BaiduPay;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;
import com.zennobex.android.m1.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.CardGateway;

public class PayMethodsTest extends PayTestBase
{
	/** Pays by a method on a new pay screen and waits for the result page. */
	private void expect(boolean success, String icon) throws Exception
	{
		openPayScreen();
		payBy(icon);
		waitFor(() -> resultShown(success));
	}

	@Test
	public void alipayReads9000And8000AsPaid() throws Exception
	{
		// The default 6001 fails, and 9000 and 8000 both count as paid.
		expect(false, "zfb");
		PayTask.answer("9000");
		expect(true, "zfb");
		PayTask.answer("8000");
		expect(true, "zfb");
	}

	private IntentForResult waitForResultRequest() throws Exception
	{
		IntentForResult[] started = new IntentForResult[1];
		// Polls until the pay screen has started an activity for result, and keeps the request it
		// took.
		waitFor(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null);
		return started[0];
	}

	@Test
	public void unionPayAnswersThroughOnActivityResult() throws Exception
	{
		PayActivity.answer("success");
		openPayScreen();
		payBy("wy");
		IntentForResult started = waitForResultRequest();
		// The UnionPay intent carries the server's trade number under tn.
		assertTrue(started.intent.getStringExtra("tn").startsWith("tn"));
		PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		// Robolectric does not pass a result from one activity to another, so the UnionPay
		// screen's result is fed back to the pay screen by hand.
		shadowOf(pay).receiveResult(started.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		waitFor(() -> resultShown(true));
	}

	/**
	 * Set by cardForm, so that sendCard answers the same request.
	 */
	private IntentForResult cardRequest;

	private Pay19Activity cardForm() throws Exception
	{
		openPayScreen();
		payBy("czk");
		cardRequest = waitForResultRequest();
		// The card form is started with request code 4, and its tip names the 30 yuan price.
		assertEquals(4, cardRequest.requestCode);
		Pay19Activity form = Robolectric.buildActivity(Pay19Activity.class, cardRequest.intent).setup().get();
		assertTrue(text(form, "czk_tip").contains("30元"));
		return form;
	}

	/** Sends the card form, and its answer back to the pay screen once it closes. */
	private void sendCard(Pay19Activity form, String number, String password) throws Exception
	{
		((EditText) view(form, "edit_text_user_name")).setText(number);
		((EditText) view(form, "edit_text_user_pwd")).setText(password);
		// The form finishes itself only after the gateway answers, which is why the test waits for
		// isFinishing.
		form.Send(null);
		waitFor(() -> form.isFinishing());
		shadowOf(pay).receiveResult(cardRequest.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void aPaidCardGoesBackToThePayScreenAsPaid() throws Exception
	{
		// P is the gateway's paid result, as read by Util.get19PayResult.
		CardGateway.answer("P");
		Pay19Activity form = cardForm();
		sendCard(form, "12345678901234567", "1234567890123456789");
		waitFor(() -> resultShown(true));
	}

	@Test
	public void anUnpaidCardShowsItsOrderNumber() throws Exception
	{
		Pay19Activity form = cardForm();
		((EditText) view(form, "edit_text_user_pwd")).setText("1234");
		form.Send(null);
		// With the card number left empty, the form refuses with a toast and stays open.
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		sendCard(form, "12345678901234567", "1234");
		waitFor(() -> resultShown(false));
		// With the default gateway answer N, the failed result shows the order number.
		assertTrue(text(pay, "pay_result_t"), text(pay, "pay_result_t").matches("订单号 : \\d+"));
	}

	private static String signed(String fields)
	{
		// Signs the fields the way ResultChecker checks them: the sign is MD5 of the fields
		// followed by &key= and the private key.
		return fields + "&sign=" + MD5.toMD5(fields + "&key=" + Config.BD_MD5_PRIVATE);
	}

	@Test
	public void baiduWalletSignsInAndReadsStateCodesAndSign() throws Exception
	{
		openPayScreen();
		payBy("bd");
		// Without a sign-in token, the game hears a failure and no result page appears.
		waitFor(() -> gameSaid().contains("status=0 productid=gold60"));
		assertFalse(resultShown(false));

		LoginProxy.answer("access-token");
		// Once signed in, the default answer of code 2 with an empty description fails.
		expect(false, "bd");
		BaiduPay.answer(0, signed("pay_result=1&sp_no=" + Config.BD_AppId));
		expect(true, "bd");
		// The sign was made over different fields, so it does not match what is sent.
		BaiduPay.answer(0, "pay_result=2&sign=" + MD5.toMD5("pay_result=1&key=" + Config.BD_MD5_PRIVATE));
		expect(false, "bd");
		// Code 1 with an empty description counts as paid.
		BaiduPay.answer(1, "");
		expect(true, "bd");
	}

	@Test
	public void signaturesAndGatewayResults()
	{
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Util.sha1("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.toMD5("abc"));
		// An empty notify and a notify without a sign both give 0, meaning there is nothing to
		// check.
		assertEquals(0, ResultChecker.checkSign("statecode={0};order_no={1};notify={}"));
		assertEquals(0, ResultChecker.checkSign("statecode={0};order_no={1};notify={pay_result=1}"));
		assertEquals("P", Util.get19PayResult("order_id=1&pay_result=P\n"));
		assertEquals("", Util.get19PayResult(""));
	}

	@Test
	public void weChatAnswersThroughWXPayEntryActivity() throws Exception
	{
		WXAPIFactory.answer(0);
		openPayScreen();
		payBy("wxzf");
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		// WXPayEntryActivity starts the pay screen again, and that intent is handed to the open
		// pay screen through newIntent.
		Robolectric.buildActivity(WXPayEntryActivity.class, started[0]).setup();
		payScreen.newIntent(nextStarted());
		waitFor(() -> resultShown(true));
	}

	@Test
	public void weChatTooOldIsNotAsked()
	{
		// A lower supported-API value than the one PayTestBase sets makes the pay screen refuse
		// WeChat with a toast and start nothing.
		WXAPIFactory.supportAPI(0x21000000);
		openPayScreen();
		payBy("wxzf");
		idle();
		assertEquals("微信版本过低，或未安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void wxPayEntryActivityAsksForTheOrderOnlyAfterPaying()
	{
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
		for (int errCode : new int[] {-5, -4, -3, -2, -1, 0, 1})
		{
			BaseResp resp = new BaseResp()
			{
				public int getType()
				{
					return 5;
				}
			};
			resp.errCode = errCode;
			entry.onResp(resp);
			// Negative codes must give isNeddRequest false, and zero or above must give true. The
			// default argument is the opposite of the expected value, so a missing extra fails the
			// check.
			assertEquals("errCode " + errCode, errCode >= 0, nextStarted().getBooleanExtra("isNeddRequest", errCode < 0));
		}
	}

	@Test
	public void heepayReadsBillStatus() throws Exception
	{
		// The default -2 fails, 1 and 0 count as paid, and -1 fails.
		expect(false, "jk");
		HeepayServiceHelper.answer(1);
		expect(true, "jk");
		HeepayServiceHelper.answer(0);
		expect(true, "jk");
		HeepayServiceHelper.answer(-1);
		expect(false, "jk");
	}
}
