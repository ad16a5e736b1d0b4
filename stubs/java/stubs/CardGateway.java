/*
 * Stand-in for the prepaid card gateway (a billing service that can't be had here), served
 * by PayServer's HttpServer under /card/. It reads the form that KZPayCenter.Task posts and
 * answers "order_id=<id>&pay_result=<letter>": N (not paid) unless a test's answer() set P.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class CardGateway implements HttpHandler
{
	private static volatile String result = "N";
	
	/** A test's own call: the pay result letter the gateway answers with (P paid, N not). */
	public static void answer(String letter)
	{
		result = letter;
	}
	
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = PayServer.readForm(exchange);
		if (form.get("order_id") == null || form.get("cardnum1") == null || form.get("cardnum2") == null)
			PayServer.reply(exchange, 200, "pay_result=F", "text/plain");
		else
			PayServer.reply(exchange, 200, "order_id=" + form.get("order_id") + "&pay_result=" + result, "text/plain");
	}
}
