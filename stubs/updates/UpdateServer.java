// Stand-in for the firmware update server (JDK HttpServer on 127.0.0.1). It serves a folder of
// firmware files named <version>.bin. The app keeps its own URLs; the JVM's http.proxyHost and
// http.proxyPort point them here.
//   POST /index.php/api/main/fwupdate  the newest file (greatest version by String order) as
//       {"data":{"updateinfo":{"cameraurl","cameradesc","camerasizedesc","cameraver","crc"}}}, with the
//       description from <version>.txt if present and the low 16 bits of the file's CRC32 in decimal
//   GET /fw/<file>                     the file
//   any other GET                      200
// Run alone: java -cp target/classes updates.UpdateServer <folder> <port>
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class UpdateServer {
    private static final String FILE_URL = "http://updates.example/fw/";
    private final HttpServer server;
    private final File folder;

    private UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static UpdateServer start(File folder, int port) throws IOException {
        return new UpdateServer(folder, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        if ("POST".equals(exchange.getRequestMethod()) && "/index.php/api/main/fwupdate".equals(path)) {
            File newest = newest();
            if (newest == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, updateInfo(newest).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/fw/")) {
            File file = new File(folder, path.substring(4));
            if (file.getParentFile().equals(folder) && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } else {
            send(exchange, 200, new byte[0]);
        }
    }

    private File newest() {
        File newest = null;
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".bin"));
        for (File f : files == null ? new File[0] : files) {
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) {
                newest = f;
            }
        }
        return newest;
    }

    private String updateInfo(File file) throws IOException {
        String version = file.getName().substring(0, file.getName().length() - 4);
        File desc = new File(folder, version + ".txt");
        byte[] data = Files.readAllBytes(file.toPath());
        CRC32 crc = new CRC32();
        crc.update(data);
        String sizeDesc = String.format("%.2fM", data.length / 1048576.0);
        String text = desc.isFile() ? new String(Files.readAllBytes(desc.toPath()), StandardCharsets.UTF_8) : "";
        return "{\"data\":{\"updateinfo\":{\"cameraurl\":" + quote(FILE_URL + file.getName())
                + ",\"cameradesc\":" + quote(text) + ",\"camerasizedesc\":" + quote(sizeDesc)
                + ",\"cameraver\":" + quote(version) + ",\"crc\":" + quote(String.valueOf(crc.getValue() & 0xFFFF))
                + "}}}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("update server on 127.0.0.1:" + server.port() + " serving " + args[0]);
    }
}
