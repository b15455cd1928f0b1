// Stand-in for the Dropbox API (a remote service, not rebuilt here): a small HTTP server on this
// machine for /2/files/upload, /2/files/list_folder and /2/files/download, as the app calls them.
// It stores the files under a folder of this machine, lists them and returns them. Any bearer token
// is taken. Run alone: java -cp <classes and gson> dropbox.DropboxServer <port> <folder>
package dropbox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DropboxServer {

    private final HttpServer server;
    private final File root;

    /** Serves on loopback at the port (0: any free one), storing files under root. */
    public DropboxServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/2/files/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DropboxServer server = new DropboxServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Dropbox stand-in at " + server.url());
    }

    /** The base address, for the app's "dropbox.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !auth.startsWith("Bearer")) {
            reply(exchange, 400, "Bad request: a POST with a bearer token is needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String endpoint = exchange.getRequestURI().getPath().substring("/2/files/".length());
        String arg = endpoint.equals("list_folder") ? new String(body, StandardCharsets.UTF_8)
                : exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String path = new Gson().fromJson(arg, JsonObject.class).get("path").getAsString();
        File file = new File(root, path.replaceAll("/+$", ""));
        switch (endpoint) {
            case "upload":
                file.getParentFile().mkdirs();
                String name = file.getName();
                int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
                // Any mode or autorename argument is ignored and an existing name always gets a
                // numbered copy, as a.txt then a (1).txt, whereas the real API's default add mode
                // without autorename answers with a conflict.
                for (int i = 1; file.exists(); i++) {
                    file = new File(file.getParentFile(), name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
                }
                Files.write(file.toPath(), body);
                reply(exchange, 200, json(metadata(file)));
                return;
            case "list_folder":
                File[] files = file.listFiles();
                if (files == null) {
                    notFound(exchange);
                    return;
                }
                JsonArray entries = new JsonArray();
                for (File entry : files) {
                    entries.add(metadata(entry));
                }
                JsonObject list = new JsonObject();
                list.add("entries", entries);
                // Every entry comes back at once with an empty cursor; the real API pages long
                // listings through list_folder/continue.
                list.addProperty("cursor", "");
                list.addProperty("has_more", false);
                reply(exchange, 200, json(list));
                return;
            case "download":
                if (!file.isFile()) {
                    notFound(exchange);
                    return;
                }
                exchange.getResponseHeaders().add("Dropbox-API-Result", new Gson().toJson(metadata(file)));
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
                return;
            default:
                reply(exchange, 404, new byte[0]);
        }
    }

    private JsonObject metadata(File file) {
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        JsonObject metadata = new JsonObject();
        // Only these fields are sent; real metadata also has id, rev and times, and real folders
        // have no size.
        metadata.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        metadata.addProperty("name", file.getName());
        metadata.addProperty("path_lower", path.toLowerCase());
        metadata.addProperty("path_display", path);
        metadata.addProperty("size", file.length());
        return metadata;
    }

    private void notFound(HttpExchange exchange) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_summary", "path/not_found/");
        // Only error_summary is sent, without the real API's structured error object.
        reply(exchange, 409, json(error));
    }

    private static byte[] json(JsonObject object) {
        return object.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
