// Stand-in for the app's outside servers: each app's content server (<app>.pribevel.com), the login portal,
// the mail relays, Pushwoosh, Facebook's graph API and the legal-notice page. JDK only; answers from stubs/data.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A plain HTTP/1.1 server on sockets (one request per connection) rather than com.sun.net.httpserver,
 * whose header names come out as "Last-modified": the app compares "Last-Modified" case-sensitively.
 */
public class StandInServer {
	private static final char[] PASSWORD = "standin".toCharArray();
	private static final Map<String, String> CONTENT_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
			"json", "application/json", "pdf", "application/pdf", "mp4", "video/mp4", "xml", "text/xml", "html", "text/html",
			"plist", "application/x-plist");
	private static final Map<Integer, String> REASONS = Map.of(200, "OK", 400, "Bad Request", 401, "Unauthorized", 404, "Not Found", 500, "Internal Server Error");
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "standin");
		thread.setDaemon(true);
		return thread;
	});
	/** Milliseconds to hold the answer for a path, as a slow network would; tests set it. */
	public static final Map<String, Long> DELAYS = new java.util.concurrent.ConcurrentHashMap<>();
	private static boolean started;
	private static int pushCount;

	/** One request and the answer built for it. */
	private static final class Exchange {
		String method, host, path, rawQuery;
		Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] body;
		int status;
		Map<String, String> responseHeaders = new LinkedHashMap<>();
		byte[] responseBody;
	}

	/** Starts the http (127.0.0.1:80) and https (127.0.0.1:443) servers once per JVM, with an empty out folder. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			deleteTree(outDir());
			outDir().mkdirs();
			KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("standin.keystore", "stubs/keystore.p12")), PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			InetAddress local = InetAddress.getByName("127.0.0.1");
			listen(new ServerSocket(80, 50, local), "http");
			listen(ssl.getServerSocketFactory().createServerSocket(443, 50, local), "https");
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in server could not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Stand-in server on 127.0.0.1:80 and :443, data " + dataDir() + ", out " + outDir());
		Thread.currentThread().join();
	}

	public static File dataDir() {
		return new File(System.getProperty("standin.data", "stubs/data"));
	}

	/** Where everything received is recorded: requests.log, outbox.txt, push-outbox.txt, <host>/notifications.plist. */
	public static File outDir() {
		return new File(System.getProperty("standin.out", "target/standin"));
	}

	private static void listen(ServerSocket server, String scheme) {
		WORKERS.execute(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					WORKERS.execute(() -> serve(socket, scheme));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Reads one request (Content-Length or chunked body), answers it and closes the connection. */
	private static void serve(Socket socket, String scheme) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Exchange ex = new Exchange();
			ex.method = requestLine[0];
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				ex.requestHeaders.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(ex.requestHeaders.get("Transfer-Encoding"))) {
				for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
					body.write(in.readNBytes(size));
				}
				while (!readLine(in).isEmpty()) {
					// trailer lines
				}
			} else {
				body.write(in.readNBytes(Integer.parseInt(ex.requestHeaders.getOrDefault("Content-Length", "0"))));
			}
			ex.body = body.toByteArray();
			URI uri = new URI(requestLine[1]);
			ex.path = uri.getPath();
			ex.rawQuery = uri.getRawQuery();
			ex.host = ex.requestHeaders.getOrDefault("Host", "").replaceFirst(":.*", "").toLowerCase(Locale.ROOT);
			append("requests.log", ex.method + " " + scheme + "://" + ex.host + requestLine[1] + "\n");
			handle(ex);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " " + REASONS.get(ex.status) + "\r\n");
			ex.responseHeaders.put("Content-Length", String.valueOf(ex.responseBody.length));
			// Each connection carries exactly one request and the answer always says Connection:
			// close, whereas an HTTP/1.1 server keeps the connection open for further requests by
			// default; a client that reuses connections must open a new one for every request
			// here.
			ex.responseHeaders.put("Connection", "close");
			ex.responseHeaders.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
			OutputStream out = socket.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(ISO_8859_1));
			if (!ex.method.equals("HEAD")) {
				out.write(ex.responseBody);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("Connection closed in the request head");
			}
			line.write(c);
		}
		return line.toString(ISO_8859_1).replaceFirst("\r$", "");
	}

	private static void handle(Exchange ex) {
		try {
			String host = ex.host;
			Thread.sleep(DELAYS.getOrDefault(ex.path, 0L));
			boolean answered;
			if (ex.path.contains("..")) {
				answered = send(ex, 400, null, "");
			} else if (!host.isEmpty() && new File(dataDir(), "apps/" + host).isDirectory()) {
				answered = content(ex, new File(dataDir(), "apps/" + host));
			} else if (host.equals("portal.example")) {
				answered = portal(ex);
			} else if ((host.equals("mailer.example") || host.equals("forms.example")) && ex.path.equals("/sendMail/sendMail.php") && ex.method.equals("POST")) {
				String query = URLDecoder.decode(String.valueOf(ex.rawQuery), UTF_8);
				append("outbox.txt", "host: " + host + "\nquery: " + query + "\nmessage: " + form(ex).get("message") + "\n\n");
				answered = send(ex, 200, "text/html", "success");
			} else if (host.equals("cp.pushwoosh.com") && ex.path.equals("/json/1.3/createMessage") && ex.method.equals("POST")) {
				// The body is only appended to push-outbox.txt and counted. Pushwoosh checks the
				// application code and API token in the request before it creates a message; this
				// server checks neither. The message code it returns is "standin-" plus a running
				// count, so the first push in a run gets "standin-1".
				answered = send(ex, 200, "application/json", "{\"status_code\":200,\"status_message\":\"OK\",\"response\":{\"Messages\":[\"standin-" + recordPush(ex.body) + "\"]}}");
			} else if (host.equals("graph.facebook.com")) {
				// Facebook answers an id it does not know with a JSON error, which the app's JSON handlers expect
				answered = graph(ex) || send(ex, 404, "application/json", "{\"error\":{\"message\":\"Unsupported get request.\",\"type\":\"GraphMethodException\",\"code\":100}}");
			} else {
				answered = host.equals("docs.example") && sendFile(ex, new File(dataDir(), "docs" + ex.path));
			}
			if (!answered) {
				send(ex, 404, null, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.responseHeaders.clear();
			send(ex, 500, null, "");
		}
	}

	private static synchronized int recordPush(byte[] body) throws IOException {
		append("push-outbox.txt", new String(body, UTF_8) + "\n");
		return ++pushCount;
	}

	// ---- the app's content server: appinfo, config, content, stock icons, in-app notifications

	private static boolean content(Exchange ex, File app) throws IOException {
		String path = ex.path;
		Map<String, String> query = query(ex);
		if (path.equals("/public_api/appinfo.php") && "app_info".equals(query.get("q"))) {
			File[] apps = new File(dataDir(), "apps").listFiles();
			for (File each : apps == null ? new File[0] : apps) {
				File key = new File(each, "secret_key");
				if (key.isFile() && read(key).trim().equals(query.get("secret_key"))) {
					return send(ex, 200, "application/json", "{\"data\":" + read(new File(each, "appinfo.json")).trim() + "}");
				}
			}
			return send(ex, 200, "application/json", "{\"Error\":2}");
		}
		File uploaded = new File(outDir(), ex.host + "/notifications.plist");
		if (path.equals("/app/config/live/notifications.plist")) {
			return sendFile(ex, uploaded.isFile() ? uploaded : new File(app, "notifications.plist"));
		}
		if (!authorized(ex, app)) {
			ex.responseHeaders.put("WWW-Authenticate", "Basic realm=\"app\"");
			return send(ex, 401, null, "");
		}
		if (path.equals("/app/config/live/ul.php") && ex.method.equals("POST")) {
			byte[] file = multipartPart(ex, "file");
			if (file == null) {
				return send(ex, 400, null, "");
			}
			uploaded.getParentFile().mkdirs();
			Files.write(uploaded.toPath(), file);
			return send(ex, 200, "text/html", "success");
		}
		boolean served = path.equals("/app/config.json") || path.startsWith("/app/content/") || path.startsWith("/app/stock/");
		return served && sendFile(ex, new File(app, path.substring("/app/".length())));
	}

	/** Basic auth: user = first label of the domain, password = the app's appServerKey. */
	private static boolean authorized(Exchange ex, File app) throws IOException {
		String header = ex.requestHeaders.get("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String expected = ex.host.split("\\.")[0] + ":" + ((Map<?, ?>) parseJson(read(new File(app, "appinfo.json")))).get("appServerKey");
		return new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).equals(expected);
	}

	/** The body of the multipart/form-data part with the given name, or null. */
	private static byte[] multipartPart(Exchange ex, String name) {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.requestHeaders.get("Content-Type")));
		if (!boundary.find()) {
			return null;
		}
		Pattern disposition = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"" + Pattern.quote(name) + "\"");
		for (String part : new String(ex.body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd >= 0 && disposition.matcher(part.substring(0, headersEnd)).find()) {
				String content = part.substring(headersEnd + 4);
				return (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(ISO_8859_1);
			}
		}
		return null;
	}

	// ---- portal.example: the client's login check and id (WHMCS-like api.php), the user's apps

	private static boolean portal(Exchange ex) throws IOException, GeneralSecurityException {
		List<?> users = (List<?>) parseJson(read(new File(dataDir(), "portal/users.json")));
		Map<String, Object> reply = new LinkedHashMap<>();
		if (ex.path.equals("/portal/includes/api.php") && ex.method.equals("POST")) {
			Map<?, ?> user = find(users, "email", form(ex).get("email"));
			String action = form(ex).get("action");
			if ("validatelogin".equals(action) && user != null) {
				// the stored password is md5hex(salt + password):salt
				String[] stored = String.valueOf(user.get("password")).split(":");
				// Only validatelogin and getclientsdetails are known, and the request needs no API
				// credentials. The WHMCS API that this imitates refuses a call without them. Here
				// the password check takes password2 from the form, hashes salt + password with
				// MD5 and compares the hex digest with the part of the stored value before the
				// colon.
				byte[] md5 = MessageDigest.getInstance("MD5").digest((stored[1] + form(ex).get("password2")).getBytes(UTF_8));
				user = HexFormat.of().formatHex(md5).equals(stored[0]) ? user : null;
			}
			boolean known = user != null && ("validatelogin".equals(action) || "getclientsdetails".equals(action));
			reply.put("result", known ? "success" : "error");
			if (!known) {
				reply.put("message", "validatelogin".equals(action) ? "Email or Password Invalid" : user == null ? "Client Not Found" : "Command Not Found");
			} else if (action.equals("validatelogin")) {
				reply.put("userid", user.get("userid"));
			} else {
				for (String key : new String[] {"userid", "firstname", "lastname", "email"}) {
					reply.put(key, user.get(key));
				}
			}
		} else if (ex.path.equals("/appUsers.php") && "apps_for_user".equals(query(ex).get("q"))) {
			Map<?, ?> user = find(users, "userid", query(ex).get("user_id"));
			List<Object> apps = new ArrayList<>();
			for (Object domain : user == null ? List.of() : (List<?>) user.get("apps")) {
				File app = new File(dataDir(), "apps/" + domain);
				Map<?, ?> info = (Map<?, ?>) parseJson(read(new File(app, "appinfo.json")));
				apps.add(Map.of("appId", info.get("appId"), "appName", info.get("appName"), "domainName", domain, "secretKey", read(new File(app, "secret_key")).trim()));
			}
			reply.put("data", apps);
		} else {
			return false;
		}
		return send(ex, 200, "application/json", toJson(reply));
	}

	private static Map<?, ?> find(List<?> list, String key, String value) {
		for (Object each : list) {
			if (String.valueOf(((Map<?, ?>) each).get(key)).equalsIgnoreCase(value)) {
				return (Map<?, ?>) each;
			}
		}
		return null;
	}

	// ---- graph.facebook.com: /<pageId>/albums, /<albumId>/photos, /<photoOrAlbumId>/picture

	private static boolean graph(Exchange ex) throws IOException {
		String[] parts = ex.path.split("/");
		if (parts.length != 3) {
			return false;
		}
		String limit = query(ex).get("limit");
		List<Object> data = new ArrayList<>();
		File albums = new File(dataDir(), "graph/" + parts[1] + "/albums.json");
		Map<?, ?> album = findAlbum(parts[1]);
		if (parts[2].equals("albums") && albums.isFile()) {
			for (Object each : (List<?>) parseJson(read(albums))) {
				Map<Object, Object> entry = new LinkedHashMap<>((Map<?, ?>) each);
				List<?> photos = (List<?>) entry.remove("photos");
				entry.put("count", photos.size());
				if (!photos.isEmpty()) {
					entry.put("cover_photo", photos.get(0));
				}
				data.add(entry);
			}
		} else if (parts[2].equals("photos") && album != null) {
			for (Object photo : (List<?>) album.get("photos")) {
				data.add(Map.of("id", photo, "source", "https://graph.facebook.com/" + photo + "/picture"));
			}
		} else if (parts[2].equals("picture")) {
			List<?> photos = album == null ? List.of(parts[1]) : (List<?>) album.get("photos");
			File jpg = new File(dataDir(), "graph/photos/" + (photos.isEmpty() ? "" : photos.get(0)) + ".jpg");
			// The picture is sent directly with status 200. The Graph API's /<id>/picture answers
			// by default with a redirect to the image instead. The file is looked up as the id's
			// .jpg, then as its .png. For an album, the id used is its first photo's.
			return sendFile(ex, jpg.isFile() ? jpg : new File(jpg.getPath().replaceFirst("\\.jpg$", ".png")));
		} else {
			return false;
		}
		int max = limit == null ? 25 : Integer.parseInt(limit);
		// Only the first limit entries are returned, 25 when no limit is given, and there is no
		// paging object. The Graph API adds paging cursors so that a client can fetch the rest, so
		// a client that follows those cursors never sees more than this first slice. For example,
		// limit=10 over 40 photos gives 10 photos and nothing more.
		return send(ex, 200, "application/json", toJson(Map.of("data", data.subList(0, Math.min(max, data.size())))));
	}

	private static Map<?, ?> findAlbum(String id) throws IOException {
		File[] pages = new File(dataDir(), "graph").listFiles();
		for (File page : pages == null ? new File[0] : pages) {
			File albums = new File(page, "albums.json");
			Map<?, ?> album = albums.isFile() ? find((List<?>) parseJson(read(albums)), "id", id) : null;
			if (album != null) {
				return album;
			}
		}
		return null;
	}

	// ---- helpers

	/** Answers with the file, its Last-Modified, Content-Type and Content-Length; false if there is no such file. */
	private static boolean sendFile(Exchange ex, File file) throws IOException {
		if (!file.isFile()) {
			return false;
		}
		ex.responseHeaders.put("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())));
		String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		return send(ex, 200, CONTENT_TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file.toPath()));
	}

	private static boolean send(Exchange ex, int status, String contentType, String body) {
		return send(ex, status, contentType, body.getBytes(UTF_8));
	}

	/** Sets the answer (a HEAD request gets its headers only); returns true (answered). */
	private static boolean send(Exchange ex, int status, String contentType, byte[] body) {
		if (contentType != null) {
			ex.responseHeaders.put("Content-Type", contentType);
		}
		ex.status = status;
		ex.responseBody = body;
		return true;
	}

	private static Map<String, String> query(Exchange ex) {
		return form(ex.rawQuery, UTF_8);
	}

	/** The fields of a form-urlencoded body, in the charset its Content-Type names (HTTP's default ISO-8859-1). */
	private static Map<String, String> form(Exchange ex) {
		Matcher charset = Pattern.compile("(?i)charset=([\\w-]+)").matcher(String.valueOf(ex.requestHeaders.get("Content-Type")));
		return form(new String(ex.body, ISO_8859_1), charset.find() ? Charset.forName(charset.group(1)) : ISO_8859_1);
	}

	private static Map<String, String> form(String text, Charset charset) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return fields;
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath(), UTF_8);
	}

	private static synchronized void append(String name, String text) throws IOException {
		Files.writeString(new File(outDir(), name).toPath(), text, UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static void deleteTree(File dir) throws IOException {
		if (dir.exists()) {
			try (Stream<Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	// ---- minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double

	static Object parseJson(String text) {
		return new JsonReader(text).value();
	}

	private static final class JsonReader {
		private final String s;
		private int pos;

		JsonReader(String s) {
			this.s = s;
		}

		Object value() {
			char c = next();
			if (c == '{' || c == '[') {
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				char end = c == '{' ? '}' : ']';
				if (next() != end) {
					pos--;
					do {
						if (c == '{') {
							String key = (String) value();
							if (next() != ':') throw new IllegalArgumentException("Expected ':' in JSON at " + pos);
							map.put(key, value());
						} else {
							list.add(value());
						}
					} while (next() == ',');
					if (s.charAt(pos - 1) != end) throw new IllegalArgumentException("Bad JSON at " + pos);
				}
				return c == '{' ? map : list;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (char ch = s.charAt(pos++); ch != '"'; ch = s.charAt(pos++)) {
					if (ch == '\\') {
						ch = s.charAt(pos++);
						int simple = "\"\\/bfnrt".indexOf(ch);
						ch = simple >= 0 ? "\"\\/\b\f\n\r\t".charAt(simple) : (char) Integer.parseInt(s.substring(pos, pos += 4), 16);
					}
					b.append(ch);
				}
				return b.toString();
			}
			Matcher m = Pattern.compile("true|false|null|-?[0-9.eE+-]+").matcher(s).region(pos - 1, s.length());
			if (!m.lookingAt()) throw new IllegalArgumentException("Bad JSON at " + (pos - 1));
			pos = m.end();
			String t = m.group();
			return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}

		/** The next character that is not white space, consumed. */
		private char next() {
			while (Character.isWhitespace(s.charAt(pos))) pos++;
			return s.charAt(pos++);
		}
	}

	static String toJson(Object value) {
		if (value instanceof Map || value instanceof List) {
			boolean map = value instanceof Map;
			StringBuilder b = new StringBuilder(map ? "{" : "[");
			for (Object each : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
				b.append(b.length() > 1 ? "," : "");
				b.append(map ? toJson(String.valueOf(((Map.Entry<?, ?>) each).getKey())) + ":" + toJson(((Map.Entry<?, ?>) each).getValue()) : toJson(each));
			}
			return b.append(map ? "}" : "]").toString();
		}
		if (!(value instanceof String)) {
			return String.valueOf(value);
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : ((String) value).toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
