// Stand-in for the display-board server ("display-rest" actions, "display-web" uploads and files): keeps `data`, seeded from /display-seed.json.
package standin.display;

import com.alibaba.fastjson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class DisplayServer implements HttpHandler {
	static final String JSON_TYPE = "application/json;charset=UTF-8", WEB = "/display-web/";

	/** The kept state; tests may read and change it. */
	public JSONObject data;
	/** The files served under /display-web/. */
	public File dir;
	private HttpServer server;
	private int port, uploads;

	public DisplayServer() {
		try (InputStream in = DisplayServer.class.getResourceAsStream("/display-seed.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** port 0 = any free port; returns the bound port. */
	public int start(int port) throws IOException {
		dir = Files.createTempDirectory("display-server").toFile();
		int n = 0; // seed pictures and the update file (no signed apk)
		for (String key : new String[]{"messages", "photos"}) {
			for (JSONObject o : list(key, null, null)) {
				for (String path : new String[]{nvl(o.getString("pic")), nvl(o.getString("picsmall"))}) {
					if (path.startsWith(WEB) && path.endsWith(".png")) {
						int w = path.endsWith("_s.png") ? 160 : 640;
						BufferedImage img = new BufferedImage(w, w * 3 / 4, BufferedImage.TYPE_INT_RGB);
						Graphics g = img.getGraphics();
						g.setColor(Color.getHSBColor(n++ % 7 / 7f, 0.6f, 0.9f));
						g.fillRect(0, 0, w, w);
						ImageIO.write(img, "png", file(path.substring(13)));
					}
				}
			}
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("apk/" + data.getJSONObject("version").getString("file"))))) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.write("stand-in update, not a signed apk".getBytes(UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this);
		server.start();
		return this.port = server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
			delete(dir);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public static void main(String[] args) throws IOException {
		final DisplayServer s = new DisplayServer();
		System.out.println("display server on " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				s.stop();
			}
		});
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), log = "";
		try {
			if (path.equals(WEB + "UploadImageServlet")) {
				JSONObject answer = new JSONObject();
				log = upload(ex, answer);
				send(ex, 200, JSON_TYPE, answer.toJSONString().getBytes(UTF_8));
			} else if (path.startsWith("/display-rest/")) {
				Map<String, String> p = new LinkedHashMap<String, String>();
				for (String s : new String[]{ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), UTF_8)}) {
					for (String pair : nvl(s).split("&")) {
						int i = pair.indexOf('=');
						if (!pair.isEmpty()) {
							p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
						}
					}
				}
				log = p.toString();
				Object answer;
				synchronized (this) {
					answer = rest(path.substring(14), p);
				}
				send(ex, 200, JSON_TYPE, JSON.toJSONBytes(answer));
			} else {
				File f = new File(dir, path.replaceFirst(WEB, ""));
				String n = f.getName();
				if (path.startsWith(WEB) && !path.contains("..") && f.isFile()) {
					send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
							: n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(f.toPath()));
				} else {
					log = "(not found)";
					send(ex, 404, JSON_TYPE, JSON.toJSONBytes(result(false, "not found", null)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			System.out.println(ex.getRequestMethod() + " " + path + " " + log.replace("\r", "\\r").replace("\n", "\\n"));
			ex.close();
		}
	}

	private Object rest(String action, Map<String, String> p) {
		JSONObject user = find("users", "username", p.get("username")), a;
		if (user == null || !user.getString("password").equalsIgnoreCase(nvl(p.get("password")))) {
			return result(false, "用户名或密码错误", null);
		}
		String userId = user.getString("id"), classid = nvl(p.get("classid")), type = "4";
		switch (action) {
		case "sys/toLogin.json":
			return result(true, "登录成功", user);
		case "current/getAppIndex.json":
			String now = now("yyyy-MM-dd HH:mm:ss");
			JSONArray classes = new JSONArray();
			for (Object id : user.getJSONArray("classes")) {
				a = find("classes", "classid", (String) id);
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject m : list("messages", null, null)) {
					String end = nvl(m.getString("endtime")), time = nvl(m.getString("addtime"));
					if ((id.equals(m.getString("classid")) || "3".equals(m.getString("type")) && nvl(m.getString("classid")).isEmpty())
							&& (end.isEmpty() || end.compareTo(now.substring(0, Math.min(end.length(), now.length()))) >= 0)) {
						int j = 0; // later added first among equal times
						while (j < list.size() && nvl(list.get(j).getString("addtime")).compareTo(time) > 0) {
							j++;
						}
						list.add(j, absolute(m));
					}
				}
				classes.add((a == null ? new JSONObject() : a.clone()).fluentPut("classid", id).fluentPut("list", list));
			}
			return result(true, "", classes);
		case "homework/save.json":
		case "notice/save.json":
		case "welcome/save.json":
			boolean w = action.startsWith("w");
			type = w ? type : action.startsWith("h") ? "1" : "2";
			a = new JSONObject().fluentPut("guid", newGuid()).fluentPut("classid", p.get("classid")).fluentPut("type", type)
					.fluentPut("notice", nvl(p.get(w ? "content" : "notice"))).fluentPut("addtime", now("yyyy-MM-dd HH:mm:ss"))
					.fluentPut("adduser", userId).fluentPut("addusername", user.getString("name"));
			for (String k : ("picsmall,pic,begintime,endtime" + (w ? ",exam,ticketno" : "")).split(",")) {
				a.put(k, nvl(p.get(k)));
			}
			if (!p.containsKey("begintime")) {
				a.put("demo", true); // no time range: from the demo page
			}
			arr("messages").add(a);
			return result(true, "发布成功", a.getString("guid"));
		case "homework/delete.json":
		case "notice/delete.json":
		case "welcome/delete.json":
			a = find("messages", "guid", p.get("id"));
			if (a == null || !userId.equals(a.getString("adduser"))) {
				return result(false, a == null ? "内容不存在" : "只能删除自己发布的内容", null);
			}
			arr("messages").remove(a);
			break;
		case "gallery/getQueryList.json":
			JSONArray albums = new JSONArray();
			for (JSONObject o : list("albums", null, null)) {
				List<JSONObject> photos = list("photos", "pguid", o.getString("guid"));
				albums.add(o.clone().fluentPut("cnt", photos.size()).fluentPut("pic", photos.isEmpty() ? "" : absolute(photos.get(0)).getString("picsmall")));
			}
			return result(true, "", albums);
		case "gallery/save.json":
			a = find("albums", "guid", p.get("guid"));
			if (a == null && !nvl(p.get("guid")).isEmpty()) {
				return result(false, "相册不存在", null);
			} else if (a == null) {
				arr("albums").add(0, a = new JSONObject().fluentPut("guid", newGuid()).fluentPut("adduser", userId));
			}
			a.fluentPut("title", p.get("title")).fluentPut("begintime", p.get("begintime")).put("endtime", p.get("endtime"));
			return result(true, "保存成功", a.getString("guid"));
		case "gallery/delete.json":
			if ((a = find("albums", "guid", p.get("id"))) == null) {
				return result(false, "相册不存在", null);
			}
			arr("albums").remove(a);
			arr("photos").removeAll(list("photos", "pguid", a.getString("guid")));
			break;
		case "galleryPhoto/getQueryList.json":
			JSONArray photos = new JSONArray();
			for (JSONObject ph : list("photos", "pguid", nvl(p.get("pguid")))) {
				photos.add(absolute(ph));
			}
			return result(true, "", photos);
		case "galleryPhoto/save.json":
			if (find("albums", "guid", p.get("pguid")) == null) {
				return result(false, "相册不存在", null);
			}
			String[] pics = nvl(p.get("pic")).split(","), smalls = nvl(p.get("picsmall")).split(",");
			for (int i = 0; i < pics.length; i++) {
				if (!pics[i].isEmpty()) {
					arr("photos").add(new JSONObject().fluentPut("guid", newGuid()).fluentPut("pguid", p.get("pguid"))
							.fluentPut("pic", pics[i]).fluentPut("picsmall", i < smalls.length ? smalls[i] : pics[i]));
				}
			}
			return result(true, "添加成功", null);
		case "galleryPhoto/delete.json":
			if ((a = find("photos", "guid", p.get("id"))) == null) {
				return result(false, "照片不存在", null);
			}
			arr("photos").remove(a);
			break;
		case "sys/modifypwd.json":
			if (nvl(p.get("newpwd")).isEmpty()) {
				return result(false, "新密码不能为空", null);
			}
			user.put("password", p.get("newpwd"));
			return result(true, "修改成功", null);
		case "sys/checkVersion.json":
			JSONObject v = data.getJSONObject("version");
			return result(true, "", new JSONObject().fluentPut("version", v.getString("version")).fluentPut("url", baseUrl() + WEB + "apk/" + v.getString("file")));
		case "delDemo/delHomeWork.json":
		case "delDemo/delNotice.json":
		case "delDemo/delWelCome.json":
			type = action.contains("Home") ? "1" : action.contains("Notice") ? "2" : type;
			for (JSONObject m : list("messages", "classid", classid)) {
				if (userId.equals(m.getString("adduser")) && type.equals(m.getString("type")) && m.getBooleanValue("demo")) {
					arr("messages").remove(m);
				}
			}
			break;
		case "delDemo/demoLesson.json":
			demo(classid).put("lesson", true);
			break;
		case "video/save.json":
			demo(classid).put("video", p.get("videourl"));
			break;
		case "delDemo/delVideo.json":
			demo(classid).remove("video");
			break;
		case "cardrecord/saveCardRecord.json":
			demo(classid).put("cardno", p.get("cardno"));
			break;
		case "delDemo/addSatire.json":
			demo(classid).put("satire", p.get("flag"));
			break;
		default:
			return result(false, "未知的请求: " + action, null);
		}
		return result(true, action.contains("/del") ? "删除成功" : "操作成功", null);
	}

	private List<JSONObject> list(String key, String field, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : arr(key)) {
			if (field == null || nvl(((JSONObject) o).getString(field)).equals(value)) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	private JSONArray arr(String key) {
		return data.getJSONArray(key);
	}

	private JSONObject find(String key, String field, String value) {
		List<JSONObject> list = list(key, field, nvl(value));
		return list.isEmpty() || value == null ? null : list.get(0);
	}

	private JSONObject demo(String classid) {
		JSONObject d = data.getJSONObject("demo"), c;
		if (d == null) {
			data.put("demo", d = new JSONObject());
		}
		if ((c = d.getJSONObject(classid)) == null) {
			d.put(classid, c = new JSONObject());
		}
		return c;
	}

	private JSONObject absolute(JSONObject o) {
		JSONObject c = o.clone();
		for (String k : new String[]{"pic", "picsmall"}) {
			if (nvl(c.getString(k)).startsWith("/")) {
				c.put(k, baseUrl() + c.getString(k));
			}
		}
		return c;
	}

	private static JSONObject result(boolean success, String msg, Object data) {
		return new JSONObject(true).fluentPut("success", success).fluentPut("msg", msg).fluentPut("data", data);
	}

	private File file(String rel) {
		File f = new File(dir, rel);
		f.getParentFile().mkdirs();
		return f;
	}

	/** Stores the multipart file parts, puts their urls in part order; returns the log line. */
	private String upload(HttpExchange ex, JSONObject answer) throws IOException {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(nvl(ex.getRequestHeaders().getFirst("Content-Type")));
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		List<String> urls = new ArrayList<String>(), parts = new ArrayList<String>();
		for (String part : body.split(Pattern.quote("--" + (bm.find() ? bm.group(1).trim() : "\u0000")))) {
			int headEnd = part.indexOf("\r\n\r\n");
			String head = new String(part.substring(0, Math.max(0, headEnd)).getBytes(ISO_8859_1), UTF_8), fileName = attr(head, "filename");
			if (fileName != null) {
				byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
				String rel;
				synchronized (this) {
					rel = "Upload/" + now("yyyyMMdd/yyyyMMddHHmmss") + "_" + (++uploads)
							+ (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg");
				}
				Files.write(file(rel).toPath(), content);
				urls.add(baseUrl() + WEB + rel);
				parts.add(attr(head, "name") + "=" + fileName + " (" + content.length + " bytes)");
			}
		}
		answer.put("url", String.join(",", urls));
		return parts.toString();
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static String newGuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
