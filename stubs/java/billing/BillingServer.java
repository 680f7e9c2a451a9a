/*
 * Billing stand-in: not the operator's billing service, which can't be had here. A small HTTP
 * server on 127.0.0.1 that prints each request it gets and always answers unpaid.
 *
 * Start it with: java stubs/java/billing/BillingServer.java [port]   (default 8080)
 */
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingServer {

	/** Each request seen, as "METHOD path host", host being its X-Online-Host header. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public BillingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ exchange.getRequestHeaders().getFirst("X-Online-Host");
		exchange.getRequestBody().readAllBytes();
		System.out.println("billing: " + request + " -> unpaid");
		requests.add(request);
		byte[] body = "unpaid".getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		BillingServer server = new BillingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("billing stand-in on 127.0.0.1:" + server.port());
	}
}
