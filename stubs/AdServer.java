/*
 * A plain stand-in for the ad server, not the real service. It lets the SDK's code run on this
 * machine: it decodes each request the way SecureHttpClient encodes it and prints it, answers
 * with the banners that an inventory file lists for the request's placement, encrypted the way
 * SecureHttpClient reads answers, and answers each GET (a tracking pixel) with 200.
 *
 * Run: java stubs/AdServer.java PORT INVENTORY_FILE   (PORT 0 takes a free port)
 * The inventory is a JSON object keyed by placement id; each value is the answer for it,
 * {"banners": [...], "configVersion": N}. "{base}" in it stands for this server's own URL.
 * A placement that the inventory lacks gets no banners.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    /** Length of the key that leads every encrypted body: the MD5 hex of the placement id. */
    private static final int KEY_LENGTH = 32;
    private static final String NO_BANNERS = "{\"banners\": [], \"configVersion\": 0}";

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/AdServer.java PORT INVENTORY_FILE");
            System.exit(2);
        }
        String inventoryText = Files.readString(Path.of(args[1]));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        String inventory = inventoryText.replace("{base}", base);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, inventory);
            } catch (RuntimeException e) {
                System.out.println("bad request: " + e);
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("ad server listening on " + base + "/");
    }

    private static void handle(HttpExchange exchange, String inventory) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            System.out.println("GET " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        if (!method.equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        byte[] payload = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
        byte[] key = Arrays.copyOfRange(payload, 0, KEY_LENGTH);
        String request = new String(xor(Arrays.copyOfRange(payload, KEY_LENGTH, payload.length), key),
                StandardCharsets.UTF_8);
        System.out.println("POST " + request);

        String placement = unquote(member(request, "s"));
        String answer = placement == null ? null : member(inventory, placement);
        if (answer == null) {
            answer = NO_BANNERS;
        }

        byte[] body = xor(answer.getBytes(StandardCharsets.UTF_8), key);
        byte[] encrypted = new byte[KEY_LENGTH + body.length];
        System.arraycopy(key, 0, encrypted, 0, KEY_LENGTH);
        System.arraycopy(body, 0, encrypted, KEY_LENGTH, body.length);
        byte[] response = Base64.getEncoder().encode(encrypted);
        exchange.sendResponseHeaders(200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static byte[] xor(byte[] in, byte[] key) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** The JSON text of member {@code name} of the JSON object {@code json}, or null. */
    static String member(String json, String name) {
        int i = skipSpace(json, json.indexOf('{') + 1);
        while (json.charAt(i) != '}') {
            int keyEnd = skipValue(json, i);
            String key = unquote(json.substring(i, keyEnd));
            int valueStart = skipSpace(json, json.indexOf(':', keyEnd) + 1);
            int valueEnd = skipValue(json, valueStart);
            if (key.equals(name)) {
                return json.substring(valueStart, valueEnd);
            }
            i = skipSpace(json, valueEnd);
            if (json.charAt(i) == ',') {
                i = skipSpace(json, i + 1);
            }
        }
        return null;
    }

    /** The index just past the JSON value that starts at {@code i}. */
    private static int skipValue(String json, int i) {
        char c = json.charAt(i);
        if (c == '"') {
            for (i++; json.charAt(i) != '"'; i++) {
                if (json.charAt(i) == '\\') {
                    i++;
                }
            }
            return i + 1;
        }
        if (c == '{' || c == '[') {
            int depth = 0;
            do {
                c = json.charAt(i);
                if (c == '"') {
                    i = skipValue(json, i);
                    continue;
                }
                if (c == '{' || c == '[') {
                    depth++;
                } else if (c == '}' || c == ']') {
                    depth--;
                }
                i++;
            } while (depth > 0);
            return i;
        }
        while (i < json.length() && ",}] \t\r\n".indexOf(json.charAt(i)) < 0) {
            i++;
        }
        return i;
    }

    private static int skipSpace(String json, int i) {
        while (Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The text of a JSON string literal; null for anything else. */
    private static String unquote(String literal) {
        if (literal == null || !literal.startsWith("\"")) {
            return null;
        }
        Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(literal.substring(1, literal.length() - 1));
        StringBuilder text = new StringBuilder();
        while (escape.find()) {
            String e = escape.group(1);
            int control = "bfnrt".indexOf(e.charAt(0));
            char c = e.length() > 1 ? (char) Integer.parseInt(e.substring(1), 16)
                    : control >= 0 ? "\b\f\n\r\t".charAt(control) : e.charAt(0);
            escape.appendReplacement(text, Matcher.quoteReplacement(String.valueOf(c)));
        }
        escape.appendTail(text);
        return text.toString();
    }
}
