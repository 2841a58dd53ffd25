package standin.songs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the song and recording servers (a plain stand-in, not a rebuild of them): an HTTP
 * server on loopback that answers from a JSON catalogue file, read anew on each request, filtering
 * and paging it for real. It takes requests sent straight to it and requests in proxy form (an
 * absolute URL), so that the apps' song-server hosts reach it through {@code http.proxyHost} or
 * {@code jdk.net.hosts.file}.
 *
 * <p>The catalogue (all keys optional):
 * <pre>
 * {"charts":     [{"id","name","pic","smallpic","sublist","songs":[song id, ...]}],
 *  "songs":      [{"id","name","album","artist","language","themes":[theme name, ...],"media":"/path"}],
 *  "categories": [singer category, ...],
 *  "singers":    [{"name","pic","category"}],
 *  "languages":  [language, ...],
 *  "themes":     [{"name","pic"}],
 *  "hotkeys":    [search word, ...],
 *  "recordings": [{"kid","title","uid","media":"/path"}]}
 * </pre>
 * {@code /ksing.s?type=}: {@code bd} (charts; with {@code id} that chart's songs), {@code gs} (songs
 * of the singer {@code name}), {@code lx} (singer categories; with {@code name} that category's
 * singers), {@code yz} (languages; with {@code name} its songs), {@code zt} (themes; with
 * {@code name} its songs), {@code hk} (search words), {@code ss} (songs whose name or singer holds
 * {@code key}), {@code mv} (the media URL of song {@code id}). Lists are paged by {@code pn} (page,
 * from 0) and {@code rn} (rows); a parameter given twice counts once, the first time. Text goes out
 * as ASCII JSON with backslash-u escapes. {@code /kge/st/<anything>} lists the recordings and
 * {@code /kge/st/getPlayUrl?id=} gives one's media URL, both URL-encoded as the callers decode them.
 * Any other path is a file under the catalogue's folder (images, media), with Range.
 */
public class SongServerStandIn {
	private final File catalogue;
	private final int port;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService threads;

	public SongServerStandIn(File catalogue, int port) {
		this.catalogue = catalogue;
		this.port = port;
	}

	public SongServerStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		threads = Executors.newCachedThreadPool();
		server.setExecutor(threads);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/kge/st/") || path.equals("/ksing.s")) {
				if (!catalogue.isFile()) {
					send(ex, 503, "");
					return;
				}
				JsonObject cat = JsonParser.parseString(Files.readString(catalogue.toPath())).getAsJsonObject();
				if (path.equals("/ksing.s")) {
					send(ex, 200, ascii(gson.toJson(ksing(cat, q))));
				} else {
					send(ex, 200, URLEncoder.encode(gson.toJson(recordings(cat, path, q)), "UTF-8"));
				}
			} else {
				file(ex, path);
			}
		} finally {
			ex.close();
		}
	}

	private JsonObject ksing(JsonObject cat, Map<String, String> q) {
		JsonObject out = new JsonObject();
		out.addProperty("result", "ok");
		String type = q.getOrDefault("type", ""), name = q.get("name"), id = q.get("id");
		List<JsonElement> songs = new ArrayList<>();
		switch (type) {
		case "bd":
			if (id == null) {
				out.add("bdlist", list(cat, "charts"));
				return out;
			}
			for (JsonElement chart : list(cat, "charts")) {
				if (id.equals(text(chart, "id"))) {
					for (JsonElement songId : list(chart.getAsJsonObject(), "songs")) {
						JsonElement song = song(cat, songId.getAsString());
						if (song != null) {
							songs.add(song);
						}
					}
				}
			}
			break;
		case "gs":
			songs = where(list(cat, "songs"), "artist", name);
			break;
		case "lx":
			if (name == null) {
				out.add("lxlist", list(cat, "categories"));
				return out;
			}
			return paged(out, "gslist", where(list(cat, "singers"), "category", name), q);
		case "yz":
			if (name == null) {
				out.add("yzlist", named(list(cat, "languages")));
				return out;
			}
			songs = where(list(cat, "songs"), "language", name);
			break;
		case "zt":
			if (name == null) {
				out.add("ztlist", list(cat, "themes"));
				return out;
			}
			for (JsonElement song : list(cat, "songs")) {
				if (list(song.getAsJsonObject(), "themes").contains(new JsonPrimitive(name))) {
					songs.add(song);
				}
			}
			break;
		case "hk":
			out.add("hklist", named(list(cat, "hotkeys")));
			return out;
		case "ss":
			String key = q.getOrDefault("key", "").toLowerCase(Locale.ROOT);
			for (JsonElement song : list(cat, "songs")) {
				if (text(song, "name").toLowerCase(Locale.ROOT).contains(key)
						|| text(song, "artist").toLowerCase(Locale.ROOT).contains(key)) {
					songs.add(song);
				}
			}
			break;
		case "mv":
			JsonElement song = id == null ? null : song(cat, id);
			if (song == null || text(song, "media").isEmpty()) {
				out.addProperty("result", "error");
			} else {
				out.addProperty("url", base() + text(song, "media"));
			}
			return out;
		default:
			out.addProperty("result", "error");
			return out;
		}
		return paged(out, "songlist", songs, q);
	}

	private JsonObject recordings(JsonObject cat, String path, Map<String, String> q) {
		JsonObject out = new JsonObject();
		out.addProperty("result", "ok");
		if (path.equals("/kge/st/getPlayUrl")) {
			for (JsonElement rec : list(cat, "recordings")) {
				if (text(rec, "kid").equals(q.get("id"))) {
					out.addProperty("mediaUrl", base() + text(rec, "media"));
					return out;
				}
			}
			out.addProperty("result", "error");
			return out;
		}
		out.add("list", list(cat, "recordings"));
		return out;
	}

	private JsonObject paged(JsonObject out, String field, List<JsonElement> all, Map<String, String> q) {
		int rn = number(q.get("rn"), all.size());
		int from = Math.min(all.size(), number(q.get("pn"), 0) * rn);
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + rn); i++) {
			page.add(all.get(i));
		}
		out.addProperty("total", String.valueOf(all.size()));
		out.add(field, page);
		return out;
	}

	private void file(HttpExchange ex, String rawPath) throws IOException {
		File root = catalogue.getAbsoluteFile().getParentFile();
		File f = new File(root, URLDecoder.decode(rawPath, "UTF-8")).getCanonicalFile();
		if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "");
			return;
		}
		long length = f.length(), start = 0, end = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			start = number(se[0], 0);
			if (se.length > 1 && !se[1].isEmpty()) {
				end = Math.min(end, Long.parseLong(se[1].trim()));
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "");
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", Files.probeContentType(f.toPath()) == null
				? "application/octet-stream" : Files.probeContentType(f.toPath()));
		long count = end - start + 1;
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		} catch (IOException e) {
			// the player stopped reading: nothing to do
		}
	}

	private String base() {
		return "http://127.0.0.1:" + port;
	}

	private JsonElement song(JsonObject cat, String id) {
		for (JsonElement song : list(cat, "songs")) {
			if (id.equals(text(song, "id"))) {
				return song;
			}
		}
		return null;
	}

	private static List<JsonElement> where(JsonArray all, String field, String value) {
		List<JsonElement> out = new ArrayList<>();
		for (JsonElement e : all) {
			if (text(e, field).equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	/** ["a","b"] as [{"name":"a"},{"name":"b"}], the shape the callers read. */
	private static JsonArray named(JsonArray names) {
		JsonArray out = new JsonArray();
		for (JsonElement n : names) {
			JsonObject o = new JsonObject();
			o.add("name", n);
			out.add(o);
		}
		return out;
	}

	private static JsonArray list(JsonObject o, String field) {
		return o.has(field) ? o.getAsJsonArray(field) : new JsonArray();
	}

	private static String text(JsonElement o, String field) {
		JsonElement v = o.getAsJsonObject().get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** By hand: {@code SongServerStandIn <catalogue.json> [port, default 80]} (README). */
	public static void main(String[] args) throws IOException {
		new SongServerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80).start();
	}
}
