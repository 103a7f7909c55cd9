/*
 * Stand-in for the display-board REST server that the app talks to: "display-rest" (the JSON actions in
 * com.torsalix.school.request.Urls and ui.DemoActivity) and the "display-web" upload servlet with the files
 * it serves. It keeps its state in `data` (seeded from /display-seed.json) and answers from it.
 */
package standin.display;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DisplayServer {

    static final String JSON_TYPE = "application/json;charset=UTF-8";

    /** The kept state: users, classes, messages, albums, photos, version, demo. Tests may read and change it. */
    public JSONObject data;
    /** Folder of the uploaded files, the seed pictures and the apk (served under /display-web/); made by start. */
    public File dir;

    private HttpServer server;
    private ExecutorService executor;
    private int port;
    private int uploads;

    public DisplayServer() {
        try {
            InputStream in = DisplayServer.class.getResourceAsStream("/display-seed.json");
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        dir = Files.createTempDirectory("display-server").toFile();
        makeSeedFiles();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "display-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            delete(dir);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws IOException {
        final DisplayServer s = new DisplayServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        System.out.println("display server on " + port);
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/display-web/UploadImageServlet")) {
            upload(ex);
        } else if (path.startsWith("/display-rest/")) {
            Map<String, String> p = params(ex);
            log(ex, p.toString());
            Object answer;
            synchronized (this) {
                answer = rest(path.substring("/display-rest/".length()), p);
            }
            send(ex, 200, JSON_TYPE, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        } else {
            File f = new File(dir, path.replaceFirst("^/display-web/", ""));
            boolean found = path.startsWith("/display-web/") && !path.contains("..") && f.isFile();
            log(ex, found ? "" : "(not found)");
            if (found) {
                String name = f.getName();
                send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
                        ? "application/vnd.android.package-archive" : name.endsWith(".jpg") ? "image/jpeg"
                        : "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, JSON_TYPE, JSON.toJSONString(result(false, "not found", null)).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private Object rest(String action, Map<String, String> p) {
        JSONObject user = null;
        for (JSONObject u : list("users", null, null)) {
            if (u.getString("username").equals(p.get("username")) && u.getString("password").equalsIgnoreCase(nvl(p.get("password")))) {
                user = u;
            }
        }
        if (user == null) {
            return result(false, "用户名或密码错误", null);
        }
        String userId = user.getString("id");
        String classid = p.get("classid");
        if (action.equals("sys/toLogin.json")) {
            return result(true, "登录成功", user);
        } else if (action.equals("current/getAppIndex.json")) {
            return result(true, "", appIndex(user));
        } else if (action.equals("homework/save.json")) {
            return result(true, "发布成功", addMessage(user, "1", p.get("notice"), p));
        } else if (action.equals("notice/save.json")) {
            return result(true, "发布成功", addMessage(user, "2", p.get("notice"), p));
        } else if (action.equals("welcome/save.json")) {
            return result(true, "发布成功", addMessage(user, "4", p.get("content"), p));
        } else if (action.matches("(homework|notice|welcome)/delete\\.json")) {
            JSONObject m = find("messages", "guid", p.get("id"));
            if (m == null || !userId.equals(m.getString("adduser"))) {
                return result(false, m == null ? "内容不存在" : "只能删除自己发布的内容", null);
            }
            data.getJSONArray("messages").remove(m);
        } else if (action.equals("gallery/getQueryList.json")) {
            JSONArray albums = new JSONArray();
            for (JSONObject o : list("albums", null, null)) {
                JSONObject a = (JSONObject) o.clone();
                List<JSONObject> photos = list("photos", "pguid", a.getString("guid"));
                a.put("cnt", photos.size());
                a.put("pic", photos.isEmpty() ? "" : absolute(photos.get(0)).getString("picsmall"));
                albums.add(a);
            }
            return result(true, "", albums);
        } else if (action.equals("gallery/save.json")) {
            JSONObject a = find("albums", "guid", p.get("guid"));
            if (a == null && !nvl(p.get("guid")).isEmpty()) {
                return result(false, "相册不存在", null);
            } else if (a == null) {
                a = new JSONObject();
                a.put("guid", newGuid());
                a.put("adduser", userId);
                data.getJSONArray("albums").add(0, a);
            }
            a.put("title", p.get("title"));
            a.put("begintime", p.get("begintime"));
            a.put("endtime", p.get("endtime"));
            return result(true, "保存成功", a.getString("guid"));
        } else if (action.equals("gallery/delete.json")) {
            JSONObject a = find("albums", "guid", p.get("id"));
            if (a == null) {
                return result(false, "相册不存在", null);
            }
            data.getJSONArray("albums").remove(a);
            data.getJSONArray("photos").removeAll(list("photos", "pguid", a.getString("guid")));
        } else if (action.equals("galleryPhoto/getQueryList.json")) {
            JSONArray photos = new JSONArray();
            for (JSONObject ph : list("photos", "pguid", nvl(p.get("pguid")))) {
                photos.add(absolute(ph));
            }
            return result(true, "", photos);
        } else if (action.equals("galleryPhoto/save.json")) {
            if (find("albums", "guid", p.get("pguid")) == null) {
                return result(false, "相册不存在", null);
            }
            String[] pics = nvl(p.get("pic")).split(",");
            String[] smalls = nvl(p.get("picsmall")).split(",");
            for (int i = 0; i < pics.length; i++) {
                if (!pics[i].isEmpty()) {
                    JSONObject ph = new JSONObject();
                    ph.put("guid", newGuid());
                    ph.put("pguid", p.get("pguid"));
                    ph.put("pic", pics[i]);
                    ph.put("picsmall", i < smalls.length ? smalls[i] : pics[i]);
                    data.getJSONArray("photos").add(ph);
                }
            }
            return result(true, "添加成功", null);
        } else if (action.equals("galleryPhoto/delete.json")) {
            JSONObject ph = find("photos", "guid", p.get("id"));
            if (ph == null) {
                return result(false, "照片不存在", null);
            }
            data.getJSONArray("photos").remove(ph);
        } else if (action.equals("sys/modifypwd.json")) {
            if (nvl(p.get("newpwd")).isEmpty()) {
                return result(false, "新密码不能为空", null);
            }
            user.put("password", p.get("newpwd"));
            return result(true, "修改成功", null);
        } else if (action.equals("sys/checkVersion.json")) {
            JSONObject v = data.getJSONObject("version");
            JSONObject answer = new JSONObject();
            answer.put("version", v.getString("version"));
            answer.put("url", baseUrl() + "/display-web/apk/" + v.getString("file"));
            return result(true, "", answer);
        } else if (action.matches("delDemo/del(WelCome|Notice|HomeWork)\\.json")) {
            // removes this user's demo messages (saved without a time range) of that kind in the class
            String type = action.contains("WelCome") ? "4" : action.contains("Notice") ? "2" : "1";
            for (JSONObject m : list("messages", "classid", nvl(classid))) {
                if (userId.equals(m.getString("adduser")) && type.equals(m.getString("type")) && m.getBooleanValue("demo")) {
                    data.getJSONArray("messages").remove(m);
                }
            }
        } else if (action.equals("delDemo/demoLesson.json")) {
            demo(classid).put("lesson", true);
        } else if (action.equals("video/save.json")) {
            demo(classid).put("video", p.get("videourl"));
        } else if (action.equals("delDemo/delVideo.json")) {
            demo(classid).remove("video");
        } else if (action.equals("cardrecord/saveCardRecord.json")) {
            demo(classid).put("cardno", p.get("cardno"));
        } else if (action.equals("delDemo/addSatire.json")) {
            demo(classid).put("satire", p.get("flag"));
        } else {
            return result(false, "未知的请求: " + action, null);
        }
        return result(true, action.contains("/del") ? "删除成功" : "操作成功", null);
    }

    /** The kept objects of `key` whose `field` equals `value` (all when field is null). */
    private List<JSONObject> list(String key, String field, String value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray(key)) {
            if (field == null || nvl(((JSONObject) o).getString(field)).equals(value)) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private JSONObject find(String key, String field, String value) {
        List<JSONObject> list = list(key, field, nvl(value));
        return list.isEmpty() || value == null ? null : list.get(0);
    }

    private JSONArray appIndex(JSONObject user) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONArray classes = new JSONArray();
        for (Object id : user.getJSONArray("classes")) {
            JSONObject c = find("classes", "classid", (String) id);
            c = c == null ? new JSONObject() : (JSONObject) c.clone();
            c.put("classid", id);
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray messages = data.getJSONArray("messages");
            for (int i = messages.size() - 1; i >= 0; i--) { // later added first among equal times
                JSONObject m = messages.getJSONObject(i);
                String end = nvl(m.getString("endtime"));
                boolean forClass = id.equals(m.getString("classid"))
                        || ("3".equals(m.getString("type")) && nvl(m.getString("classid")).isEmpty());
                if (forClass && (end.isEmpty() || end.compareTo(now.substring(0, Math.min(end.length(), now.length()))) >= 0)) {
                    list.add(absolute(m));
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return nvl(b.getString("addtime")).compareTo(nvl(a.getString("addtime")));
                }
            });
            c.put("list", list);
            classes.add(c);
        }
        return classes;
    }

    private String addMessage(JSONObject user, String type, String notice, Map<String, String> p) {
        JSONObject m = new JSONObject();
        m.put("guid", newGuid());
        m.put("classid", p.get("classid"));
        m.put("type", type);
        m.put("notice", nvl(notice));
        m.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("adduser", user.getString("id"));
        m.put("addusername", user.getString("name"));
        for (String k : new String[]{"picsmall", "pic", "begintime", "endtime"}) {
            m.put(k, nvl(p.get(k)));
        }
        if (type.equals("4")) {
            m.put("exam", nvl(p.get("exam")));
            m.put("ticketno", nvl(p.get("ticketno")));
        }
        if (!p.containsKey("begintime")) {
            m.put("demo", true); // the demo page sends no time range; its delDemo/* removes these
        }
        data.getJSONArray("messages").add(m);
        return m.getString("guid");
    }

    private JSONObject demo(String classid) {
        if (data.getJSONObject("demo") == null) {
            data.put("demo", new JSONObject());
        }
        JSONObject demo = data.getJSONObject("demo");
        if (demo.getJSONObject(nvl(classid)) == null) {
            demo.put(nvl(classid), new JSONObject());
        }
        return demo.getJSONObject(nvl(classid));
    }

    /** A copy with the stored relative picture paths ("/display-web/...") made absolute. */
    private JSONObject absolute(JSONObject o) {
        JSONObject c = (JSONObject) o.clone();
        for (String k : new String[]{"pic", "picsmall"}) {
            if (nvl(c.getString(k)).startsWith("/")) {
                c.put(k, baseUrl() + c.getString(k));
            }
        }
        return c;
    }

    private static JSONObject result(boolean success, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("success", success);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    /** Seed pictures (every stored "/display-web/....png" path) and the update file, a small zip that is no signed apk. */
    private void makeSeedFiles() throws IOException {
        int n = 0;
        for (String key : new String[]{"messages", "photos"}) {
            for (JSONObject o : list(key, null, null)) {
                for (String path : new String[]{o.getString("pic"), o.getString("picsmall")}) {
                    if (path != null && path.startsWith("/display-web/") && path.endsWith(".png")) {
                        boolean small = path.endsWith("_s.png");
                        BufferedImage img = new BufferedImage(small ? 160 : 640, small ? 120 : 480, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = img.createGraphics();
                        g.setColor(Color.getHSBColor((n++ % 7) / 7f, 0.6f, 0.9f));
                        g.fillRect(0, 0, img.getWidth(), img.getHeight());
                        g.setColor(Color.WHITE);
                        g.fillOval(img.getWidth() / 4, img.getHeight() / 4, img.getWidth() / 2, img.getHeight() / 2);
                        g.dispose();
                        File f = new File(dir, path.substring("/display-web/".length()));
                        f.getParentFile().mkdirs();
                        ImageIO.write(img, "png", f);
                    }
                }
            }
        }
        File apk = new File(dir, "apk/" + data.getJSONObject("version").getString("file"));
        apk.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk.toPath()));
        zip.putNextEntry(new ZipEntry("readme.txt"));
        zip.write("stand-in update, not a signed apk".getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
    }

    /** multipart/form-data with parts file0..fileN: each file part stored, their urls answered in part order. */
    private void upload(HttpExchange ex) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(nvl(ex.getRequestHeaders().getFirst("Content-Type")));
        byte[] body = readAll(ex.getRequestBody());
        List<String> urls = new ArrayList<String>();
        List<String> parts = new ArrayList<String>();
        byte[] delim = ("--" + (bm.find() ? bm.group(1).trim() : "\u0000")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(body, sep, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break; // the closing delimiter "--boundary--"
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + sep.length;
            int length = next - 2 - from; // without the CRLF before the delimiter
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
                Date now = new Date();
                String rel;
                synchronized (this) {
                    rel = "Upload/" + new SimpleDateFormat("yyyyMMdd").format(now) + "/"
                            + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + "_" + (++uploads) + ext;
                }
                File f = new File(dir, rel);
                f.getParentFile().mkdirs();
                OutputStream out = Files.newOutputStream(f.toPath());
                out.write(body, from, length);
                out.close();
                urls.add(baseUrl() + "/display-web/" + rel);
                parts.add(name + "=" + fileName + " (" + length + " bytes)");
            }
            pos = next;
        }
        log(ex, parts.toString());
        JSONObject answer = new JSONObject();
        answer.put("url", String.join(",", urls));
        send(ex, 200, JSON_TYPE, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Query parameters and a form-encoded body (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            for (String pair : nvl(s).split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static void log(HttpExchange ex, String fields) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                + fields.replace("\r", "\\r").replace("\n", "\\n"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = from; i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) {
                if (a[i + j] != x[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    private static String newGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
