/*
 * Routes each HTTPS request in handle by path. Previews and viewer paths go to file, a POST to
 * auth hands out a token that is kept only in memory, and other project paths go to projects,
 * which reads the XML from the data folder. Every reply goes through send, which gives a length of
 * -1 when the body is empty.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the maker's cloud service, which can't be had here. It serves, from a data folder,
 * only what the app calls, on both host names the app uses (cloud.provider.example for the API,
 * cloud.vendor.example for files), over HTTPS with the key store that the build makes:
 * <ul>
 * <li>data/users.properties: user=password; POST auth gives a token, kept in memory;</li>
 * <li>data/public/*.xml, data/users/&lt;user&gt;/*.xml, data/tokens/&lt;token&gt;.xml: project XML as
 * GET projects/{keycode}/{id} returns it; lists are made from them, newest upload first;</li>
 * <li>data/files/: the stored files, under their paths with '\' as '/'.</li>
 * </ul>
 * Every request must carry a DS3DCloud-Client header that decrypts with the private key beside
 * this file to a key starting DOMUS3D360_, except the list previews that Glide loads.
 */
public class CloudServer {
    private static final String API = "/api/app/cloud/v2/";
    private static final String VIEWER = "/api/viewer/cloud/v2/";

    private final File data;
    private final PrivateKey clientKey;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private CloudServer(File folder) throws Exception {
        data = new File(folder, "data");
        byte[] key = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(folder, "client-private-key.b64").toPath()));
        clientKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    /**
     * Serves the folder holding data/ and the private key on 127.0.0.1:port, with the key store
     * that javax.net.ssl.trustStore names (password javax.net.ssl.trustStorePassword).
     */
    public static HttpsServer start(File folder, int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        CloudServer cloud = new CloudServer(folder);
        server.createContext("/", cloud::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/cloud"), 443);
        System.out.println("cloud stand-in on https://127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String glidePreview = API + "projects/resources/images";
            if (!path.equals(glidePreview) && !knownClient(exchange.getRequestHeaders().getFirst("DS3DCloud-Client"))) {
                send(exchange, 403, null);
            } else if (path.equals(glidePreview) || path.startsWith(VIEWER)) {
                file(exchange, path.equals(glidePreview) ? "" : path.substring(VIEWER.length()), query);
            } else if (path.equals(API + "auth") && exchange.getRequestMethod().equals("POST")) {
                auth(exchange);
            } else if (path.startsWith(API + "projects")) {
                projects(exchange, path.substring((API + "projects").length()), query);
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null);
        }
    }

    private boolean knownClient(String header) {
        if (header == null) return false;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, clientKey);
            String key = new String(cipher.doFinal(Base64.getDecoder().decode(header)), StandardCharsets.UTF_8);
            return key.startsWith("DOMUS3D360_");
        } catch (Exception e) {
            return false;
        }
    }

    private void auth(HttpExchange exchange) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = null;
        if (header != null && header.startsWith("Basic ")) {
            String[] account = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            Properties users = new Properties();
            try (FileInputStream in = new FileInputStream(new File(data, "users.properties"))) {
                users.load(in);
            }
            if (account.length == 2 && !account[1].isEmpty() && account[1].equals(users.getProperty(account[0]))) {
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, account[0]);
                send(exchange, 200, "<user><id>" + account[0] + "</id><authToken>" + token + "</authToken></user>");
            }
        }
        if (token == null) send(exchange, 401, null);
    }

    /** The user that the "Token t" header was given to, or null. */
    private String user(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Token ") ? tokens.get(header.substring(6)) : null;
    }

    private void projects(HttpExchange exchange, String rest, Map<String, String> query) throws Exception {
        String[] part = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
        if (part.length == 0) {
            String keyword = query.get("search");
            List<Document> projects = projects(new File(data, "public"));
            if (keyword != null) {
                projects.removeIf(p -> !matches(p, keyword.toLowerCase()));
                send(exchange, 200, list(projects));
            } else {
                send(exchange, 200, list(page(projects, query)));
            }
        } else if (part.length == 2 && part[0].equals("tokens")) {
            project(exchange, new File(data, "tokens/" + part[1] + ".xml"));
        } else if (part.length == 2) {
            project(exchange, new File(data, "public/" + part[0] + "_" + part[1] + ".xml"));
        } else if (!part[0].equals(user(exchange))) {
            send(exchange, 401, null);
        } else if (part.length == 1) {
            send(exchange, 200, list(page(projects(new File(data, "users/" + part[0])), query)));
        } else {
            project(exchange, new File(data, "users/" + part[0] + "/" + part[1] + "_" + part[2] + ".xml"));
        }
    }

    private void project(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        else send(exchange, 404, null);
    }

    /** The files' own project XML, newest upload first. */
    private static List<Document> projects(File folder) throws Exception {
        List<Document> projects = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                projects.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
            }
        }
        projects.sort(Comparator.comparing((Document p) -> text(p, "uploadDate")).reversed());
        return projects;
    }

    private static String text(Document project, String tag) {
        return project.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static boolean matches(Document project, String keyword) {
        for (String tag : new String[]{"descrizione", "name", "nome_cliente"}) {
            if (text(project, tag).toLowerCase().contains(keyword)) return true;
        }
        return false;
    }

    private static List<Document> page(List<Document> projects, Map<String, String> query) {
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "30"));
        return projects.subList(Math.min(start, projects.size()), Math.min(start + count, projects.size()));
    }

    /**
     * A list holds each project's progetti element, its company's uuid named id. No project gives
     * an empty body, which is how the app knows the list has ended.
     */
    private static String list(List<Document> projects) throws Exception {
        if (projects.isEmpty()) return "";
        Document list = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = list.createElement("projects");
        list.appendChild(root);
        for (Document project : projects) {
            Element entry = (Element) list.importNode(project.getElementsByTagName("progetti").item(0), true);
            Node companyId = ((Element) entry.getElementsByTagName("company").item(0)).getElementsByTagName("uuid").item(0);
            list.renameNode(companyId, null, "id");
            root.appendChild(entry);
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(list), new StreamResult(out));
        return out.toString();
    }

    /**
     * files?path= and images?path= under projects/, projects/{user}/ (Token),
     * projects/tokens/{token}/ or companies/{id}/.
     */
    private void file(HttpExchange exchange, String rest, Map<String, String> query) throws IOException {
        String[] part = rest.split("/");
        boolean allowed = part.length <= 3 || part[0].equals("companies")
                || (part[1].equals("tokens") ? new File(data, "tokens/" + part[2] + ".xml").isFile() : part[1].equals(user(exchange)));
        String path = query.get("path");
        File root = new File(data, "files");
        File file = path == null ? root : new File(root, path.replace('\\', '/'));
        if (!allowed) {
            send(exchange, 401, null);
        } else if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, null);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
