/*
 * Tests how KZPayCenter keeps orders in kzpayhistory.dat and settles them against PayServer. Each
 * settled order is reported on the game's output with its status, product, order id and user data.
 * Some tests write the history file by hand, or stop and restart purchase handling. Others read
 * the pay page through GetPayInfo. The rest point http.proxyPort at a refused or silent socket to
 * drive the network-error and cancel paths.
 */
package com.zennobex.android.paycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PayServer;

public class PayCenterTest extends PayTestBase
{
	/** Pays by Alipay, answered paid: the order waits for the pay server's word. */
	private String waitingOrder() throws Exception
	{
		// With 9000 the result page shows paid, while the order stays in the history until the
		// server gives its status.
		PayTask.answer("9000");
		openPayScreen();
		payBy("zfb");
		waitFor(() -> resultShown(true));
		assertEquals(1, history().size());
		return history().get(0);
	}

	@Test
	public void aNewPayCenterTakesUpTheSavedOrders() throws Exception
	{
		assertNotNull(KZPayCenter.getInstance());
		String order = waitingOrder();
		// Server status 2 is reported to the game as status=0 once the new pay center takes up the
		// saved order.
		PayServer.setStatus(order, 2);
		game.pause();
		newGame();
		waitFor(() -> history().isEmpty());
		assertTrue(gameSaid().contains("status=0 productid=gold60 orderid=" + order + " userData=slot1"));
	}

	@Test
	public void orderStatusIsTrackedUntilTheServerHasAWord() throws Exception
	{
		String order = waitingOrder();
		// With no status set on the server, the order is still kept after the checks that run in
		// the next 1.5 seconds.
		KZPayCenter.getInstance().startPurchase(1, 3);
		Thread.sleep(1500);
		idle();
		assertEquals(Arrays.asList(order), history());
		PayServer.setStatus(order, 1);
		waitFor(() -> history().isEmpty());
		assertTrue(gameSaid().contains("status=1 productid=gold60 orderid=" + order));
	}

	private static String serverOrder() throws Exception
	{
		// Creates an order straight on PayServer's Alipay endpoint and returns its payId, giving
		// the test an order id the server knows without using the pay screen.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://p.paycenter.example/pay/alipay").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write("model=1&uid=player1&itemid=gold60&price=30".getBytes("UTF-8"));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getString("payId");
	}

	@Test
	public void theFourStatusesOfSavedOrders() throws Exception
	{
		String paid = serverOrder(), failed = serverOrder(), waiting = serverOrder();
		PayServer.setStatus(paid, 1);
		PayServer.setStatus(failed, 2);
		// Writes the layout that history() reads: a count, then for each order two ints, the
		// product id, the order id, a callback URL and two more strings.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "kzpayhistory.dat")));
		out.writeInt(4);
		for (String order : new String[] {paid, failed, waiting, "unknown"})
		{
			out.writeInt(-1);
			out.writeInt(-1);
			out.writeUTF("gold60");
			out.writeUTF(order);
			out.writeUTF("http://game.example/paycb");
			out.writeUTF("0");
			out.writeUTF("slot1");
		}
		out.close();

		newGame();
		// The paid and failed orders are reported and dropped. The unknown one is dropped without
		// a report, and only the waiting order stays.
		waitFor(() -> history().equals(Arrays.asList(waiting)));
		assertTrue(gameSaid().contains("status=1 productid=gold60 orderid=" + paid));
		assertTrue(gameSaid().contains("status=0 productid=gold60 orderid=" + failed));
		assertFalse(gameSaid().contains("unknown"));
	}

	@Test
	public void finishedPurchasesReachTheGameOnlyWhileStarted() throws Exception
	{
		// With purchases stopped, the failed Alipay payment is still saved, but nothing reaches
		// the game until startPurchase is called.
		KZPayCenter.getInstance().stopPurchase();
		openPayScreen();
		payBy("zfb");
		waitFor(() -> resultShown(false));
		// The pause gives any background report time to appear, so the empty-output check means
		// something.
		Thread.sleep(300);
		assertEquals(1, history().size());
		assertEquals("", gameSaid());

		KZPayCenter.getInstance().startPurchase(20, 1);
		waitFor(() -> history().isEmpty());
		assertTrue(gameSaid().contains("status=0 productid=gold60"));
	}

	private static GetPayInfo payInfoFrom(String url)
	{
		// The handler keeps the message's what, which is expected to be 0, and its obj, which is
		// expected to be the GetPayInfo itself.
		Object[] got = new Object[2];
		Handler handler = new Handler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				got[0] = msg.what;
				got[1] = msg.obj;
			}
		};
		new GetPayInfo(url, handler);
		idle();
		assertEquals(0, got[0]);
		return (GetPayInfo) got[1];
	}

	@Test
	public void getPayInfoReadsThePayPageAtItsUrl()
	{
		GetPayInfo info = payInfoFrom("http://d.paymaker.example/mp/pay/pay.html");
		assertEquals("{\"payStyleInfo\":[1,3,4,5,6,8]}", info.getPayStyle());
		assertEquals("充值提示\n请选择与商品同等面额的充值卡\n支持移动、联通、电信\n", info.getPayInfo().get(4));
		// The keys are sorted through a TreeSet, so the check does not depend on the map's order.
		assertEquals(Arrays.asList(0, 1, 3, 4), new java.util.ArrayList<Integer>(new java.util.TreeSet<Integer>(info.getPayInfo().keySet())));
	}

	@Test
	public void getPayInfoAnswersWithoutPayMethodsWhenThePageHasNone() throws Exception
	{
		// An address that PayServer does not serve gives a null pay style.
		assertNull(payInfoFrom("http://d.gone.example/mp/pay/pay.html").getPayStyle());

		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] page = "<html><body><p>维护中</p></body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		other.start();
		// Sends proxied requests to a local server that answers every path with a page carrying no
		// pay data, so the same URL now gives null.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		assertNull(payInfoFrom("http://d.paymaker.example/mp/pay/pay.html").getPayStyle());
		other.stop(0);
	}

	@Test
	public void aPayServerThatDoesNotAnswerEndsInANetworkError() throws Exception
	{
		// Binds a free port and then closes it, so connections through a proxy at that port are
		// refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		openPayScreen();
		payBy("zfb");
		// A refused connection shows the network-error toast, saves no order and closes the wait
		// dialog.
		waitFor(() -> "网络错误，请重试.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.emptyList(), history());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheWaitCancelsTheOrderRequest() throws Exception
	{
		// This socket is bound but never accepts, so the request hangs and the wait dialog stays
		// up.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		openPayScreen();
		payBy("zfb");
		idle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		// After the dialog is cancelled, closing the socket fails the request, yet no toast
		// appears and no result is shown.
		waiting.cancel();
		silent.close();
		Thread.sleep(300);
		idle();
		assertFalse(waiting.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Once PayServer is started again, tapping pay reruns the default failing Alipay payment
		// through to its result page.
		PayServer.start();
		view(pay, "pay_button").performClick();
		waitFor(() -> resultShown(false));
	}
}
