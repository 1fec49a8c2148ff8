// Replacement for the hot update server behind updates.example, which can't be had here. It
// serves HTTPS with a key store made at build time, from a folder it is started with:
//   POST /nymj/native/egret_native.php  the version list: server and ver as it was started with,
//       url pointing back at itself, and file listing the folder's files as they stand
//       (n: path, v: a checksum of the bytes, s: size in bytes);
//   GET /files/<n>  that file's bytes.
// Alone: UpdateServer <folder> <ver> <server address> <key store .p12> <password> [port, 443]
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {

    private final Path folder;
    private final String ver;
    private final String serverAddress;
    private final HttpsServer server;
    private volatile String lastVersionQuery;

    public UpdateServer(File folder, String ver, String serverAddress, File keyStore, String password, int port) throws Exception {
        this.folder = folder.getCanonicalFile().toPath();
        this.ver = ver;
        this.serverAddress = serverAddress;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/nymj/native/egret_native.php", this::versionList);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // The query of the last version list request: what the app sent (vc, id, v, time).
    public String lastVersionQuery() {
        return lastVersionQuery;
    }

    private void versionList(HttpExchange exchange) throws IOException {
        lastVersionQuery = exchange.getRequestURI().getQuery();
        try {
            JSONArray files = new JSONArray();
            List<Path> paths;
            try (Stream<Path> walk = Files.walk(folder)) {
                paths = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path path : paths) {
                byte[] bytes = Files.readAllBytes(path);
                CRC32 checksum = new CRC32();
                checksum.update(bytes);
                files.put(new JSONObject()
                        .put("n", folder.relativize(path).toString().replace(File.separatorChar, '/'))
                        .put("v", Long.toHexString(checksum.getValue()))
                        .put("s", bytes.length));
            }
            JSONObject list = new JSONObject()
                    .put("server", serverAddress)
                    .put("ver", ver)
                    .put("url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/")
                    .put("file", files);
            respond(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            respond(exchange, 500, e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        Path path = folder.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (path.startsWith(folder) && Files.isRegularFile(path)) {
            respond(exchange, 200, Files.readAllBytes(path));
        } else {
            respond(exchange, 404, new byte[0]);
        }
    }

    private void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println("update server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 5 ? Integer.parseInt(args[5]) : 443;
        new UpdateServer(new File(args[0]), args[1], args[2], new File(args[3]), args[4], port);
        System.out.println("update server: https://updates.example:" + port + "/ serving " + args[0] + " as version " + args[1]);
    }
}
