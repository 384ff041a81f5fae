package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's catalogue and portal servers (appconfig, appserver, portal, guide and
 * catalog .example on port 888), which can't be had here. It answers every request from the data
 * in catalog.txt. The app reaches it as an HTTP proxy: the JVM's http.proxyHost=127.0.0.1 and
 * http.proxyPort=the port, so requests arrive with absolute URIs and the hosts in the code stay.
 */
public class CatalogServer {
	public static final int PAGE = 6;

	public final Map<String, List<String[]>> records = new HashMap<>();
	public final Map<String, String[]> apps = new LinkedHashMap<>();
	public final Map<String, List<String[]>> comments = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	/** As a slow or failing network: ranges sent 64 KB at a time with this pause, or refused. */
	public volatile int rangePauseMs;
	public volatile boolean refuseRanges;
	/** As a slow server: List.aspx answers after this pause. */
	public volatile int listPauseMs;
	public HttpServer server;
	/** The minimal APKs that build/resources.sh packages with aapt, one per downloadable name. */
	public static final File APKS = new File("target/apks");

	public CatalogServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			records.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			if (f[0].equals("app")) apps.put(f[1], f);
			if (f[0].equals("comment")) comments.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
		}
	}

	/** Serves on 127.0.0.1 at port (0 takes a free one); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		// A download's first request is left unread while its segments are fetched.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's HTTP connections at the server. */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public List<String[]> all(String kind) {
		return records.getOrDefault(kind, new ArrayList<>());
	}

	public String base() {
		return all("base").get(0)[1];
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
			q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) {
				send(exchange, 200, "image/png", image(path.substring(5, path.lastIndexOf('/')), name.replace(".png", "")));
			} else if (name.endsWith(".apk") || name.endsWith(".zip")) {
				file(exchange, name);
			} else if (name.matches("g\\d\\.aspx")) {
				text(exchange, page(name.substring(0, 2)));
			} else {
				switch (name) {
					case "a.aspx": text(exchange, config()); break;
					case "L.aspx": text(exchange, list(q.get("s"), Integer.parseInt(q.getOrDefault("p", "1")))); break;
					case "app.aspx": text(exchange, details(q.get("i"))); break;
					case "p.aspx": text(exchange, commentPage(q.get("i"), Integer.parseInt(q.get("p")))); break;
					case "pl.aspx": text(exchange, postComment(q)); break;
					case "v.aspx": text(exchange, version(q.get("v"))); break;
					case "List.aspx": sleep(listPauseMs); text(exchange, oldList(q)); break;
					case "App.aspx": text(exchange, oldDetails(q.get("i"))); break;
					case "login.aspx": text(exchange, login(q.get("u"), q.get("p"))); break;
					case "user.aspx": text(exchange, user(q.get("i"))); break;
					case "Class.aspx": text(exchange, String.join(",", categories()) + ","); break;
					default: send(exchange, 404, "text/plain", new byte[0]);
				}
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Form or query fields, utf-8 encoded. */
	public static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String key = pair.substring(0, eq), value = pair.substring(eq + 1);
			map.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	public String config() {
		StringBuilder sb = new StringBuilder("<ys>");
		for (String[] app : apps.values()) {
			if (app[11].equals("yes")) sb.append(item(app, "<ad>" + base() + "/img/ad/" + app[1] + ".png</ad>"));
		}
		sb.append("</ys><ys2>").append(join(all("balloon"), 1, "|")).append("</ys2><ys3>");
		for (String[] app : page(new ArrayList<>(apps.values()), 0)) sb.append(item(app, ""));
		sb.append("</ys3><ys4>");
		List<String[]> hot = all("hot");
		for (int i = 0; i < hot.size(); i++) {
			sb.append(base()).append("/img/hot/").append(hot.get(i)[2]).append(".png|").append(hot.get(i)[1]).append("\n");
		}
		sb.append("</ys4><ys5>");
		for (String[] c : all("class")) {
			sb.append(base()).append("/img/class/").append(c[2]).append(".png|").append(c[1]);
			for (int i = 3; i < c.length; i++) sb.append("|").append(c[i]);
			sb.append("\n");
		}
		sb.append("</ys5><ys6>").append(join(all("hotword"), 1, "|")).append("</ys6><ys7>").append(base())
				.append("</ys7><ys8>");
		for (String[] h : all("helper")) sb.append(h[1]).append("|").append(h[2]).append("|").append(h[3]).append("\n");
		return sb.append("</ys8>").toString();
	}

	public static String join(List<String[]> rows, int field, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) sb.append(sb.length() > 0 ? sep : "").append(row[field]);
		return sb.toString();
	}

	public static <T> List<T> page(List<T> list, int index) {
		int from = Math.min(index * PAGE, list.size());
		return list.subList(from, Math.min(from + PAGE, list.size()));
	}

	public String item(String[] app, String extra) {
		StringBuilder down = new StringBuilder();
		for (String[] m : all("mirror")) {
			if (m[1].equals(app[1])) {
				down.append(down.length() > 0 ? "||" : "").append("http://").append(m[2]).append(":888/down/")
						.append(app[1]).append(zipped(app) ? ".zip|" : ".apk|").append(m[3]);
			}
		}
		return "<item><id>" + app[1] + "</id><title>" + app[2] + "</title><icon>" + base() + "/img/icon/" + app[1]
				+ ".png</icon>" + extra + "<info>" + app[4] + "  " + app[7] + "MB</info><version>" + app[5]
				+ "</version><platform>" + app[6] + "</platform><sm>" + app[14] + "</sm><down>" + down
				+ "</down><downurl>" + app[18] + "</downurl><uptime>" + app[13] + "</uptime></item>";
	}

	/**
	 * Without s, the whole catalogue in pages, a.aspx's ys3 being page 0; with s, the apps whose
	 * title, category or tags hold it, page 1 first. Past the end: </Empty>.
	 */
	public String list(String s, int p) {
		List<String[]> found = new ArrayList<>();
		for (String[] app : apps.values()) {
			if (s == null || app[2].contains(s) || app[4].equals(s) || ("," + app[19] + ",").contains("," + s + ",")) {
				found.add(app);
			}
		}
		List<String[]> items = page(found, s == null ? p : p - 1);
		if (p < 0 || items.isEmpty()) return "</Empty>";
		StringBuilder sb = new StringBuilder();
		for (String[] app : items) sb.append(item(app, ""));
		return sb.toString();
	}

	/** The older version's categories: those of the apps, in order. */
	public List<String> categories() {
		List<String> names = new ArrayList<>();
		for (String[] app : apps.values()) if (!names.contains(app[4])) names.add(app[4]);
		return names;
	}

	/**
	 * The older version's list: by sort s (up: newest first; hot, jp: a 热点 or 精选 tag; tj: the
	 * banner apps), keyword k in the title, category c; b to a page, page p from 1.
	 */
	public String oldList(Map<String, String> q) {
		List<String[]> found = new ArrayList<>();
		String s = q.getOrDefault("s", "up"), k = q.getOrDefault("k", ""), c = q.getOrDefault("c", "");
		for (String[] app : apps.values()) {
			boolean sorted = s.equals("hot") ? app[19].contains("热点") : s.equals("jp") ? app[19].contains("精选")
					: !s.equals("tj") || app[11].equals("yes");
			if (sorted && app[2].contains(k) && (c.isEmpty() || app[4].equals(c))) found.add(app);
		}
		if (s.equals("up")) found.sort((a, b) -> b[13].compareTo(a[13]));
		int size = Integer.parseInt(q.getOrDefault("b", "10")), p = Integer.parseInt(q.getOrDefault("p", "1"));
		StringBuilder sb = new StringBuilder("<list><total>" + found.size() + "</total><pages>"
				+ (found.size() + size - 1) / size + "</pages>");
		for (String[] app : found.subList(Math.min((p - 1) * size, found.size()), Math.min(p * size, found.size()))) {
			sb.append("<item><id>").append(app[1]).append("</id><title>").append(app[2]).append("</title><info>")
					.append(app[4]).append("  ").append(app[7]).append("MB  v").append(app[5]).append("</info></item>");
		}
		return sb.append("</list>").toString();
	}

	/** The older detail page: screenshots separated by ",", links "url|title" by "||". */
	public String oldDetails(String id) {
		String[] a = apps.get(id);
		if (a == null) return "</Empty>";
		String item = item(a, "");
		String firmware = Map.of("14", "4.0", "16", "4.1", "19", "4.4", "21", "5.0").getOrDefault(a[6], "2.3");
		return "<app><title>" + a[2] + "</title><icon>" + base() + "/img/icon/" + id + ".png</icon><className>" + a[4]
				+ "</className><tariff>" + a[9] + "</tariff><firmware>" + firmware + "</firmware><language>" + a[8]
				+ "</language><version>" + a[5] + "</version><firm>" + a[12] + "</firm><size>" + a[7] + "</size><uptime>"
				+ a[13] + "</uptime><intr>" + a[15] + "</intr><AppNote>" + a[16] + "</AppNote><Instsm>" + a[17]
				+ "</Instsm><source>" + a[18] + "</source><downlist>" + item.substring(item.indexOf("<down>") + 6,
				item.indexOf("</down>")) + "</downlist><imgurl>" + base() + "/img/shot/" + id + "-1.png," + base()
				+ "/img/shot/" + id + "-2.png</imgurl></app>";
	}

	/** Sign-in stand-in: the user whose account and password match, or the reason; nothing else is granted. */
	public String login(String account, String password) {
		for (String[] u : all("user")) {
			if (u[2].equals(account)) {
				if (!u[3].equals(password)) return "<no>密码错误</no>";
				return "<user><id>" + u[1] + "</id><name>" + u[2] + "</name><token>" + Integer.toHexString((u[1] + u[3]).hashCode()) + "</token></user>";
			}
		}
		return "<no>账号不存在</no>";
	}

	/** A user's profile, with the addresses of the avatar and header image (or null). */
	public String user(String id) {
		for (String[] u : all("user")) {
			if (u[1].equals(id)) {
				return "<user><name>" + u[2] + "</name><age>" + u[4] + "</age><gender>" + u[5] + "</gender><signature>" + u[6]
						+ "</signature><emoticons>" + base() + "/img/user/" + u[7] + ".png</emoticons><headlogo>"
						+ (u[8].equals("null") ? "null" : base() + "/img/ad/" + u[8] + ".png") + "</headlogo></user>";
			}
		}
		return "</Empty>";
	}

	public String details(String id) {
		String[] a = apps.get(id);
		if (a == null) return "</Empty>";
		StringBuilder shots = new StringBuilder();
		for (int i = 1; i <= 3; i++) shots.append(i > 1 ? "|" : "").append(base()).append("/img/shot/").append(id).append("-").append(i).append(".png");
		StringBuilder sb = new StringBuilder("<ys><title>" + a[2] + "</title><titleen>(" + a[3] + ")</titleen><icon>"
				+ base() + "/img/icon/" + id + ".png</icon><size>" + a[7] + "</size><className>" + a[4]
				+ "</className><version>" + a[5] + "</version><tariff>" + a[9] + "</tariff><language>" + a[8]
				+ "</language><intr>" + a[15] + "</intr><AppNote>" + a[16] + "</AppNote><Instsm>" + a[17]
				+ "</Instsm><firmware>" + a[6] + "</firmware><firm>" + a[12] + "</firm><uptime>" + a[13]
				+ "</uptime><imgurl>" + shots + "</imgurl><comment>" + comments.getOrDefault(id, new ArrayList<>()).size()
				+ "</comment></ys><ys2>");
		String first = commentPage(id, 1);
		sb.append(first).append("</ys2><ys3>");
		StringBuilder related = new StringBuilder();
		for (String[] other : apps.values()) {
			if (other != a && other[4].equals(a[4])) related.append(item(other, ""));
		}
		return sb.append(related.length() > 0 ? related : "</Empty>").append("</ys3>").toString();
	}

	public synchronized String commentPage(String id, int p) {
		List<String[]> list = comments.getOrDefault(id, new ArrayList<>());
		List<String[]> items = p < 1 ? new ArrayList<>() : page(list, p - 1);
		if (items.isEmpty()) return "</Empty>";
		StringBuilder sb = new StringBuilder();
		for (String[] c : items) {
			sb.append("<item><uid>").append(c[2]).append("</uid><name>").append(c[3]).append("</name><time>")
					.append(c[4]).append("</time><model>").append(c[5]).append("</model><text>").append(c[6])
					.append("</text><icon>").append(c[7].equals("null") ? "null" : base() + "/img/user/" + c[7] + ".png")
					.append("</icon></item>");
		}
		return sb.toString();
	}

	/** Takes a comment (newest first) unless the app is unknown or it repeats the newest one. */
	public synchronized String postComment(Map<String, String> q) {
		String id = q.get("id"), text = q.getOrDefault("t", "");
		if (!apps.containsKey(id)) return "<no>应用不存在</no>";
		if (text.trim().isEmpty()) return "<no>评论内容为空</no>";
		List<String[]> list = comments.computeIfAbsent(id, k -> new ArrayList<>());
		if (!list.isEmpty() && list.get(0)[6].equals(text)) return "<no>请勿重复评论</no>";
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		list.add(0, new String[]{"comment", id, "0", "网友", time, q.getOrDefault("m", ""), text, "null"});
		return "<ys>1</ys>";
	}

	public String version(String current) {
		String[] v = all("version").get(0);
		if (v[1].equals(current)) return "<version><versionName>" + current + "</versionName></version>";
		return "<version><versionName>" + v[1] + "</versionName><title>" + v[2] + "</title><message>" + v[3]
				+ "</message><size>" + v[4] + "</size><url>" + v[5] + "</url></version>";
	}

	public String page(String name) {
		for (String[] p : all("page")) {
			if (p[1].equals(name)) {
				return "<html><head><meta charset=\"utf-8\"><title>" + p[2] + "</title></head><body><h1>" + p[2]
						+ "</h1><p>" + p[3] + "</p></body></html>";
			}
		}
		return "<html><body>404</body></html>";
	}

	/** A picture in one colour: kind decides its size, key is the colour or an app id. */
	public byte[] image(String kind, String key) throws IOException {
		String[] app = apps.get(key.split("-")[0]);
		String colour = app != null ? app[10] : key;
		int w = 48, h = 48;
		if (kind.equals("icon")) w = h = 72;
		if (kind.equals("ad")) { w = 480; h = 180; }
		if (kind.equals("shot")) { w = key.endsWith("-3") ? 400 : 240; h = key.endsWith("-3") ? 240 : 400; }
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(colour, 16)).getRGB();
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** An app whose install hint asks for a data package comes as a zip of its APK and data. */
	public static boolean zipped(String[] app) {
		return app[17].contains("数据包");
	}

	/**
	 * A package file, by the name its link ends in: the APK made for it, or the zip of that APK and
	 * a data folder, filled out to the app's size in the data with a stored entry. Null if none.
	 */
	public synchronized byte[] fileBytes(String name) throws IOException {
		if (files.containsKey(name)) return files.get(name);
		String key = name.substring(0, name.lastIndexOf('.'));
		File apk = new File(APKS, key + ".apk");
		if (!apk.exists()) return null;
		String[] app = apps.get(key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		if (name.endsWith(".zip")) {
			put(zip, key + ".apk", Files.readAllBytes(apk.toPath()), false);
		} else {
			ZipInputStream in = new ZipInputStream(Files.newInputStream(apk.toPath()));
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) put(zip, e.getName(), in.readAllBytes(), e.getMethod() == ZipEntry.STORED);
			in.close();
		}
		long size = app == null ? 0 : (long) (Double.parseDouble(app[7]) * 1048576);
		if (size > 4096) put(zip, (name.endsWith(".zip") ? "gamedata/" + key : "assets") + "/data.bin", new byte[(int) size - 4096], true);
		zip.close();
		files.put(name, out.toByteArray());
		return files.get(name);
	}

	public static void put(ZipOutputStream zip, String name, byte[] data, boolean stored) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		if (stored) {
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
		}
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	/** Serves a file whole, or the part asked with Range (206 and Content-Range). */
	public void file(HttpExchange exchange, String name) throws IOException {
		byte[] data = fileBytes(name);
		String type = name.endsWith(".zip") ? "application/zip" : "application/vnd.android.package-archive";
		if (data == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(exchange, 200, type, data);
			return;
		}
		if (refuseRanges) {
			send(exchange, 503, "text/plain", new byte[0]);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		int from = Integer.parseInt(r[0]);
		int to = r[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(r[1]), data.length - 1);
		if (from > to) {
			send(exchange, 416, "text/plain", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(206, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		for (int at = from; at <= to; at += 65536) {
			out.write(data, at, Math.min(65536, to + 1 - at));
			if (rangePauseMs > 0) sleep(rangePauseMs);
		}
		out.close();
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void text(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
