/*
 * Handles each POST in one pass: it parses the query and the form, checks the signature, decodes
 * image_base64, and then either scores the picture or blends it with any template and tints it by
 * the hue of the action. Every outcome, including an exception, ends in reply, which completes the
 * exchange by closing its response body.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the visual AI service of the photo tools (ZMHSUtils' calls), on the plain JVM.
 * POST ?Action=…, form fields image_base64 (template_base64, type, target_age, hair_type); the request must
 * carry X-Date and an HMAC-SHA256 Authorization whose access key the account stand-in's keys file names and
 * whose signature, recomputed over the request with that key's secret, matches.
 * Answers {"code":10000,"data":{"image":base64 PNG}}: the input tinted by a colour that the action and its
 * options choose (see hue) (17: the two pictures blended first); ImageScore answers scores computed from the pixels.
 * Errors: 401 code 50400 (unsigned, unknown key or wrong signature), 400 code 50207 (no readable picture) or 50100 (unknown action).
 */
public class VisualService implements HttpHandler {

    private static final Pattern AUTH = Pattern.compile(
            "HMAC-SHA256 Credential=([^/,\\s]+)/(([^/,]+)/([^/,]+)/([^/,]+)/request), SignedHeaders=([^,]+), Signature=([0-9a-f]{64})");

    /** The picture actions and the styles that the service offers for them. */
    private static final List<String> ACTIONS = List.of("JPCartoon", "ConvertPhoto", "FacePretty", "AllAgeGeneration",
            "PhotoAnimation", "HumanSegment", "FaceSwap", "HairStyle", "StretchRecovery");
    private static final List<String> CARTOON_TYPES = List.of("jpcartoon_head", "jpcartoon", "hkcartoon", "classic_cartoon", "tccartoon");
    private static final List<String> HAIR_TYPES = List.of("0", "1", "2", "3", "901");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            if (!signedWithKnownKey(exchange, body)) {
                reply(exchange, 401, "{\"code\":50400,\"message\":\"Access Denied\"}");
                return;
            }
            String action = query.getOrDefault("Action", "");
            BufferedImage image = picture(form.get("image_base64"));
            if (image == null) {
                reply(exchange, 400, "{\"code\":50207,\"message\":\"image decode error\"}");
            } else if (action.equals("ImageScore")) {
                reply(exchange, 200, "{\"code\":10000,\"message\":\"Success\",\"data\":" + scores(image) + "}");
            } else if (ACTIONS.contains(action)) {
                BufferedImage template = picture(form.get("template_base64"));
                reply(exchange, 200, "{\"code\":10000,\"message\":\"Success\",\"data\":{\"image\":\""
                        + png(tint(template == null ? image : blend(image, template), hue(action, form))) + "\"}}");
            } else {
                reply(exchange, 400, "{\"code\":50100,\"message\":\"unknown action\"}");
            }
        } catch (Exception e) {
            reply(exchange, 500, "{\"code\":50500,\"message\":\"internal error\"}");
        }
    }

    /** Recomputes the Authorization signature with the secret that the keys file pairs with the Credential's key. */
    private static boolean signedWithKnownKey(HttpExchange exchange, byte[] body) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("X-Date");
        Matcher signed = AUTH.matcher(auth == null ? "" : auth);
        if (!signed.matches() || date == null) return false;
        String secret = StandInServer.secretOf("zijie", signed.group(1));
        if (secret == null) return false;
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String bodyHash = StandInServer.digest(body);
        // This canonical request always lists host, x-content-sha256 and x-date, in that order,
        // whatever SignedHeaders names, and it uses the raw query as sent. The real signing scheme
        // builds the header lines from the SignedHeaders list and sorts the query parameters, so a
        // signature that passes here can fail against the real service.
        String canonical = "POST\n" + exchange.getRequestURI().getRawPath() + "\n" + exchange.getRequestURI().getRawQuery()
                + "\nhost:" + host + "\nx-content-sha256:" + bodyHash + "\nx-date:" + date + "\n\n" + signed.group(6) + "\n" + bodyHash;
        String toSign = "HMAC-SHA256\n" + date + "\n" + signed.group(2) + "\n"
                + StandInServer.digest(canonical.getBytes(StandardCharsets.UTF_8));
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        for (int part = 3; part <= 5; part++) key = hmac(key, signed.group(part));
        key = hmac(hmac(key, "request"), toSign);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) hex.append(String.format("%02x", b));
        return hex.toString().equals(signed.group(7));
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static BufferedImage picture(String base64) throws IOException {
        if (base64 == null || base64.isEmpty()) return null;
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /**
     * The style's hue (turns): a ninth of the circle per action, a fifth per cartoon style and per hair type, and
     * a hundredth per year of target age, so that each style of a tool, and each tool, gets its own colour.
     */
    private static float hue(String action, Map<String, String> form) {
        float hue = ACTIONS.indexOf(action) / 9f + Math.max(0, CARTOON_TYPES.indexOf(form.getOrDefault("type", ""))) / 5f
                + Math.max(0, HAIR_TYPES.indexOf(form.getOrDefault("hair_type", ""))) / 5f;
        return form.containsKey("target_age") ? hue + Integer.parseInt(form.get("target_age")) / 100f : hue;
    }

    /** Each pixel moved 40% toward the style's colour, alpha kept. */
    private static BufferedImage tint(BufferedImage in, float hue) {
        int colour = java.awt.Color.HSBtoRGB(hue, 0.8f, 0.9f);
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                int mixed = p & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    mixed |= ((((p >> shift) & 0xff) * 6 + ((colour >> shift) & 0xff) * 4) / 10) << shift;
                }
                out.setRGB(x, y, mixed);
            }
        }
        return out;
    }

    /** The average of both pictures, the second stretched over the first. */
    private static BufferedImage blend(BufferedImage a, BufferedImage b) {
        BufferedImage out = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getRGB(x, y);
                int q = b.getRGB(x * b.getWidth() / a.getWidth(), y * b.getHeight() / a.getHeight());
                int mixed = 0;
                for (int shift = 0; shift <= 24; shift += 8) {
                    mixed |= ((((p >>> shift) & 0xff) + ((q >>> shift) & 0xff)) / 2) << shift;
                }
                out.setRGB(x, y, mixed);
            }
        }
        return out;
    }

    /** 0–100: detail from the luma spread, luma from its mean, face from the share of skin-toned pixels. */
    private static String scores(BufferedImage in) {
        double sum = 0, squares = 0, skin = 0;
        int n = in.getWidth() * in.getHeight();
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y), r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                double luma = 0.299 * r + 0.587 * g + 0.114 * b;
                sum += luma;
                squares += luma * luma;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) skin++;
            }
        }
        double mean = sum / n;
        double detail = Math.min(100, Math.sqrt(Math.max(0, squares / n - mean * mean)) / 1.28);
        double luma = mean / 2.55;
        double face = skin * 100 / n;
        double aesthetics = (detail + (100 - Math.abs(luma - 50) * 2) + face) / 3;
        return String.format(Locale.US, "{\"score_detail\":%.1f,\"score_aesthetics_v2\":%.1f,\"score_luma\":%.1f,"
                + "\"score_face\":%.1f}", detail, aesthetics, luma, face);
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
