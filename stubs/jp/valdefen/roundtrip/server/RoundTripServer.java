package jp.valdefen.roundtrip.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the RoundTrip server, which is not part of this project, on loopback. It serves the
 * app-information JSON that it is given at APP_INFORMATION_PATH and an empty page at "/"; any other
 * path answers 404. Every answer carries the Date header, so it also stands in for the
 * daily-present time server. Point Const.URL_APPINFORMATION and HttpHelper.url at it.
 */
public class RoundTripServer {
	public static final String APP_INFORMATION_PATH = "/ajax/roundtrip/newmarkinfo";

	private final HttpServer server;
	private final AtomicInteger appInformationRequests = new AtomicInteger();
	private volatile String appInformation;

	public RoundTripServer(String appInformation) throws IOException {
		this.appInformation = appInformation;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = new byte[0];
				int status = 404;
				if (path.equals(APP_INFORMATION_PATH)) {
					appInformationRequests.incrementAndGet();
					body = RoundTripServer.this.appInformation.getBytes(StandardCharsets.UTF_8);
					status = 200;
				} else if (path.equals("/")) {
					status = 200;
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void setAppInformation(String json) {
		appInformation = json;
	}

	public int getAppInformationRequests() {
		return appInformationRequests.get();
	}

	public void stop() {
		server.stop(0);
	}
}
