/*
 * Stand-in for the tracking server: listens on a loopback port, answers 200 to every request, and
 * prints and keeps one line per request: its path and query as received, its User-Agent and its
 * Accept-Language.
 */
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectionServer {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public CollectionServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String line = exchange.getRequestURI() + " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent")
					+ " Accept-Language: " + exchange.getRequestHeaders().getFirst("Accept-Language");
			System.out.println(line);
			requests.add(line);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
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
		System.out.println("Listening on port " + new CollectionServer(Integer.parseInt(args[0])).getPort());
	}
}
