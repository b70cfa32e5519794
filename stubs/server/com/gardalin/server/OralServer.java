// The small working replacement of the app's backend: an HTTP server on loopback port 80 and an HTTPS
// server on port 443 (key store from -Dserver.keystore, password "changeit") that serve every host the
// app calls: /api/?c=<action>, /Api/GetClass/apply, /files/<name> and the /pages/ HTML pages.
// Tests call start() once per JVM and reset() to go back to the seed data; main() runs it alone.
package com.gardalin.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class OralServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static volatile ServerState state;
	private static boolean started;

	public static void main(String[] args) {
		start();
		System.out.println("oral server listening on loopback ports 80 and 443");
	}

	/** starts both servers once per JVM (later calls do nothing) and returns the state */
	public static synchronized ServerState start() {
		if (started) return state;
		try {
			state = ServerState.load();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			http.createContext("/", OralServer::handle);
			http.start();
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			https.createContext("/", OralServer::handle);
			https.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		started = true;
		return state;
	}

	/** puts the state back to the seed data (fresh "today", no uploads, no tokens but the seeded ones) */
	public static synchronized ServerState reset() {
		try {
			state = ServerState.load();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return state;
	}

	public static ServerState state() {
		return state;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			ServerState s = state;
			Api.Req r = read(ex);
			if (!(ex instanceof HttpsExchange) && (r.p.containsKey("password") || r.p.containsKey("token") || r.p.containsKey("phone"))) {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(Api.ret(2, "请使用安全连接（HTTPS）")).getBytes(StandardCharsets.UTF_8));
				return; // credentials only over TLS
			}
			if (path.startsWith("/files/")) {
				byte[] b = s.file(path);
				String n = path.toLowerCase();
				String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpeg") || n.endsWith(".jpg") ? "image/jpeg"
						: n.endsWith(".ogg") ? "audio/ogg" : "application/octet-stream";
				send(ex, b == null ? 404 : 200, type, b == null ? new byte[0] : b);
				return;
			}
			Object reply;
			synchronized (s) {
				Api api = new Api(s, r);
				if (path.startsWith("/pages/")) {
					String html = api.page(path);
					send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
					return;
				}
				String action = path.equals("/Api/GetClass/apply") ? "apply" : path.equals("/api/") || path.equals("/api") ? r.p.get("c") : null;
				reply = action == null ? null : api.call(action);
			}
			if (reply == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** query fields, then url-encoded or multipart/form-data body fields and files */
	static Api.Req read(HttpExchange ex) throws IOException {
		Api.Req r = new Api.Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null && !host.isEmpty()) r.host = host;
		form(ex.getRequestURI().getRawQuery(), r.p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Api.Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delim, start);
			int head = indexOf(body, crlf2, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2); // the CRLF before the delimiter is not data
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			if (name != null && filename != null) r.files.put(name, new Api.Upload(filename, data));
			else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?<![\\w])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
