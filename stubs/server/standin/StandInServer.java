/*
 * Stand-in server: a small working replacement for the product's backend, its config server and
 * the sites the app reads, which can't be had here. Own code, written from the app's callers
 * (StartLogoActivity, Tools.getConnectionIp, JSONService and the screens that post to it); it
 * answers from its own small data files under stubs/data/.
 *
 * It listens on port 80 of the address that the hosts file (system property jdk.net.hosts.file,
 * default stubs/hosts) gives to config-server.example, and lets the Host header decide:
 *   config-server.example                  -> config.php (the backend's base URL and the time)
 *   api.lxzx.example, backup.lxzx.example  -> the backend (Backend)
 *   www.lxzx.example                       -> the new version's download page
 *   update-service.example                 -> the update service's latest release (update.json)
 *   any other host                         -> the news sites (NewsSites)
 *
 * main() serves until killed; startIfNotRunning() starts it in-process on daemon threads.
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {
	static final String CONFIG_HOST = "config-server.example";
	/** 主服务器（config.php 给出的地址）和备用服务器（MyApp.IPLIST） */
	static final String API_HOST = "api.lxzx.example";
	static final String BACKUP_HOST = "backup.lxzx.example";
	/** 新版本下载页（MyApp.downloadUrl） */
	static final String WWW_HOST = "www.lxzx.example";
	/** 更新服务（UmengUpdateAgent.forceUpdate） */
	static final String UPDATE_HOST = "update-service.example";
	static final int PORT = 80;

	private static HttpServer server;
	private static Backend backend;

	public static void main(String[] args) throws Exception {
		if (!start(false)) {
			System.out.println("[standin] something already answers on " + listenAddress() + ":" + PORT
					+ "; not starting another server");
			return;
		}
		System.out.println("[standin] serving on " + listenAddress() + ":" + PORT + " (hosts file "
				+ hostsFile().getPath() + "); stop it with Ctrl-C");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server on daemon threads unless something already answers on its address, and
	 * returns once it listens.
	 */
	public static synchronized void startIfNotRunning() {
		try {
			start(true);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: " + e.getMessage(), e);
		}
	}

	/** Stops the in-process server (it becomes unreachable); startIfNotRunning() starts it again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * The verification code shown by the image issued with this JSESSIONID (null when none is
	 * pending): for in-process tests, which read it where a user reads the picture.
	 */
	public static synchronized String issuedCode(String jsessionid) {
		return backend == null ? null : backend.issuedCode(jsessionid);
	}

	private static synchronized boolean start(boolean daemon) throws IOException {
		final InetAddress address = InetAddress.getByName(listenAddress());
		if (server != null || answers(address)) {
			return false;
		}
		backend = new Backend(dataDir());
		if (!daemon) {
			server = create(address);
			return true;
		}
		// The server's dispatcher thread takes its daemon flag from the thread that starts it.
		final IOException[] failure = new IOException[1];
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					server = create(address);
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		return true;
	}

	private static HttpServer create(InetAddress address) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(address, PORT), 50);
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			private int n;

			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-" + (++n));
				t.setDaemon(true);
				return t;
			}
		});
		s.setExecutor(pool);
		s.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (Throwable e) {
					e.printStackTrace();
					try {
						sendText(exchange, 500, "text/plain", "stand-in server error: " + e);
					} catch (IOException ignored) {
						// the reply was already started
					}
				} finally {
					exchange.close();
				}
			}
		});
		s.start();
		return s;
	}

	private static boolean answers(InetAddress address) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	static File hostsFile() {
		return new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
	}

	static File dataDir() {
		return new File(System.getProperty("standin.data", "stubs/data"));
	}

	/** The address that the hosts file gives to config-server.example. */
	static String listenAddress() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(hostsFile()),
				StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				int hash = line.indexOf('#');
				if (hash >= 0) {
					line = line.substring(0, hash);
				}
				String[] parts = line.trim().split("\\s+");
				for (int i = 1; i < parts.length; i++) {
					if (parts[i].equalsIgnoreCase(CONFIG_HOST)) {
						return parts[0];
					}
				}
			}
		} finally {
			in.close();
		}
		throw new IOException(hostsFile().getPath() + " does not name " + CONFIG_HOST);
	}

	private static void route(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.toLowerCase(Locale.ROOT);
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		String path = exchange.getRequestURI().getPath();
		if (host.equals(CONFIG_HOST)) {
			if (path.equals("/config.php")) {
				// 主服务器地址和服务器当前时间
				Map<String, String> reply = new HashMap<String, String>();
				reply.put("ip", "http://" + API_HOST + "/");
				reply.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				sendText(exchange, 200, "application/json;charset=UTF-8",
						new GsonBuilder().create().toJson(reply));
			} else {
				sendText(exchange, 404, "text/plain;charset=UTF-8", "404 " + path);
			}
		} else if (host.equals(API_HOST) || host.equals(BACKUP_HOST)) {
			backend.handle(exchange, host, path);
		} else if (host.equals(WWW_HOST)) {
			if (path.equals("/") || path.startsWith("/download")) {
				sendText(exchange, 200, "text/html;charset=UTF-8", backend.downloadPage());
			} else {
				sendText(exchange, 404, "text/plain;charset=UTF-8", "404 " + path);
			}
		} else if (host.equals(UPDATE_HOST)) {
			// 最新版本，照 update.json 原样回答
			sendText(exchange, 200, "application/json;charset=UTF-8", new String(
					Files.readAllBytes(new File(dataDir(), "update.json").toPath()), StandardCharsets.UTF_8));
		} else {
			NewsSites.handle(exchange);
		}
	}

	// ---- helpers shared with Backend

	static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
		sendText(exchange, 200, "application/json;charset=UTF-8",
				new GsonBuilder().disableHtmlEscaping().create().toJson(json));
	}

	/** The request's fields: the query string and a posted form, both UTF-8. */
	static Map<String, String> fields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), fields);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.size() > 0 && (type == null || type.toLowerCase(Locale.ROOT).startsWith(
				"application/x-www-form-urlencoded"))) {
			parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), fields);
		}
		return fields;
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
