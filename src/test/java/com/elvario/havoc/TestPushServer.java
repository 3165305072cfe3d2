package com.elvario.havoc;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * The push server for tests, on 127.0.0.1:7474 (stubs/hosts points push-server.example there):
 * it keeps the form fields of the last request and answers with the set status and body.
 */
public class TestPushServer {
	public volatile int status = 200;
	public volatile String answer = "";
	public final Map<String, String> form = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public TestPushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7474), 0);
		server.createContext("/push/p.jsp", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] out = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** A server answer as PushResult reads it. */
	public static String answer(String result, String nexttime, String... tasks) {
		return "{\"result\":\"" + result + "\",\"message\":\"\",\"nexttime\":\"" + nexttime
				+ "\",\"data\":[" + String.join(",", tasks) + "]}";
	}

	/** A task with all seven fields; the title is "Task " + tid. */
	public static String task(String tid, String time) {
		return "{\"tid\":\"" + tid + "\",\"type\":\"7\",\"title\":\"Task " + tid + "\",\"content\":\"Come back "
				+ tid + "\",\"lcontent\":\"l" + tid + "\",\"time\":\"" + time + "\",\"times\":\"1\"}";
	}
}
