/*
 * Stand-in for the report server: an HTTP server that prints each request's path and form
 * fields and answers 200. Run it with: java -cp target/test-classes standin.ReportServer PORT
 * and point the app at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ReportServer {
	private final HttpServer server;

	/**
	 * Port 0 takes a free port; getPort tells which.
	 */
	public ReportServer(int port, final PrintStream out) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder line = new StringBuilder(exchange.getRequestURI().getPath());
			for (String field : body.split("&")) {
				if (!field.isEmpty()) {
					line.append(' ').append(URLDecoder.decode(field, StandardCharsets.UTF_8));
				}
			}
			synchronized (out) {
				out.println(line);
			}
			byte[] reply = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ReportServer server = new ReportServer(Integer.parseInt(args[0]), System.out);
		System.out.println("report server on port " + server.getPort());
	}
}
