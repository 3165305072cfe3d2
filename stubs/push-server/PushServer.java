/*
 * Stand-in for the game's push server, which can't be had here. A one-file program on the JDK's
 * HTTP server: it listens on 127.0.0.1:7474, prints the form fields of each POST to /push/p.jsp
 * and answers with the server answer held in the JSON file named on its command line (read again
 * for each request). stubs/hosts points push-server.example, the name that NetService calls, here.
 *
 * Run: java stubs/push-server/PushServer.java stubs/push-server/answer.json
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PushServer {
	public static void main(String[] args) throws Exception {
		Path answerFile = Path.of(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7474), 0);
		server.createContext("/push/p.jsp", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(exchange.getRequestMethod() + " /push/p.jsp");
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				System.out.println("  " + URLDecoder.decode(kv[0], StandardCharsets.UTF_8) + " = "
						+ (kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : ""));
			}
			byte[] answer = Files.readAllBytes(answerFile);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("push server stand-in on http://127.0.0.1:7474/push/p.jsp, answering with " + answerFile);
	}
}
