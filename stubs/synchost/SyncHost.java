// Stand-in for the sync host (https://sync-host.example), a server that can't be had here.
// Run: java stubs/synchost/SyncHost.java [keystore] - HTTPS on 127.0.0.1:443 with the
// certificate that the build makes (target/synchost.p12); the app reaches it through
// -Djdk.net.hosts.file=stubs/synchost/hosts and that keystore as its trust store.
//   POST /login {"name", "token"}: {"status": true} once that sync token has signed in, else
//        {"status": false, "url": <its sign-in page>}; GET /signin?token=<t> signs t in.
//   POST /push: prints the posted JSON (deviceId, type, token).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SyncHost {
    static final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    static final Pattern TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws Exception {
        char[] password = "synchost".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "target/synchost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/login", ex -> {
            String body = read(ex);
            Matcher m = TOKEN.matcher(body);
            String token = m.find() ? m.group(1) : "";
            System.out.println("/login " + body);
            reply(ex, signedIn.contains(token) ? "{\"status\":true}" : "{\"status\":false,\"url\":\"https://sync-host.example/signin?token="
                    + URLEncoder.encode(token, StandardCharsets.UTF_8) + "\"}");
        });
        server.createContext("/signin", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String token = URLDecoder.decode(query == null ? "" : query.replaceFirst("^token=", ""), StandardCharsets.UTF_8);
            signedIn.add(token);
            System.out.println("/signin " + token);
            reply(ex, "Signed in");
        });
        server.createContext("/push", ex -> {
            System.out.println("/push " + read(ex));
            reply(ex, "{\"status\":true}");
        });
        server.start();
        System.out.println("sync host listening on https://sync-host.example (127.0.0.1:443)");
    }

    static String read(HttpExchange ex) throws java.io.IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange ex, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
