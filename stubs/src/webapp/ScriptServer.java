// Stand-in for the script web app that the app reads its ads settings and chapter sheets from (it can't
// be reached here): a small HTTP server on this machine that serves both calls from a folder of data.
// The folder holds ads.json, the ads settings, and N.tsv for sheet N, one "title<TAB>content" row per item.
// Run alone: ScriptServer PORT FOLDER (port 0 for any free one); it answers for strings.xml's app_id.
package webapp;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptServer {

    private final HttpServer server;
    private final File folder;
    private final String appId;

    public ScriptServer(int port, File folder, String appId) throws IOException {
        this.folder = folder;
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The base URL that the app's "url" setting takes to reach this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = null;
        if (exchange.getRequestMethod().equals("POST") && path.equals("/macros/s/" + appId + "/exec")) {
            if ("ads".equals(query)) {
                body = read(new File(folder, "ads.json"));
            } else if (query != null && query.startsWith("s=")) {
                body = sheet(new File(folder, query.substring(2) + ".tsv"));
            }
        }
        int status = body == null ? 404 : 200;
        System.out.println(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + status);
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String sheet(File file) throws IOException {
        String rows = read(file);
        if (rows == null) return null;
        List<Map<String, String>> items = new ArrayList<>();
        for (String row : rows.split("\n")) {
            if (row.trim().isEmpty()) continue;
            String[] cells = row.split("\t", 2);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("title", cells[0]);
            item.put("content", cells.length > 1 ? cells[1].trim() : "");
            items.add(item);
        }
        return new Gson().toJson(Collections.singletonMap("items", items));
    }

    public static void main(String[] args) throws IOException {
        String strings = read(new File("src/main/res/values/strings.xml"));
        Matcher appId = Pattern.compile("name=\"app_id\">([^<]*)<").matcher(strings);
        appId.find();
        ScriptServer server = new ScriptServer(Integer.parseInt(args[0]), new File(args[1]), appId.group(1));
        System.out.println("Serving " + args[1] + " at " + server.url());
    }
}
