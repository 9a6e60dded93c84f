/*
 * Stand-in for the remote services the app talks to, on this machine: the app's backend (agreement
 * list and the pages it names, feedback, update status) and the Baidu-style AI services (OAuth token,
 * business licence, car quality, red wine, stretch restore, event location, seal and general text
 * recognition, picture translation); the Volcano-style visual calls go to VisualService at /visual. Every answer is
 * computed from the request: the keys sent, the text and the picture (size, colours, contrast). Tokens go only
 * to the key pair of the account stand-in's keys file.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StandInServer {
    /** The version the stand-in backend knows as the newest. */
    private static final String LATEST_VERSION = "1.0.0";
    private static final String[] PAGES = {"", "隐私政策", "用户协议", "", "", "", "", "第三方SDK清单", "个人信息收集清单"};

    private final HttpServer http;
    private final Gson gson = new Gson();
    /**
     * Tokens are kept only in memory while this server runs and are never expired or removed,
     * although the answer announces expires_in 2592000 seconds (30 days); the real token service
     * ends a token once that time is up.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            try {
                route(ex);
            } catch (Exception e) {
                send(ex, 500, map("error_code", 282000, "error_msg", "internal error: " + e));
            }
        });
        http.createContext("/visual", new VisualService());
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(18089);
        System.out.println("stand-in server on http://localhost:18089/");
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, byte[]> p = params(ex);
        if (path.equals("/api/agreement/list")) {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/page/";
            List<Object> list = new ArrayList<>();
            for (int type : new int[]{1, 2, 7, 8}) list.add(map("protocolType", type, "protocolUrl", base + type));
            send(ex, 200, map("code", 200, "message", "ok", "data", list));
        } else if (path.startsWith("/page/")) {
            String title = PAGES[Integer.parseInt(path.substring(6))];
            byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + ex.getRequestURI() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        } else if (path.equals("/api/feedback")) {
            String content = json(ex, "content"), contact = json(ex, "contact");
            if (content.trim().isEmpty()) send(ex, 200, map("code", 400, "message", "反馈内容为空", "data", null));
            else send(ex, 200, map("code", 200, "message", "ok", "data", "已收到您的反馈（" + content.length() + "字）："
                    + content + (contact.isEmpty() ? "" : "，我们会联系 " + contact)));
        } else if (path.equals("/api/update")) {
            String version = json(ex, "versionName");
            if (version.isEmpty()) send(ex, 400, map("code", 400, "message", "versionName missing"));
            else send(ex, 200, map("code", 200, "message", "ok", "data",
                    map("status", compare(version, LATEST_VERSION) < 0 ? 1 : 0, "latestVersion", LATEST_VERSION)));
        } else if (path.equals("/oauth/2.0/token")) {
            String id = text(p, "client_id"), secret = text(p, "client_secret");
            if (id.isEmpty() || !secret.equals(secretOf("baidu", id))) {
                send(ex, 401, map("error", "invalid_client", "error_description", "unknown client id or wrong secret"));
            } else {
                // The same id and secret always yield the same token, "24." plus the first 32 hex
                // digits of the SHA-256 of "id:secret", so asking again just re-adds an existing
                // entry.
                String token = "24." + digest((id + ":" + secret).getBytes(StandardCharsets.UTF_8)).substring(0, 32);
                tokens.add(token);
                send(ex, 200, map("access_token", token, "expires_in", 2592000, "scope", "public brain_all_scope"));
            }
        } else if (!tokens.contains(text(p, "access_token"))) {
            if (path.startsWith("/file/")) send(ex, 200, map("code", 110, "message", "Access token invalid or no longer valid"));
            else send(ex, 401, map("error_code", 110, "error_msg", "Access token invalid or no longer valid"));
        } else if (!p.containsKey("image")) {
            send(ex, 400, map("error_code", 216101, "error_msg", "param image not exist"));
        } else {
            byte[] bytes = path.startsWith("/file/") ? p.get("image") : Base64.getMimeDecoder().decode(p.get("image"));
            send(ex, 200, recognise(path, new Pic(bytes), p));
        }
    }

    /** The recognition and translation answers, each built from the picture's measures. */
    private Object recognise(String path, Pic pic, Map<String, byte[]> p) throws IOException {
        // Unlike the real service, whose log_id identifies a request, this log_id is the first 12
        // hex digits of the picture's SHA-256, so sending the same picture twice gives the same
        // log_id.
        long logId = Long.parseLong(pic.digest.substring(0, 12), 16);
        String size = pic.w + "x" + pic.h;
        Map<String, Object> box = map("left", pic.box[0], "top", pic.box[1], "width", pic.box[2], "height", pic.box[3]);
        switch (path) {
            case "/rest/2.0/ocr/v1/business_license": {
                Map<String, Object> words = new LinkedHashMap<>();
                words.put("单位名称", map("words", pic.colour + "色调证照 " + size));
                words.put("社会信用代码", map("words", pic.digest.substring(0, 18).toUpperCase()));
                words.put("注册资本", map("words", pic.bytes.length + "元"));
                return map("log_id", logId, "words_result_num", words.size(), "words_result", words);
            }
            case "/rest/2.0/image-classify/v1/vehicle_quality":
                return map("log_id", logId, "result", List.of(
                        map("name", "亮度", "score", pic.brightness(), "location", box),
                        map("name", "对比度", "score", pic.contrast, "location", box)));
            case "/rest/2.0/image-classify/v1/redwine": {
                boolean red = pic.colour.equals("红") || pic.colour.equals("紫"), white = pic.brightness() > 0.7;
                return map("log_id", logId, "result", map(
                        "wineNameCn", red ? "红葡萄酒" : white ? "白葡萄酒" : "桃红葡萄酒",
                        "wineNameEn", red ? "Red Wine" : white ? "White Wine" : "Rose Wine",
                        "color", pic.colour, "description", "酒标 " + size + "，平均色 " + pic.hex(), "hasdetail", 1));
            }
            case "/rest/2.0/image-process/v1/stretch_restore":
                return map("log_id", logId, "image", Base64.getEncoder().encodeToString(pic.restored()));
            case "/rest/2.0/image-classify/v1/event_detect":
                return map("log_id", logId, "result_num", 1, "results",
                        List.of(map("name", pic.ink + "色目标", "score", pic.contrast, "location", box)));
            case "/rest/2.0/ocr/v1/seal": {
                double ratio = pic.box[3] == 0 ? 1 : (double) pic.box[2] / pic.box[3];
                String type = Math.abs(ratio - 1) < 0.15 ? "圆形章" : ratio > 1 ? "椭圆章" : "方章";
                return map("log_id", logId, "result_num", 1, "result", List.of(map("type", type,
                        "major", map("words", pic.ink + "色" + type + " " + pic.box[2] + "x" + pic.box[3]),
                        "minor", List.of(map("words", pic.digest.substring(0, 13))), "location", box)));
            }
            case "/rest/2.0/ocr/v1/general_basic": {
                List<Object> words = new ArrayList<>();
                for (int[] line : pic.lines()) {
                    words.add(map("words", Pic.colourName(new int[]{line[2], line[3], line[4]}) + "色文字 " + line[0] + "x" + line[1]));
                }
                return map("log_id", logId, "words_result_num", words.size(), "words_result", words);
            }
            case "/file/2.0/mt/pictrans/v1": {
                if (pic.box[2] == 0) return map("code", 0, "message", "no text found", "data", null);
                String from = text(p, "from"), to = text(p, "to");
                String zh = pic.ink + "色文字区域 " + pic.box[2] + "x" + pic.box[3];
                String en = Pic.colourEn(pic.ink) + " text area " + pic.box[2] + "x" + pic.box[3];
                String src = from.equals("en") ? en : zh, dst = to.equals("zh") ? zh : en;
                return map("code", 0, "message", "success", "data", map("from", from, "to", to,
                        "content", List.of(map("src", src, "dst", dst)), "sumSrc", src, "sumDst", dst));
            }
            default:
                return map("error_code", 3, "error_msg", "Unsupported openapi method");
        }
    }

    /** A picture's measures; bytes that do not decode count as a 0x0 picture coloured by their byte values. */
    private static class Pic {
        final byte[] bytes;
        final BufferedImage img;
        final int w, h;
        final int[] rgb = new int[3];
        final int[] box = new int[4]; // left, top, width, height of the pixels far from the mean colour
        final double contrast;
        final int[] inkRgb = new int[3]; // mean colour of those pixels (the writing, the seal…)
        final String digest, colour, ink;

        Pic(byte[] bytes) throws IOException {
            this.bytes = bytes;
            img = ImageIO.read(new ByteArrayInputStream(bytes));
            w = img == null ? 0 : img.getWidth();
            h = img == null ? 0 : img.getHeight();
            digest = digest(bytes);
            long[] sum = new long[3];
            long n = img == null ? bytes.length / 3 : (long) w * h;
            for (int i = 0; i < n; i++) {
                int c = img == null ? (bytes[3 * i] & 255) << 16 | (bytes[3 * i + 1] & 255) << 8 | bytes[3 * i + 2] & 255
                        : img.getRGB(i % w, i / w);
                for (int k = 0; k < 3; k++) sum[k] += c >> (16 - 8 * k) & 255;
            }
            for (int k = 0; k < 3; k++) rgb[k] = (int) (sum[k] / Math.max(1, n));
            int left = w, top = h, right = -1, bottom = -1;
            double dev = 0;
            long inkCount = 0;
            long[] inkSum = new long[3];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int c = img.getRGB(x, y), d = 0;
                    for (int k = 0; k < 3; k++) d += Math.abs((c >> (16 - 8 * k) & 255) - rgb[k]);
                    dev += d;
                    if (d > 96) {
                        inkCount++;
                        for (int k = 0; k < 3; k++) inkSum[k] += c >> (16 - 8 * k) & 255;
                        left = Math.min(left, x); top = Math.min(top, y);
                        right = Math.max(right, x); bottom = Math.max(bottom, y);
                    }
                }
            contrast = Math.round(dev / Math.max(1, (double) w * h) / 765 * 1000) / 1000.0;
            if (right >= 0) {
                box[0] = left; box[1] = top; box[2] = right - left + 1; box[3] = bottom - top + 1;
            }
            for (int k = 0; k < 3; k++) inkRgb[k] = inkCount == 0 ? rgb[k] : (int) (inkSum[k] / inkCount);
            colour = colourName(rgb);
            ink = colourName(inkRgb);
        }

        /**
         * The lines of writing: runs of rows holding pixels far from the mean colour, each as the width and
         * height of those pixels and their mean colour (width, height, r, g, b), top to bottom.
         */
        List<int[]> lines() {
            List<int[]> lines = new ArrayList<>();
            int top = -1, left = w, right = -1;
            long[] sum = new long[4];
            for (int y = 0; y <= h; y++) {
                boolean ink = false;
                for (int x = 0; y < h && x < w; x++) {
                    int c = img.getRGB(x, y), d = 0;
                    for (int k = 0; k < 3; k++) d += Math.abs((c >> (16 - 8 * k) & 255) - rgb[k]);
                    if (d <= 96) continue;
                    ink = true;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    for (int k = 0; k < 3; k++) sum[k] += c >> (16 - 8 * k) & 255;
                    sum[3]++;
                }
                if (ink && top < 0) top = y;
                if (!ink && top >= 0) {
                    lines.add(new int[]{right - left + 1, y - top, (int) (sum[0] / sum[3]), (int) (sum[1] / sum[3]), (int) (sum[2] / sum[3])});
                    top = -1; left = w; right = -1;
                    sum = new long[4];
                }
            }
            return lines;
        }

        double brightness() {
            return Math.round((rgb[0] + rgb[1] + rgb[2]) / 765.0 * 1000) / 1000.0;
        }

        String hex() {
            return String.format("#%02X%02X%02X", rgb[0], rgb[1], rgb[2]);
        }

        private static String colourName(int[] c) {
            float[] hsb = java.awt.Color.RGBtoHSB(c[0], c[1], c[2], null);
            if (hsb[2] < 0.2) return "黑";
            if (hsb[1] < 0.2) return hsb[2] > 0.8 ? "白" : "灰";
            String[] names = {"红", "橙", "黄", "绿", "青", "蓝", "紫", "红"};
            int[] ends = {15, 45, 70, 160, 200, 260, 330, 361};
            int i = 0;
            while (hsb[0] * 360 > ends[i]) i++;
            return names[i];
        }

        static String colourEn(String name) {
            String[] zh = {"红", "橙", "黄", "绿", "青", "蓝", "紫", "黑", "白", "灰"};
            String[] en = {"Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Purple", "Black", "White", "Grey"};
            return en[List.of(zh).indexOf(name)];
        }

        /** Scales the picture back to the nearest common aspect ratio (1:1, 4:3, 3:4, 16:9, 9:16), keeping its width. */
        byte[] restored() throws IOException {
            if (img == null) return bytes;
            double[] ratios = {1, 4 / 3.0, 3 / 4.0, 16 / 9.0, 9 / 16.0};
            double best = 1;
            for (double r : ratios) if (Math.abs(Math.log((double) w / h / r)) < Math.abs(Math.log((double) w / h / best))) best = r;
            int nh = Math.max(1, (int) Math.round(w / best));
            BufferedImage out = new BufferedImage(w, nh, BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(img.getScaledInstance(w, nh, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(out, "png", png);
            return png.toByteArray();
        }
    }

    /** Query, urlencoded form and multipart fields, raw bytes by name. */
    private static Map<String, byte[]> params(HttpExchange ex) throws IOException {
        Map<String, byte[]> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.US_ASCII), p);
        if (type.startsWith("multipart/")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String value = part.substring(head + 4, part.length() - 2);
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        ex.setAttribute("body", body);
        return p;
    }

    private static void form(String s, Map<String, byte[]> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(Map<String, byte[]> p, String key) {
        return p.containsKey(key) ? new String(p.get(key), StandardCharsets.UTF_8) : "";
    }

    /** A field of the JSON request body, "" when absent. */
    private static String json(HttpExchange ex, String key) {
        JsonObject o = JsonParser.parseString(new String((byte[]) ex.getAttribute("body"), StandardCharsets.UTF_8)).getAsJsonObject();
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * The secret that the keys file of the account stand-in pairs with access key id for a service
     * ("baidu", "zijie"): its "<product>.<service>_sk" beside the "<product>.<service>_ak" equal to id; null if none.
     */
    static String secretOf(String service, String id) throws IOException {
        Properties keys = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/accountsdk/core/service/account-keys.properties")) {
            if (in != null) keys.load(in);
        }
        for (String name : keys.stringPropertyNames()) {
            if (name.endsWith("." + service + "_ak") && keys.getProperty(name).equals(id)) {
                return keys.getProperty(name.substring(0, name.length() - 2) + "sk");
            }
        }
        return null;
    }

    static String digest(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
