/*
 * Plain stand-in for the app's backend (the community server, HttpHelper httpType 0, the survey
 * server, httpType 1, and the coordinate conversion of HttpHelper.changeCoordForBaidu). A small
 * HTTP server on 127.0.0.1 using the JDK's com.sun.net.httpserver; state lives in memory (State),
 * seeded from stubs/seed.json. Both servers share one port: their paths do not clash (the survey
 * paths start with /v1/), so all three host settings point at the same URL.
 *
 * Start: java -cp <classes and runtime jars> com.drarolia.stub.StubServer [port]   (0 or none = a free port)
 * In tests: StubServer server = StubServer.start(0); server.pointApp(); ... server.reset();
 * HttpHelper reads its host properties once, when the class loads, so pointApp() must run before
 * the app's HttpHelper is first used in that JVM (or class loader).
 */
package com.drarolia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	/** Every backend service of the stand-in; a new service adds itself here, once. */
	private static final Api[] APIS = {
			new CoreApi(),
			new AccountApi(),
			new SystemApi(),
			new ShowSetApi(),
			new StoreApi(),
			new CouponApi(),
			new StoreHomeApi(),
			new PromotionApi(),
			new EticketApi(),
			new ChopCardApi(),
			new StoreCardApi(),
			new ShareApi(),
			new SurveyApi(),
			new ShoppingCarApi(),
			new MarketApi(),
			new TillApi(),
	};

	private final HttpServer http;
	private final ExecutorService executor;
	private State state;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
	private final Path dataDir;
	private String seedName;

	private StubServer(HttpServer http, State state, Path dataDir) {
		this.http = http;
		this.state = state;
		this.dataDir = dataDir;
		this.executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Binds 127.0.0.1:port (0 = a free port), loads the seed (system property
	 * "drarolia.stub.seed", default "stubs/seed.json" from the working directory) and serves.
	 */
	public static StubServer start(int port) throws IOException {
		Path seed = Paths.get(System.getProperty("drarolia.stub.seed", "stubs/seed.json")).toAbsolutePath();
		State state = State.load(seed);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer server = new StubServer(http, state, seed.getParent());
		server.seedName = seed.getFileName().toString();
		state.baseUrl = server.url();
		for (Api api : APIS) {
			api.register(server);
		}
		http.createContext("/", server::serve);
		http.setExecutor(server.executor);
		http.start();
		return server;
	}

	/** http://127.0.0.1:<port> */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Drops every change and starts again from the seed (tests call it between jobs). */
	public void reset() throws IOException {
		State fresh = State.load(dataDir.resolve(seedName));
		fresh.baseUrl = url();
		synchronized (this) {
			state = fresh;
		}
	}

	public State state() {
		return state;
	}

	/** The directory of the seed file (holds placeholder.png). */
	public Path dataDir() {
		return dataDir;
	}

	/** Answers an exact path (GET and POST alike). */
	public void route(String path, Handler handler) {
		if (routes.put(path, handler) != null) {
			throw new IllegalStateException("path registered twice: " + path);
		}
	}

	/** Answers every path starting with prefix (the longest matching prefix wins). */
	public void routePrefix(String prefix, Handler handler) {
		if (prefixRoutes.put(prefix, handler) != null) {
			throw new IllegalStateException("prefix registered twice: " + prefix);
		}
	}

	/** Points the app's HttpHelper host settings at this server. */
	public void pointApp() {
		System.setProperty("drarolia.community.url", url());
		System.setProperty("drarolia.survey.url", url());
		System.setProperty("drarolia.geoconv.url", url());
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		StubServer server = start(port);
		server.pointApp();
		System.out.println(server.url());
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- serving

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Req req = parse(exchange);
			Handler handler = find(req.path);
			if (handler == null) {
				reply = Reply.status(404, "no such path: " + req.path);
			} else {
				synchronized (this) {
					try {
						reply = handler.handle(req);
					} catch (Refused refused) {
						reply = Reply.fail(refused.codeid, refused.getMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, "stand-in server error: " + e);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		// A fixed length (no chunking): the multipart caller reads its reply with one read().
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
		exchange.close();
	}

	private Handler find(String path) {
		Handler handler = routes.get(path);
		if (handler != null) {
			return handler;
		}
		String best = null;
		for (String prefix : prefixRoutes.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : prefixRoutes.get(best);
	}

	private Req parse(HttpExchange exchange) throws IOException {
		State current;
		synchronized (this) {
			current = state;
		}
		Req req = new Req(exchange.getRequestURI().getRawPath(), current,
				exchange.getRemoteAddress().getAddress().getHostAddress());
		addUrlEncoded(req, exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				Multipart.parse(req, type, body);
			} else {
				addUrlEncoded(req, new String(body, StandardCharsets.UTF_8));
			}
		}
		return req;
	}

	/** key=value&... with keys and values URL-decoded (raw "[]" in keys stays as it is). */
	private static void addUrlEncoded(Req req, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			req.add(decode(key), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
