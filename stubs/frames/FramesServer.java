/*
 * Stand-in for the frames server, which can't be had here. It serves a folder on a free port of
 * 127.0.0.1: valentine_fames/TH/listfile.php lists the thumbnails in valentine_fames/TH, and
 * valentine_fames/TH/<name> and valentine_fames/Orignal/<name> answer those files. The app's URLs
 * stay as written: point the JVM's http.proxyHost and http.proxyPort at this server.
 * Run alone: java frames.FramesServer <folder holding valentine_fames>
 */
package frames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FramesServer {
    private static final String LIST = "/valentine_fames/TH/listfile.php";
    private final File root;
    private final HttpServer server;

    public FramesServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's plain HTTP through the server, whatever host a URL names. */
    public FramesServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals(LIST)) {
            String[] names = new File(root, "valentine_fames/TH").list();
            names = names == null ? new String[0] : names;
            Arrays.sort(names);
            body = ("<br>listfile.php<br>" + String.join("<br>", names)).getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/valentine_fames/(TH|Orignal)/[^/]+") && !path.contains("..")) {
            File file = new File(root, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        FramesServer server = new FramesServer(new File(args.length > 0 ? args[0] : "stubs/frames"));
        System.out.println("frames server on 127.0.0.1:" + server.getPort());
    }
}
