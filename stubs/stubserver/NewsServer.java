/*
 * Stand-in for the news server at www.newsapp.example, which can't be had: a small working
 * replacement on the JDK's HTTP server. The app reaches it through the JVM's http.proxyHost /
 * http.proxyPort, so requests carry absolute URLs. Articles, tags, hot groups, topics, areas, apps
 * and the version come from stubs/stubserver/newsdata.json; users, keys, the tag list, comments,
 * the push setting and feedback live in memory.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

public class NewsServer {

	private static final String HOST = "http://www.newsapp.example";
	private static final String DATA = "stubs/stubserver/newsdata.json";
	private static final int NEWS_PAGE = 5, HOT_PAGE = 2, TAG_PAGE = 6, REPLY_PAGE = 5, RAND_TAGS = 10;
	private static final ObjectMapper JSON = new ObjectMapper();

	/** A registered or third-party user. */
	private static class Member {
		String uid, username, password, nickname, gender = "0", province = "", city = "", area = "", key;
		byte[] avatar;
		int avatarVersion;
	}

	private final HttpServer server;
	private final Random random = new Random();
	// data from the file
	private final Map<String, JsonNode> tags = new LinkedHashMap<>();
	private final Map<String, ObjectNode> articles = new LinkedHashMap<>();
	private final List<JsonNode> hots = new ArrayList<>(), topics = new ArrayList<>();
	private final List<String> searchTags = new ArrayList<>();
	private final JsonNode districts, apps, version;
	// state kept in memory
	private final List<String> userTags = new ArrayList<>();
	private final Map<String, List<Map<String, String>>> wbTopics = new LinkedHashMap<>();
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, String> authUsers = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private Map<String, String> pushSetting;
	private int nextTopic = 1, nextReply = 1, nextUid = 1;

	private NewsServer(int port) throws IOException {
		JsonNode data = JSON.readTree(new File(DATA));
		for (JsonNode t : data.get("tags")) {
			tags.put(t.get("tagid").asText(), t);
		}
		for (JsonNode t : data.get("userTags")) {
			userTags.add(t.asText());
		}
		for (JsonNode t : data.get("searchTags")) {
			searchTags.add(t.asText());
		}
		for (JsonNode a : data.get("articles")) {
			articles.put(a.get("articleid").asText(), (ObjectNode) a);
		}
		data.get("hots").forEach(hots::add);
		data.get("topics").forEach(topics::add);
		for (Map.Entry<String, JsonNode> e : data.get("replies").properties()) {
			List<Map<String, String>> list = new ArrayList<>();
			for (JsonNode r : e.getValue()) {
				list.add(reply(r.get("uid").asText(), r.get("name").asText(), HOST + "/avatar/" + r.get("uid").asText() + ".png",
						r.get("text").asText()));
			}
			wbTopics.put(e.getKey(), list);
			nextTopic = Math.max(nextTopic, Integer.parseInt(e.getKey()) + 1);
		}
		districts = data.get("districts");
		apps = data.get("apps");
		version = data.get("version");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
	}

	/** Starts the server on the loopback address; port 0 takes any free port. */
	public static NewsServer start(int port) {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			NewsServer s = new NewsServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("NewsServer on port " + s.getPort());
	}

	// ---- read-only accessors for tests

	/** Feedback texts in the order sent. */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The last push setting {set, usertype}, or null. */
	public synchronized Map<String, String> pushSetting() {
		return pushSetting == null ? null : new LinkedHashMap<>(pushSetting);
	}

	/** Names of the followed tags, in order. */
	public synchronized List<String> userTagNames() {
		List<String> names = new ArrayList<>();
		for (String id : userTags) {
			names.add(tags.get(id).get("name").asText());
		}
		return names;
	}

	/** The profile of a user (uid, username, nickname, gender, province, city, area, avatar, avatarBytes, loggedIn), or null. */
	public synchronized Map<String, Object> user(String username) {
		Member m = byName(username);
		if (m == null) {
			return null;
		}
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("uid", m.uid);
		p.put("username", m.username);
		p.put("nickname", m.nickname);
		p.put("gender", m.gender);
		p.put("province", m.province);
		p.put("city", m.city);
		p.put("area", m.area);
		p.put("avatar", avatarUrl(m));
		p.put("avatarBytes", m.avatar == null ? 0 : m.avatar.length);
		p.put("loggedIn", m.key != null);
		return p;
	}

	/** Replies of a comment topic, newest first (empty for an unknown topic). */
	public synchronized List<Map<String, String>> replies(String topicId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : wbTopics.getOrDefault(topicId, Collections.emptyList())) {
			list.add(0, new LinkedHashMap<>(r));
		}
		return list;
	}

	/** An article's current comment topic id ("0" when none), or null for an unknown article. */
	public synchronized String wbTopicid(String articleid) {
		ObjectNode a = articles.get(articleid);
		return a == null ? null : a.get("wbTopicid").asText();
	}

	// ---- dispatch

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		Map<String, String> p = new HashMap<>(q);
		if (type == null || !type.startsWith("multipart/")) {
			p.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		Object reply = null;
		if (path.equals("/index.php") && "wapnews".equals(q.get("app")) && "myapp".equals(q.get("m"))) {
			reply = wapnews(q.get("c") + "/" + q.get("a"), p);
		} else if (path.equals("/center/index.php") && "appapi".equals(q.get("app"))) {
			reply = appapi(q.get("mod") + "/" + q.get("code"), p);
		} else if (path.equals("/center/index.php") && "app_upload".equals(q.get("m")) && "upload".equals(q.get("a"))) {
			reply = upload(q, type, body);
		} else if (path.matches("/images/[^/]+\\.png")) {
			int[] size = size(ex.getRequestURI().getRawQuery());
			reply = png(path.substring(8, path.length() - 4), size[0], size[1]);
		} else if (path.matches("/avatar/[^/]+\\.png")) {
			Member m = members.get(path.substring(8, path.length() - 4));
			reply = m != null && m.avatar != null ? m.avatar : png("avatar" + path, 120, 120);
		}
		String ctype = reply instanceof ObjectNode ? "application/json; charset=utf-8"
				: reply instanceof String ? "text/xml; charset=utf-8" : "image/png";
		byte[] out = reply instanceof ObjectNode ? JSON.writeValueAsBytes(reply)
				: reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8) : (byte[]) reply;
		if (reply == null) {
			ctype = "text/plain; charset=utf-8";
			out = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", ctype);
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
	}

	/** index.php?app=wapnews&m=myapp: c/a. */
	private ObjectNode wapnews(String action, Map<String, String> p) {
		switch (action) {
		case "article/news": {
			List<ObjectNode> list = byTag(p.get("id"));
			if ("focus".equals(p.get("newstype"))) {
				list.removeIf(a -> !a.path("focus").asBoolean());
			}
			return ok("list", articleArray(page(list, num(p.get("page")), NEWS_PAGE)));
		}
		case "article/getNewsByTagName":
			return ok("list", articleArray(byTag(p.get("name") == null ? "" : p.get("name"))));
		case "article/getDetail": {
			ObjectNode a = articles.get(p.get("articleid"));
			return a == null ? fail("文章不存在") : ok("data", article(a));
		}
		case "article/relevance": {
			ObjectNode a = articles.get(p.get("articleid"));
			return a == null ? fail("文章不存在") : ok("list", articleArray(ids(a.get("related"))));
		}
		case "article/pushWeibo": {
			ObjectNode a = articles.get(p.get("articleid"));
			if (a == null) {
				return fail("文章不存在");
			}
			if (a.get("wbTopicid").asText().equals("0")) {
				String tid = String.valueOf(nextTopic++);
				wbTopics.put(tid, new ArrayList<>());
				a.put("wbTopicid", tid);
			}
			return ok("wbTopicid", a.get("wbTopicid"));
		}
		case "article/hot": {
			ArrayNode list = JSON.createArrayNode();
			for (JsonNode h : page(hots, num(p.get("page")), HOT_PAGE)) {
				list.addObject().put("addtime", h.get("addtime").asText()).set("list", articleArray(ids(h.get("articleids"))));
			}
			return ok("list", list);
		}
		case "article/topic": {
			int n = num(p.get("page"));
			if (n < 1 || n > topics.size()) {
				return fail("没有更多专题了");
			}
			ObjectNode t = topics.get(n - 1).deepCopy();
			t.remove("list");
			return ok("topic", t);
		}
		case "article/topiclist":
			for (JsonNode t : topics) {
				if (t.get("articleid").asText().equals(p.get("articleid"))) {
					return ok("list", articleArray(ids(t.get("list"))));
				}
			}
			return fail("专题不存在");
		case "tag/userTag": {
			ArrayNode list = JSON.createArrayNode();
			for (String id : userTags) {
				JsonNode t = tags.get(id);
				list.addObject().put("tagid", id).put("name", t.get("name").asText()).put("new", String.valueOf(t.get("new").asBoolean()));
			}
			return ok("list", list);
		}
		case "tag/saveUserTag": {
			List<String> on = new ArrayList<>(), off = new ArrayList<>();
			for (int i = 0; p.containsKey("tagid[" + i + "]"); i++) {
				String id = p.get("tagid[" + i + "]");
				if (tags.containsKey(id) && !on.contains(id)) {
					(Boolean.parseBoolean(p.get("isUserTag[" + i + "]")) ? on : off).add(id);
				}
			}
			for (String id : userTags) {
				if (!on.contains(id) && !off.contains(id)) {
					on.add(id);
				}
			}
			userTags.clear();
			userTags.addAll(on);
			return ok("保存成功");
		}
		case "tag/tagOrder": {
			List<String> order = new ArrayList<>();
			for (String name : (p.get("names") == null ? "" : p.get("names")).split(",")) {
				String id = tagId(name.trim());
				if (id != null && userTags.contains(id) && !order.contains(id)) {
					order.add(id);
				}
			}
			for (String id : userTags) {
				if (!order.contains(id)) {
					order.add(id);
				}
			}
			userTags.clear();
			userTags.addAll(order);
			return ok("排序成功");
		}
		case "tag/saveTagByName":
		case "tag/deleteTagByName": {
			String id = tagId(p.get("name"));
			if (id == null) {
				return fail("标签不存在");
			}
			boolean save = action.equals("tag/saveTagByName");
			userTags.remove(id);
			if (save) {
				userTags.add(id);
			}
			return ok(save ? "关注成功" : "已取消关注");
		}
		case "tag/searchTagTop": {
			ArrayNode list = JSON.createArrayNode();
			page(searchTags, num(p.get("page")), TAG_PAGE).forEach(list::add);
			return ok("list", list);
		}
		case "tag/getRandTag": {
			List<String> ids = new ArrayList<>(tags.keySet());
			Collections.shuffle(ids, random);
			ArrayNode list = JSON.createArrayNode();
			for (String id : ids.subList(0, Math.min(RAND_TAGS, ids.size()))) {
				list.addObject().put("tagid", id).put("name", tags.get(id).get("name").asText()).put("isUserTag", userTags.contains(id));
			}
			return ok("list", list);
		}
		case "other/getVersion":
			return ok("成功").setAll((ObjectNode) version.deepCopy());
		case "other/appCommend":
			return ok("list", apps);
		case "other/idea": {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return fail("反馈内容不能为空");
			}
			feedback.add(content);
			return ok("感谢您的反馈");
		}
		case "other/hotPushSet": {
			String set = p.get("set");
			if (!"yes".equals(set) && !"no".equals(set)) {
				return fail("参数错误");
			}
			pushSetting = new LinkedHashMap<>();
			pushSetting.put("set", set);
			pushSetting.put("usertype", p.getOrDefault("usertype", ""));
			return ok("设置成功");
		}
		default:
			return null;
		}
	}

	/** center/index.php?app=appapi: mod/code. JSON, or XML (a String) for third-party sign-in. */
	private Object appapi(String action, Map<String, String> p) {
		switch (action) {
		case "app_api_register/doregister": {
			String name = p.getOrDefault("username", "").trim(), pass = p.getOrDefault("password", "");
			if (name.isEmpty() || pass.isEmpty()) {
				return fail("用户名和密码不能为空");
			}
			if (byName(name) != null) {
				return fail("用户名已存在");
			}
			Member m = newMember(name, name);
			m.password = pass;
			m.key = newKey();
			return profile(ok("注册成功"), m, true);
		}
		case "app_api_login/dologin": {
			Member m = byName(p.getOrDefault("username", "").trim());
			if (m == null) {
				return fail("用户不存在");
			}
			if (m.password == null || !m.password.equals(p.get("password"))) {
				return fail("密码错误");
			}
			m.key = newKey();
			return profile(ok("登录成功"), m, true);
		}
		case "app_api_auth/sinacheck":
		case "app_api_auth/qqcheck":
		case "app_api_auth/qqopencheck":
			return authLogin(action, p);
		case "app_api_comment/replylist": {
			List<Map<String, String>> replies = wbTopics.get(p.get("tid"));
			if (replies == null) {
				return fail("话题不存在");
			}
			List<Map<String, String>> newest = new ArrayList<>(replies);
			Collections.reverse(newest);
			return ok("list", JSON.valueToTree(page(newest, num(p.get("page")), REPLY_PAGE)));
		}
		case "app_api_member/getuser":
		case "app_api_member/editmember":
		case "app_api_member/logout":
		case "app_api_member/getdistrict":
		case "app_api_topic/reply":
			break;
		default:
			return null;
		}
		Member me = members.get(p.get("myuid"));
		if (me == null || me.key == null || !me.key.equals(p.get("mykey"))) {
			return fail("请先登录");
		}
		switch (action) {
		case "app_api_member/getuser": {
			Member m = members.get(p.get("getuid"));
			return m == null ? fail("用户不存在") : profile(ok("成功"), m, m == me);
		}
		case "app_api_member/editmember":
			switch (p.getOrDefault("type", "")) {
			case "nickname":
				String nick = p.getOrDefault("nickname", "").trim();
				if (nick.isEmpty()) {
					return fail("昵称不能为空");
				}
				me.nickname = nick;
				break;
			case "gender":
				String g = p.getOrDefault("gender", "");
				if (!g.matches("[012]")) {
					return fail("性别参数错误");
				}
				me.gender = g;
				break;
			case "address":
				me.province = p.getOrDefault("province", "");
				me.city = p.getOrDefault("city", "");
				me.area = p.getOrDefault("area", "");
				break;
			default:
				return fail("参数错误");
			}
			return ok("修改成功");
		case "app_api_member/logout":
			me.key = null;
			return ok("退出成功");
		case "app_api_member/getdistrict": {
			JsonNode children = "0".equals(p.get("disid")) ? districts : district(districts, p.get("disid"));
			if (children == null) {
				return fail("地区不存在");
			}
			ArrayNode list = JSON.createArrayNode();
			for (JsonNode d : children) {
				list.addObject().put("id", d.get("id").asText()).put("name", d.get("name").asText());
			}
			return ok("list", list);
		}
		default: { // app_api_topic/reply
			if (!"add".equals(p.get("type"))) {
				return null;
			}
			List<Map<String, String>> replies = wbTopics.get(p.get("totid"));
			String content = p.getOrDefault("content", "");
			if (replies == null) {
				return fail("话题不存在");
			}
			if (content.trim().isEmpty()) {
				return fail("评论内容不能为空");
			}
			Map<String, String> r = reply(me.uid, me.nickname, avatarUrl(me), content);
			r.put("from", p.getOrDefault("from", ""));
			replies.add(r);
			ObjectNode item = JSON.createObjectNode().put("weiboid", r.get("replyid")).put("weibocontent", content)
					.put("weibouserid", me.uid).put("weibousername", me.nickname).put("weibouseravatar", avatarUrl(me))
					.put("weibouserurl", r.get("replyuserurl")).put("weibodateline", r.get("dateline"))
					.put("weiboreplynum", "0").put("weiboforwardnum", "0");
			return ok("item", item);
		}
		}
	}

	/** Third-party sign-in: the first one of an openid per platform creates the user. */
	private String authLogin(String action, Map<String, String> p) {
		String name = p.getOrDefault("authname", "").trim(), openid = p.getOrDefault("authopenid", "").trim();
		if (name.isEmpty() || openid.isEmpty()) {
			return xml(false, "0", "授权信息不完整", "");
		}
		String key = action + ":" + openid;
		Member m = members.get(authUsers.get(key));
		if (m == null) {
			String nick = p.getOrDefault("nickname", "").trim();
			m = newMember(byName(name) == null ? name : name + "_" + nextUid, nick.isEmpty() ? name : nick);
			String g = p.getOrDefault("gender", "");
			m.gender = g.matches("m|1|男") ? "1" : g.matches("f|2|女") ? "2" : "0";
			authUsers.put(key, m.uid);
		}
		m.key = newKey();
		return xml(true, "1", "登录成功", "<myuid>" + m.uid + "</myuid><mykey>" + m.key + "</mykey><avatar>" + esc(avatarUrl(m)) + "</avatar>");
	}

	/** The avatar upload: one multipart file part. */
	private String upload(Map<String, String> q, String type, byte[] body) {
		Member m = members.get(q.get("myuid"));
		if (m == null || m.key == null || !m.key.equals(q.get("mykey"))) {
			return xml(false, "0", "请先登录", "");
		}
		byte[] file = filePart(type, body);
		if (file == null || file.length == 0) {
			return xml(false, "0", "没有上传文件", "");
		}
		m.avatar = file;
		m.avatarVersion++;
		return xml(true, "1", "上传成功", "<uid>" + m.uid + "</uid><avatar>" + esc(avatarUrl(m)) + "</avatar>");
	}

	// ---- helpers

	private static ObjectNode ok(String message) {
		return JSON.createObjectNode().put("status", true).put("errorno", "1").put("message", message);
	}

	private static ObjectNode ok(String key, JsonNode payload) {
		ObjectNode n = ok("成功");
		n.set(key, payload);
		return n;
	}

	private static ObjectNode fail(String message) {
		return JSON.createObjectNode().put("status", false).put("errorno", "0").put("message", message);
	}

	private static String xml(boolean status, String errorno, String message, String rest) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>" + status + "</status><errorno>" + errorno
				+ "</errorno><message>" + esc(message) + "</message>" + rest + "</root>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The user's fields in the reply object itself. */
	private ObjectNode profile(ObjectNode n, Member m, boolean withKey) {
		if (withKey) {
			n.put("myuid", m.uid).put("mykey", m.key);
		}
		return n.put("uid", m.uid).put("avatar", avatarUrl(m)).put("nickname", m.nickname).put("gender", m.gender)
				.put("province", m.province).put("city", m.city).put("areas", m.area);
	}

	private Member newMember(String username, String nickname) {
		Member m = new Member();
		m.uid = String.valueOf(nextUid++);
		m.username = username;
		m.nickname = nickname;
		members.put(m.uid, m);
		return m;
	}

	private Member byName(String username) {
		for (Member m : members.values()) {
			if (m.username.equals(username)) {
				return m;
			}
		}
		return null;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String avatarUrl(Member m) {
		return HOST + "/avatar/" + m.uid + ".png?" + m.avatarVersion;
	}

	private Map<String, String> reply(String uid, String name, String avatar, String text) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("replyid", String.valueOf(nextReply++));
		r.put("replyuserid", uid);
		r.put("replyusername", name);
		r.put("replyuseravatar", avatar);
		r.put("replycontent", text);
		r.put("replyuserurl", HOST + "/user/" + uid);
		r.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
		return r;
	}

	/** Articles of a tag name; "0" means all. */
	private List<ObjectNode> byTag(String name) {
		List<ObjectNode> list = new ArrayList<>();
		for (ObjectNode a : articles.values()) {
			boolean tagged = false;
			for (JsonNode t : a.get("tags")) {
				tagged |= t.asText().equals(name);
			}
			if ("0".equals(name) || tagged) {
				list.add(a);
			}
		}
		return list;
	}

	private String tagId(String name) {
		for (JsonNode t : tags.values()) {
			if (t.get("name").asText().equals(name)) {
				return t.get("tagid").asText();
			}
		}
		return null;
	}

	private List<ObjectNode> ids(JsonNode ids) {
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode id : ids) {
			if (articles.containsKey(id.asText())) {
				list.add(articles.get(id.asText()));
			}
		}
		return list;
	}

	/** An article as the app reads it, with its current reply count. */
	private ObjectNode article(ObjectNode a) {
		ObjectNode out = a.deepCopy();
		out.remove(List.of("focus", "tags", "related"));
		List<Map<String, String>> replies = wbTopics.get(a.get("wbTopicid").asText());
		return out.put("replys", String.valueOf(replies == null ? 0 : replies.size()));
	}

	private ArrayNode articleArray(List<ObjectNode> list) {
		ArrayNode arr = JSON.createArrayNode();
		list.forEach(a -> arr.add(article(a)));
		return arr;
	}

	private static JsonNode district(JsonNode list, String id) {
		for (JsonNode d : list) {
			if (d.get("id").asText().equals(id)) {
				return d.has("children") ? d.get("children") : JSON.createArrayNode();
			}
			JsonNode found = d.has("children") ? district(d.get("children"), id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = (page - 1) * size;
		return page < 1 || from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 1;
		}
	}

	/** Parses a query or form body (UTF-8). */
	private static Map<String, String> form(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The bytes of the first part with a filename, or null. */
	private static byte[] filePart(String type, byte[] body) {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int head = pos + delim.length;
			int start = indexOf(body, blank, head);
			int stop = start < 0 ? -1 : indexOf(body, end, start + 4);
			if (stop < 0) {
				return null;
			}
			String headers = new String(body, head, start - head, StandardCharsets.UTF_8);
			if (headers.contains("filename=")) {
				byte[] file = new byte[stop - start - 4];
				System.arraycopy(body, start + 4, file, 0, file.length);
				return file;
			}
			pos = stop + 2;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Width and height from a "640X480" query; 120x90 by default, at most 1000. */
	private static int[] size(String query) {
		int[] size = {120, 90};
		String[] wh = query == null ? new String[0] : query.split("[xX]");
		if (wh.length == 2) {
			try {
				int w = Integer.parseInt(wh[0].trim()), h = Integer.parseInt(wh[1].trim());
				if (w > 0 && h > 0) {
					size[0] = Math.min(w, 1000);
					size[1] = Math.min(h, 1000);
				}
			} catch (NumberFormatException e) {
				// keep the default
			}
		}
		return size;
	}

	/** A plain PNG in a colour derived from the name. */
	private static byte[] png(String name, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
