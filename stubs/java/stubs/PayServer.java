/*
 * Stand-in for the pay server, which can't be had here: creates orders (model=1 on the
 * six order addresses), answers order status (model=2 on /pay/common) from its store and
 * serves the pay page (/mp/pay/pay.html on d.paymaker.example, the host that KZPayCenter.getPayStyle
 * names; other hosts get 404). It shares one HttpServer on 127.0.0.1 with the
 * card gateway stand-in, and start() points the JVM's http proxy at it, so the code's own
 * addresses stay as written and no request leaves the machine.
 * Payment reaches this server only from the billing side: only a test's setStatus marks an
 * order paid (1) or failed (2); an order waits (3) until then.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer implements HttpHandler
{
	private static final String PAGE = "<html><body>"
			+ "<div class=\"payStyle\">{\"payStyleInfo\":[1,3,4,5,6,8]}</div>"
			+ "<div id=\"0\"><p>充值成功后请返回游戏查看</p></div>"
			+ "<div id=\"1\"><p>支付宝账户余额或银行卡</p></div>"
			+ "<div id=\"3\"><p>储蓄卡和信用卡</p></div>"
			+ "<div id=\"4\"><p>请选择与商品同等面额的充值卡</p><p>支持移动、联通、电信</p></div>"
			+ "</body></html>";
	
	private static HttpServer server = null;
	private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
	private static final AtomicLong lastPayId = new AtomicLong(System.currentTimeMillis() / 1000);
	private static final SecureRandom random = new SecureRandom();
	
	/**
	 * Starts the pay server and the card gateway once, and points http.proxyHost/Port at them.
	 * @return the port
	 */
	public static synchronized int start() throws IOException
	{
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/pay/", new PayServer());
			server.createContext("/mp/pay/pay.html", new HttpHandler()
			{
				public void handle(HttpExchange exchange) throws IOException
				{
					if ("d.paymaker.example".equals(exchange.getRequestHeaders().getFirst("Host")))
						reply(exchange, 200, PAGE, "text/html; charset=UTF-8");
					else
						reply(exchange, 404, "", "text/html");
				}
			});
			server.createContext("/card/", new CardGateway());
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server.getAddress().getPort();
	}
	
	/** The billing side's word on an order: 1 paid, 2 failed. */
	public static void setStatus(String payId, int status)
	{
		orders.get(payId).put("status", String.valueOf(status));
	}
	
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = readForm(exchange);
		String path = exchange.getRequestURI().getPath();
		try
		{
			if ("2".equals(form.get("model")) && path.equals("/pay/common"))
			{
				JSONArray statuses = new JSONArray();
				for (String payId : form.get("payIds").split(","))
				{
					Map<String, String> order = orders.get(payId);
					statuses.put(new JSONObject().put("payId", payId).put("status", order == null ? 4 : Integer.parseInt(order.get("status"))));
				}
				reply(exchange, 200, statuses.toString(), "application/json");
			}
			else if ("1".equals(form.get("model")))
				reply(exchange, 200, createOrder(path.substring("/pay/".length()), form).toString(), "application/json");
			else
				reply(exchange, 404, "{}", "application/json");
		}
		catch (JSONException e)
		{
			reply(exchange, 500, "{}", "application/json");
		}
	}
	
	private static JSONObject createOrder(String method, Map<String, String> form) throws JSONException
	{
		if (isEmpty(form.get("uid")) || isEmpty(form.get("itemid")) || isEmpty(form.get("price")))
			return new JSONObject().put("msg", "uid, itemid and price are required");
		
		String payId = String.valueOf(lastPayId.incrementAndGet());
		String msg;
		if (method.equals("alipay"))
			msg = "out_trade_no=\"" + payId + "\"&subject=\"" + form.get("name") + "\"&total_fee=\"" + form.get("price") + "\"";
		else if (method.equals("unionpay"))
			msg = "tn" + payId;
		else if (method.equals("card19"))
			msg = new JSONObject().put("cardnum1", form.get("cardnum1")).put("cardnum2", form.get("cardnum2"))
					.put("verifystring", Long.toHexString(random.nextLong())).put("pm_id", "card").put("pc_id", "card" + form.get("price")).toString();
		else if (method.equals("weixin"))
			msg = new JSONObject().put("noncestr", Long.toHexString(random.nextLong())).put("prepayid", "wx" + payId)
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).toString();
		else if (method.equals("heepay"))
			msg = "token" + payId;
		else if (method.equals("baifubao"))
			msg = "baifubao order " + payId;
		else
			return new JSONObject().put("msg", "unknown pay method " + method);
		
		Map<String, String> order = new HashMap<String, String>(form);
		order.put("method", method);
		order.put("status", "3");
		orders.put(payId, order);
		return new JSONObject().put("payId", payId).put("msg", msg);
	}
	
	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
	
	static Map<String, String> readForm(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			body.write(buf, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String field : body.toString("UTF-8").split("&"))
		{
			int eq = field.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
	
	static void reply(HttpExchange exchange, int code, String body, String type) throws IOException
	{
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
