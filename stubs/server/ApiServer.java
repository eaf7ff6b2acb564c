/*
 * Stand-in for the app's server (the real one cannot be had). It is not part of the app: it serves the
 * app's unchanged URLs (https://api.service.example/api, the update checks under /mobile/android/, the
 * apk they offer and the users' head images) as an HTTPS proxy on 127.0.0.1, computing every answer
 * from stubs/server/data.json (read at each start) and the requests. The actions are in Actions.java.
 * Its TLS certificate, for the app's host names, is made by the JDK's keytool at the first start; this JVM
 * trusts it, and an app JVM of its own does with -Djavax.net.ssl.trustStore=FILE (printed by main).
 * The same answers are served over plain HTTP on the server's own port, for local calls only.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {

	private static final String STORE_PASSWORD = "changeit";
	private static File trustStore;
	private static SSLContext tls;

	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	private final Actions actions;

	private ApiServer(HttpServer http, HttpsServer https, ServerSocket tunnel, Actions actions) {
		this.http = http;
		this.https = https;
		this.tunnel = tunnel;
		this.actions = actions;
	}

	/** Starts the server on a free port and points this JVM's HTTPS proxy at it. */
	public static ApiServer start() {
		return start(0);
	}

	/** Starts the server on the given port (0: a free one) and points this JVM's HTTPS proxy at it. */
	public static ApiServer start(int port) {
		try {
			JSONObject data;
			try (InputStream in = ApiServer.class.getResourceAsStream("/server/data.json")) {
				data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			Actions.SMS_SENT.clear();
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			ApiServer server = new ApiServer(http, https, new ServerSocket(0, 50, loopback), new Actions(data));
			http.createContext("/", server::handle);
			https.createContext("/", server::handle);
			http.start();
			https.start();
			Thread accept = new Thread(server::acceptTunnels, "server-https-proxy");
			accept.setDaemon(true);
			accept.start();
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(server.getHttpsProxyPort()));
			// only local addresses bypass the proxy, so the app's host names all come here
			System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
			HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
			System.out.println("[server] listening on 127.0.0.1:" + server.getPort()
					+ ", HTTPS proxy on 127.0.0.1:" + server.getHttpsProxyPort());
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("server start failed", e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getHttpsProxyPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		System.out.println("[server] stopped");
	}

	/** The server's key and certificate (made once with keytool), also trusted as the only authority. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				File store = File.createTempFile("server", ".p12");
				store.delete();
				store.deleteOnExit();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
						"-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
						"-dname", "CN=api.service.example",
						"-ext", "SAN=dns:api.service.example,dns:appjk.example,dns:update.example",
						"-storetype", "PKCS12", "-keystore", store.getPath(),
						"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, STORE_PASSWORD.toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, STORE_PASSWORD.toCharArray());
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				tls = context;
				trustStore = store;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("TLS setup failed", e);
			}
		}
		return tls;
	}

	/** The HTTPS proxy: takes each CONNECT and joins its tunnel to the HTTPS side of this server. */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				Thread t = new Thread(() -> connect(client), "server-https-tunnel");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void connect(Socket client) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// the CONNECT request ends with an empty line: whichever host it names, the tunnel leads here
			int matched = 0;
			while (matched < 4) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(s.getOutputStream());
					s.shutdownOutput();
				} catch (IOException e) {
					// either side closed
				}
			}, "server-https-tunnel-up");
			up.setDaemon(true);
			up.start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// either side closed
		}
	}

	/** The last SMS code the server sent to this mobile number (the SMS gateway's stand-in), or null. */
	public static String lastSmsCode(String mobile) {
		return Actions.SMS_SENT.get(mobile);
	}

	/** Runs the server alone: java -cp ... server.ApiServer [port]; the app's JVM then needs
	 *  -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=HTTPS_PROXY_PORT -Djavax.net.ssl.trustStore=TRUST_STORE
	 *  -Djavax.net.ssl.trustStorePassword=changeit. */
	public static void main(String[] args) {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("PORT=" + server.getPort());
		System.out.println("HTTPS_PROXY_PORT=" + server.getHttpsProxyPort());
		System.out.println("TRUST_STORE=" + trustStore);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api")) {
				sendJson(ex, api(readForm(ex)));
			} else if (path.equals("/mobile/android/last-version")) {
				sendJson(ex, actions.lastVersion(queryParam(ex, "packageName")));
			} else if (path.startsWith("/mobile/android/download/") && actions.hasApk(path.substring(25))) {
				send(ex, "application/vnd.android.package-archive", apk(path.substring(25)));
			} else if (path.startsWith("/head/") && path.endsWith(".png")
					&& actions.headColor(path.substring(6, path.length() - 4)) != null) {
				send(ex, "image/png", png(actions.headColor(path.substring(6, path.length() - 4))));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Checks the sign of a POST /api call and runs its action. */
	private JSONObject api(Map<String, String> form) {
		String headmsg = form.get("headmsg");
		String bodymsg = form.get("bodymsg");
		String sign = form.get("sign");
		if (headmsg == null || bodymsg == null || sign == null) {
			return Actions.fail("请求参数不完整");
		}
		JSONObject head;
		JSONObject payload;
		try {
			head = JSON.parseObject(headmsg);
			payload = JSON.parseObject(JSON.parseObject(bodymsg).getString("payload"));
		} catch (RuntimeException e) {
			return Actions.fail("请求格式错误");
		}
		String action = head.getString("actionName");
		String sessionID = head.getString("sessionID");
		String secret = actions.secretFor(action, sessionID);
		JSONObject answer;
		if (secret == null) {
			answer = Actions.fail("登录已失效，请重新登录");
		} else if (!md5(head.getString("clientKey") + secret + headmsg + bodymsg).equalsIgnoreCase(sign)) {
			answer = Actions.fail("签名验证失败");
		} else {
			answer = actions.call(action, sessionID, payload == null ? new JSONObject() : payload);
		}
		System.out.println("[server] " + action + " -> " + answer.get("result") + " " + answer.get("message"));
		return answer;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		return parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String queryParam(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		return query == null ? null : parseQuery(query).get(name);
	}

	private static Map<String, String> parseQuery(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void sendJson(HttpExchange ex, JSONObject answer) throws IOException {
		send(ex, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A solid-colour head image drawn here (no fetched art). */
	private static byte[] png(String colour) {
		try {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(colour).getRGB();
			for (int y = 0; y < 96; y++) {
				for (int x = 0; x < 96; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The package an update offers: a small zip naming itself a stand-in (nothing installable). */
	private static byte[] apk(String name) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write(("Stand-in update package " + name + " from the stand-in server.\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
