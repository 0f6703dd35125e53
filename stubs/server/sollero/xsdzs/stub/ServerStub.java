// Stand-in for the app's server /tools/ms.ashx, which can't be had: a small working replacement
// on 127.0.0.1:80 (stubs/hosts points the app's host names here). It keeps its data in memory,
// starts from stubs/seed.json, computes every answer from that data and the request, and serves
// the files the data names from stubs/upload/ under GET /upload/...
package sollero.xsdzs.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class ServerStub {
	/** System property keys: the running HttpServer, and a Runnable that reloads the seed. */
	private static final String SERVER = "sollero.stub.server", RESET = "sollero.stub.reset";
	private static final Object LOCK = new Object();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static Path dir;
	private static JsonObject db;

	private ServerStub() {
	}

	/** Starts the server once per JVM; later calls, from any class loader, do nothing. */
	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(SERVER) != null) return;
			dir = findStubs();
			load();
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 80), 50);
				s.createContext("/tools/ms.ashx", ServerStub::api);
				s.createContext("/upload/", ServerStub::file);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "server-stub");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				System.getProperties().put(SERVER, s);
				System.getProperties().put(RESET, (Runnable) ServerStub::load);
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:80", e);
			}
		}
	}

	/** Puts the data back as the seed file has it (starting the server if needed). */
	public static void reset() {
		ensureStarted();
		((Runnable) System.getProperties().get(RESET)).run();
	}

	private static Path findStubs() {
		for (Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); p != null; p = p.getParent())
			if (Files.isRegularFile(p.resolve("stubs/seed.json"))) return p.resolve("stubs");
		String hosts = System.getProperty("jdk.net.hosts.file");
		if (hosts != null && Files.isRegularFile(Paths.get(hosts).toAbsolutePath().resolveSibling("seed.json")))
			return Paths.get(hosts).toAbsolutePath().getParent();
		throw new IllegalStateException("stubs/seed.json not found above " + System.getProperty("user.dir"));
	}

	private static void load() {
		synchronized (LOCK) {
			try {
				db = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// ---- HTTP ----

	private static void api(HttpExchange ex) throws IOException {
		JsonObject r;
		try {
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				String body = decode(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type")).trim();
				if (body.startsWith("{")) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
						JsonElement v = e.getValue();
						p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
					}
				} else {
					p.putAll(form(body));
				}
			}
			synchronized (LOCK) {
				r = call(p.getOrDefault("action", ""), p);
			}
		} catch (RuntimeException e) {
			r = fail("请求有误：" + e);
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex) throws IOException {
		Path up = dir.resolve("upload").toAbsolutePath().normalize();
		Path f = up.resolve(ex.getRequestURI().getPath().substring("/upload/".length())).normalize();
		if (!f.startsWith(up) || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getFileName().toString().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp3") ? "audio/mpeg"
				: n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** UTF-16 with a byte-order mark, a charset named in the Content-Type, UTF-8, else Latin-1. */
	private static String decode(byte[] b, String contentType) {
		if (b.length >= 2 && ((b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) || (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE)))
			return new String(b, StandardCharsets.UTF_16);
		if (b.length >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF)
			return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			try {
				return new String(b, Charset.forName(contentType.replaceAll("(?i).*charset=\"?([^\";]+).*", "$1").trim()));
			} catch (RuntimeException ignored) {
				// an unknown charset: guess below
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	private static Map<String, String> form(String q) {
		Map<String, String> m = new HashMap<>();
		if (q == null) return m;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---- actions ----

	private static JsonObject call(String action, Map<String, String> p) {
		int uid = num(p, "user_id");
		switch (action) {
		case "get_adbanner_list": {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject b : sorted(rows("banners", b -> i(b, "aid") == num(p, "aid") && i(b, "is_lock") == 0), by("sort_id", false))) {
				if (out.size() == 5) break;
				JsonObject o = new JsonObject();
				String[][] names = {{"id", "id"}, {"Aid", "aid"}, {"Title", "title"}, {"StartTime", "start_time"}, {"EndTime", "end_time"},
						{"AdUrl", "ad_url"}, {"LinkUrl", "link_url"}, {"AdRemark", "ad_remark"}, {"SortId", "sort_id"}, {"IsLock", "is_lock"},
						{"AddTime", "add_time"}, {"AdType", "ad_type"}, {"special_id", "special_id"}};
				for (String[] n : names) o.add(n[0], b.get(n[1]));
				out.add(o);
			}
			return list(out);
		}
		case "get_channel_list":
			return list(sorted(rows("channels", c -> true), by("sort_id", false)));
		case "get_category_list":
			return list(sorted(rows("categories", c -> i(c, "channel_id") == num(p, "channel_id") && i(c, "parent_id") == num(p, "parent_id")),
					by("sort_id", false)));
		case "get_specials_list": {
			int ch = num(p, "channel_id"), cat = num(p, "category_id"), vip = num(p, "vip_id");
			String kw = p.getOrDefault("keywords", "").trim().toLowerCase();
			List<JsonObject> l = rows("specials", s -> (ch == 0 || i(s, "channel_id") == ch) && (cat == 0 || i(s, "category_id") == cat)
					&& (vip == 0 || i(s, "user_id") == vip) && (uid == 0 || favorite(uid, i(s, "id")))
					&& (kw.isEmpty() || s(s, "title").toLowerCase().contains(kw)));
			return list(page(sorted(l, by("id", true)), p).stream().map(s -> special(s, uid)).collect(Collectors.toList()));
		}
		case "get_news_list": {
			List<JsonObject> l = rows("specials", s -> true).stream().map(s -> special(s, uid)).collect(Collectors.toList());
			return list(page(sorted(l, by("update_time", true).thenComparing(by("id", true))), p));
		}
		case "get_specials_details": {
			JsonObject s = find("specials", num(p, "special_id"));
			if (s == null) return fail("专辑不存在");
			JsonObject o = special(s, uid);
			JsonArray voices = new JsonArray(), others = new JsonArray();
			for (JsonObject v : sorted(rows("voices", v -> i(v, "special_id") == i(s, "id")), by("id", false)))
				voices.add(voice(v, uid));
			for (JsonObject x : sorted(rows("specials", x -> i(x, "user_id") == i(s, "user_id") && i(x, "id") != i(s, "id")), by("id", true)))
				others.add(pick(special(x, uid), "id", "channel_id", "category_id", "title", "img_url", "voice_count"));
			o.add("special_voices", voices);
			o.add("other_specials", others);
			return ok("", o);
		}
		case "get_voice_list": {
			Comparator<JsonObject> c = num(p, "get_type") == 1 ? by("play_num", true) : by("add_time", true);
			List<JsonObject> l = rows("voices", v -> true).stream().map(v -> voice(v, uid)).collect(Collectors.toList());
			return list(page(sorted(l, c.thenComparing(by("id", true))), p));
		}
		case "get_vip_list": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : rows("users", u -> !rows("specials", s -> i(s, "user_id") == i(u, "id")).isEmpty())) {
				JsonObject o = pick(u, "id", "nick_name", "avatar");
				o.addProperty("fans", rows("favorites", f -> { JsonObject s = find("specials", i(f, "special_id")); return s != null && i(s, "user_id") == i(u, "id"); }).size());
				l.add(o);
			}
			return list(page(sorted(l, by("fans", true).thenComparing(by("id", false))), p));
		}
		case "set_voices_dig": {
			JsonObject v = find("voices", num(p, "voice_id"));
			if (v == null) return fail("节目不存在");
			JsonObject d = new JsonObject();
			d.addProperty("user_id", uid);
			d.addProperty("voice_id", i(v, "id"));
			db.getAsJsonArray("digs").add(d);
			return ok("点赞成功", pick(voice(v, uid), "id", "diggs"));
		}
		case "add_voices_play": {
			JsonObject v = find("voices", num(p, "voice_id"));
			if (v == null) return fail("节目不存在");
			v.addProperty("play_num", i(v, "play_num") + 1);
			return ok("", pick(v, "id", "play_num"));
		}
		case "set_specials_favorite": {
			JsonObject s = find("specials", num(p, "special_id"));
			if (s == null || find("users", uid) == null) return fail("专辑或用户不存在");
			if (!favorite(uid, i(s, "id"))) {
				JsonObject f = new JsonObject();
				f.addProperty("user_id", uid);
				f.addProperty("special_id", i(s, "id"));
				db.getAsJsonArray("favorites").add(f);
			}
			return ok("收藏成功", pick(special(s, uid), "id", "favorite_count", "is_favorite"));
		}
		case "get_voices_comment_list": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : rows("comments", c -> i(c, "voice_id") == num(p, "voice_id"))) {
				JsonObject o = pick(c, "id", "voice_id", "user_id", "content", "add_time");
				JsonObject u = find("users", i(c, "user_id"));
				o.addProperty("nick_name", u == null ? "" : s(u, "nick_name"));
				o.addProperty("avatar", u == null ? "" : s(u, "avatar"));
				l.add(o);
			}
			return list(page(sorted(l, by("add_time", true).thenComparing(by("id", true))), p));
		}
		case "user_login": {
			String name = p.getOrDefault("username", "");
			List<JsonObject> l = rows("users", u -> s(u, "mobile").equals(name) && s(u, "password").equalsIgnoreCase(p.getOrDefault("password", "")));
			if (name.isEmpty() || l.isEmpty()) return fail("用户名或密码错误");
			JsonObject u = l.get(0);
			if (s(u, "usertoken").isEmpty()) u.addProperty("usertoken", "token-" + i(u, "id"));
			JsonObject r = ok("登录成功", pick(u, "id", "nick_name", "avatar", "mobile"));
			r.add("usertoken", u.get("usertoken"));
			r.add("userid", u.get("id"));
			r.add("nick_name", u.get("nick_name"));
			r.add("avatar", u.get("avatar"));
			r.add("share", db.get("share"));
			return r;
		}
		case "user_register": {
			String name = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
			if (name.isEmpty() || pw.isEmpty()) return fail("手机号和密码不能为空");
			if (!rows("users", u -> s(u, "mobile").equals(name)).isEmpty()) return fail("该手机号已经注册");
			JsonObject u = new JsonObject();
			u.addProperty("id", nextId("users"));
			u.addProperty("mobile", name);
			u.addProperty("password", pw.toLowerCase());
			u.addProperty("nick_name", p.getOrDefault("nickname", ""));
			for (String k : new String[] {"avatar", "address", "email", "usertoken"}) u.addProperty(k, "");
			db.getAsJsonArray("users").add(u);
			return ok("注册成功", pick(u, "id"));
		}
		case "user_repassword": {
			List<JsonObject> l = rows("users", u -> s(u, "mobile").equals(p.getOrDefault("mobile", "")));
			if (l.isEmpty()) return fail("该手机号不存在");
			if (p.getOrDefault("password", "").isEmpty()) return fail("密码不能为空");
			l.get(0).addProperty("password", p.get("password").toLowerCase());
			return ok("密码修改成功", new JsonObject());
		}
		case "get_user_info":
		case "edit_user_info": {
			JsonObject u = find("users", num(p, "userid"));
			if (u == null || s(u, "usertoken").isEmpty() || !s(u, "usertoken").equals(p.getOrDefault("usertoken", ""))) return fail("请重新登录");
			if (action.equals("edit_user_info")) {
				if (p.getOrDefault("nick_name", "").trim().isEmpty()) return fail("昵称不能为空");
				for (String k : new String[] {"nick_name", "address", "email"}) u.addProperty(k, p.getOrDefault(k, ""));
				if (!p.getOrDefault("mobile", "").isEmpty()) u.addProperty("mobile", p.get("mobile"));
				return ok("保存成功", pick(u, "id", "nick_name", "address", "email", "mobile", "avatar"));
			}
			return ok("", pick(u, "id", "nick_name", "address", "email", "mobile", "avatar"));
		}
		case "add_voices_comment": {
			JsonObject u = find("users", uid), v = find("voices", num(p, "voice_id"));
			String text = p.getOrDefault("comment", "").trim();
			if (u == null || s(u, "usertoken").isEmpty() || !s(u, "usertoken").equals(p.getOrDefault("usertoken", ""))) return fail("请重新登录");
			if (v == null || text.isEmpty()) return fail("节目不存在或评论为空");
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId("comments"));
			c.addProperty("voice_id", i(v, "id"));
			c.addProperty("user_id", uid);
			c.addProperty("content", text);
			c.addProperty("add_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			db.getAsJsonArray("comments").add(c);
			return ok("评论成功", pick(c, "id"));
		}
		default:
			return fail("未知的 action：" + action);
		}
	}

	// ---- views computed from the rows ----

	private static JsonObject special(JsonObject s, int uid) {
		JsonObject o = s.deepCopy();
		JsonObject u = find("users", i(s, "user_id"));
		List<JsonObject> voices = rows("voices", v -> i(v, "special_id") == i(s, "id"));
		String upd = s(s, "add_time");
		for (JsonObject v : voices)
			if (s(v, "add_time").compareTo(upd) > 0) upd = s(v, "add_time");
		o.addProperty("update_time", upd);
		o.addProperty("nick_name", u == null ? "" : s(u, "nick_name"));
		o.addProperty("avatar", u == null ? "" : s(u, "avatar"));
		o.addProperty("user_name", u == null ? "" : s(u, "nick_name"));
		o.addProperty("user_avatar", u == null ? "" : s(u, "avatar"));
		o.addProperty("voice_count", voices.size());
		o.addProperty("favorite_count", rows("favorites", f -> i(f, "special_id") == i(s, "id")).size());
		o.addProperty("is_favorite", favorite(uid, i(s, "id")) ? 1 : 0);
		return o;
	}

	private static JsonObject voice(JsonObject v, int uid) {
		JsonObject o = v.deepCopy();
		JsonObject s = find("specials", i(v, "special_id"));
		JsonObject u = s == null ? null : find("users", i(s, "user_id"));
		String path = s(v, "file_path");
		Path f = dir.resolve("upload").resolve(path.substring(path.lastIndexOf('/') + 1));
		try {
			o.addProperty("file_size", path.contains("/upload/") && Files.isRegularFile(f) ? (int) Files.size(f) : 0);
		} catch (IOException e) {
			o.addProperty("file_size", 0);
		}
		if (s(v, "img_url").isEmpty()) o.addProperty("img_url", s == null ? "" : s(s, "img_url"));
		o.addProperty("special_title", s == null ? "" : s(s, "title"));
		o.addProperty("user_name", u == null ? "" : s(u, "nick_name"));
		o.addProperty("user_avatar", u == null ? "" : s(u, "avatar"));
		o.addProperty("diggs", rows("digs", d -> i(d, "voice_id") == i(v, "id")).size());
		o.addProperty("is_dig", uid != 0 && !rows("digs", d -> i(d, "voice_id") == i(v, "id") && i(d, "user_id") == uid).isEmpty() ? 1 : 0);
		o.addProperty("comments", rows("comments", c -> i(c, "voice_id") == i(v, "id")).size());
		return o;
	}

	private static boolean favorite(int uid, int specialId) {
		return uid != 0 && !rows("favorites", f -> i(f, "user_id") == uid && i(f, "special_id") == specialId).isEmpty();
	}

	// ---- helpers ----

	private static List<JsonObject> rows(String table, Predicate<JsonObject> keep) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table))
			if (keep.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
		return l;
	}

	private static JsonObject find(String table, int id) {
		List<JsonObject> l = rows(table, o -> i(o, "id") == id);
		return l.isEmpty() ? null : l.get(0);
	}

	private static int nextId(String table) {
		int max = 0;
		for (JsonObject o : rows(table, o -> true)) max = Math.max(max, i(o, "id"));
		return max + 1;
	}

	private static Comparator<JsonObject> by(String key, boolean desc) {
		Comparator<JsonObject> c = (a, b) -> a.get(key).getAsJsonPrimitive().isNumber()
				? Integer.compare(i(a, key), i(b, key)) : s(a, key).compareTo(s(b, key));
		return desc ? c.reversed() : c;
	}

	private static List<JsonObject> sorted(List<JsonObject> l, Comparator<JsonObject> c) {
		l.sort(c);
		return l;
	}

	/** At most get_count rows (all when it is 0 or missing) after the row whose id is start_id. */
	private static List<JsonObject> page(List<JsonObject> l, Map<String, String> p) {
		int start = num(p, "start_id"), count = num(p, "get_count"), from = 0;
		if (start != 0) {
			from = l.size();
			for (int k = 0; k < l.size(); k++)
				if (i(l.get(k), "id") == start) from = k + 1;
		}
		return l.subList(from, count > 0 ? Math.min(l.size(), from + count) : l.size());
	}

	private static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, src.get(k));
		return o;
	}

	private static int i(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(p.getOrDefault(k, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject ok(String box, JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("msg", 1);
		r.addProperty("msgbox", box);
		r.add("msgdata", data);
		return r;
	}

	private static JsonObject list(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		JsonObject d = new JsonObject();
		d.add("data", a);
		return ok("", d);
	}

	/** msgdata stays an object: some parsers read it before they look at msg. */
	private static JsonObject fail(String box) {
		JsonObject r = ok(box, new JsonObject());
		r.addProperty("msg", 0);
		return r;
	}
}
