/*
 * STAND-IN: a small working replacement for the WorldClient webmail server, which can't be had
 * here. It answers the View=StatusCheck calls that com.Bribelio.HttpGet makes on
 * /WorldClient.dll, and serves the JNLP file and the signed jars from the build so that javaws
 * can start ComAgent from it. Users come from a users file, folder counts from a folders file
 * read on every call; settings, buddy lists and statuses are kept in memory, uploads in a folder.
 *
 * Settings (system properties): worldclient.port (8080), worldclient.users (stubs/users.txt),
 * worldclient.folders (stubs/folders.txt), worldclient.uploads (target/uploads),
 * worldclient.jnlp (src/main/jnlp/ComAgent.jnlp), worldclient.jars (target),
 * worldclient.wait (seconds a WaitForIM is held, 20).
 *
 * Start: java stubs/worldclient/WorldClientServer.java
 */
package worldclient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Serves a small in-memory chat and mail-count service over HTTP. handle sends requests ending in
 * /WorldClient.dll to command, which merges the query with the form body (except for FileUpload,
 * whose body is kept as raw bytes) and answers by the first matching key. .jnlp requests get the
 * JNLP file with $$codebase replaced by the request's host, and .jar requests get the matching
 * jar. GetSession replaces a user's session and event queue under the user's lock, so sessions
 * holds at most one session per user. send queues events that a WaitForIM call takes one at a
 * time, polling every 250 ms until the wait time ends, the session changes or the user goes
 * Offline.
 */
public class WorldClientServer {

    /** One user of the users file, with what the server keeps for it. */
    static class User {
        String email, password, name;
        String status = "Offline";
        String settings = "";
        Map<String, String> buddies = new LinkedHashMap<>(); // e-mail -> name
        String session;
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
    }

    /** A file offered by one user to another, waiting for the recipient's answer. */
    static class Offer {
        User from, to;
        String fileName;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, Offer> offers = new ConcurrentHashMap<>();
    private final Path foldersFile, uploads, jnlp, jars;
    private final long waitMillis;
    private final HttpServer server;

    public WorldClientServer(int port, Path usersFile, Path foldersFile, Path uploads, Path jnlp,
                             Path jars, long waitMillis) throws IOException {
        this.foldersFile = foldersFile;
        this.uploads = uploads;
        this.jnlp = jnlp;
        this.jars = jars;
        this.waitMillis = waitMillis;
        for (String line : Files.readAllLines(usersFile)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            User u = new User();
            u.email = f[0].trim().toLowerCase();
            u.password = f[1];
            u.name = f[2];
            users.put(u.email, u);
        }
        for (String line : Files.readAllLines(usersFile)) {
            String[] f = line.split("\\|", -1);
            if (line.isBlank() || line.startsWith("#") || f.length < 4)
                continue;
            for (String b : f[3].split(","))
                if (users.containsKey(b.trim().toLowerCase()))
                    users.get(f[0].trim().toLowerCase()).buddies.put(b.trim().toLowerCase(), users.get(b.trim().toLowerCase()).name);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        WorldClientServer s = new WorldClientServer(
            Integer.parseInt(System.getProperty("worldclient.port", "8080")),
            Paths.get(System.getProperty("worldclient.users", "stubs/users.txt")),
            Paths.get(System.getProperty("worldclient.folders", "stubs/folders.txt")),
            Paths.get(System.getProperty("worldclient.uploads", "target/uploads")),
            Paths.get(System.getProperty("worldclient.jnlp", "src/main/jnlp/ComAgent.jnlp")),
            Paths.get(System.getProperty("worldclient.jars", "target")),
            1000L * Integer.parseInt(System.getProperty("worldclient.wait", "20")));
        s.start();
        System.out.println("WorldClient stand-in on http://localhost:" + s.getPort() + "/ComAgent.jnlp");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/WorldClient.dll")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                if (!p.containsKey("FileUpload"))
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                reply(ex, 200, "text/xml", command(p, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".jnlp")) {
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                reply(ex, 200, "application/x-java-jnlp-file",
                      Files.readString(jnlp).replace("$$codebase", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".jar") && Files.isRegularFile(jars.resolve(Paths.get(path).getFileName().toString()))) {
                Path jar = jars.resolve(Paths.get(path).getFileName().toString());
                ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Files.getLastModifiedTime(jar).toInstant().atZone(java.time.ZoneOffset.UTC)));
                reply(ex, 200, "application/java-archive", Files.readAllBytes(jar));
            } else {
                reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, data.length);
            ex.getResponseBody().write(data);
        }
        ex.close();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null)
            return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Runs one StatusCheck command and returns its XML reply. */
    private String command(Map<String, String> p, byte[] body) throws Exception {
        if (p.containsKey("GetSession")) {
            User u = users.get(p.getOrDefault("User", "").trim().toLowerCase());
            if (u == null || p.getOrDefault("Password", "").isEmpty() || !u.password.equals(p.get("Password")))
                return "<error>Invalid username or password</error>";
            synchronized (u) {
                if (u.session != null)
                    sessions.remove(u.session);
                u.session = UUID.randomUUID().toString().replace("-", "");
                u.events = new LinkedBlockingQueue<>();
                sessions.put(u.session, u);
            }
            return "<login><name>" + xml(u.name) + "</name><email>" + xml(u.email) + "</email><session>" + u.session
                + "</session><instantmessaging>Yes</instantmessaging><modifyglobalcontacts>No</modifyglobalcontacts>"
                + "<calendar>Yes</calendar></login>";
        }
        User u = sessions.get(p.getOrDefault("Session", ""));
        if (u == null)
            return "<error>Invalid session</error>";
        if (p.containsKey("GetIMSettingsXML"))
            return u.settings;
        if (p.containsKey("SaveIMSettingsXML")) {
            u.settings = p.getOrDefault("IMSETTINGS", "");
            return "<ok/>";
        }
        if (p.containsKey("GetBuddyList")) {
            StringBuilder r = new StringBuilder("<buddylist>");
            for (Map.Entry<String, String> b : u.buddies.entrySet())
                r.append("<buddy><email>").append(xml(b.getKey())).append("</email><name>").append(xml(b.getValue()))
                 .append("</name><status>").append(seenStatus(users.get(b.getKey()))).append("</status></buddy>");
            return r.append("</buddylist>").toString();
        }
        if (p.containsKey("SaveBuddyList")) {
            Map<String, String> list = new LinkedHashMap<>();
            for (int i = 1; p.containsKey("BuddyEmail" + i); i++)
                list.put(p.get("BuddyEmail" + i).toLowerCase(), p.getOrDefault("BuddyName" + i, ""));
            u.buddies = list;
            return "<ok/>";
        }
        if (p.containsKey("GetMessageCounts")) {
            StringBuilder r = new StringBuilder("<folders>");
            for (String line : Files.readAllLines(foldersFile)) {
                String[] f = line.split("\\|");
                if (line.isBlank() || line.startsWith("#") || f.length < 6)
                    continue;
                r.append("<folder><name>").append(xml(f[0])).append("</name><displayname>").append(xml(f[1]))
                 .append("</displayname><total>").append(f[2].trim()).append("</total><unread>").append(f[3].trim())
                 .append("</unread><new>").append(f[4].trim()).append("</new><recent>").append(f[5].trim())
                 .append("</recent></folder>");
            }
            return r.append("</folders>").toString();
        }
        if (p.containsKey("GetUserList")) {
            StringBuilder r = new StringBuilder("<userlist>");
            for (User o : users.values())
                r.append("<user><name>").append(xml(o.name)).append("</name><email>").append(xml(o.email)).append("</email></user>");
            return r.append("</userlist>").toString();
        }
        if (p.containsKey("SetStatus")) {
            u.status = p.get("SetStatus");
            for (User o : users.values())
                if (o.buddies.containsKey(u.email))
                    send(o, "<statuschange><email>" + xml(u.email) + "</email><status>" + seenStatus(u) + "</status></statuschange>");
            return "<ok/>";
        }
        if (p.containsKey("WaitForIM")) {
            if (u.status.equals("Offline"))
                return "<error>Offline users cannot wait for IM events</error>";
            String session = u.session;
            BlockingQueue<String> events = u.events;
            for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
                // a newer login or going Offline ends this wait
                if (!session.equals(u.session) || u.status.equals("Offline"))
                    break;
                String event = events.poll(250, TimeUnit.MILLISECONDS);
                if (event != null)
                    return event;
            }
            return "<wait>Yes</wait>";
        }
        if (p.containsKey("SendMessage")) {
            String to = p.getOrDefault("MessageTo", "");
            for (String r : to.split(","))
                send(users.get(r.trim().toLowerCase()), "<im><from>" + xml(u.email) + "</from><to>" + xml(to)
                     + "</to><message_text>" + p.getOrDefault("MessageText", "") + "</message_text></im>");
            return "<ok/>";
        }
        if (p.containsKey("FileTransferRequest")) {
            StringBuilder ids = new StringBuilder();
            for (String r : p.getOrDefault("TransferTo", "").split(",")) {
                Offer o = new Offer();
                o.from = u;
                o.to = users.get(r.trim().toLowerCase());
                o.fileName = p.getOrDefault("FileName", "");
                if (o.to == null)
                    continue;
                String id = UUID.randomUUID().toString().replace("-", "");
                offers.put(id, o);
                ids.append("<fileid>").append(id).append("</fileid>");
                send(o.to, "<filetransferrequest><from>" + xml(u.email) + "</from><to>" + xml(o.to.email)
                     + "</to><filename>" + xml(o.fileName) + "</filename><filesize>" + xml(p.getOrDefault("FileSize", ""))
                     + "</filesize><fileid>" + id + "</fileid></filetransferrequest>");
            }
            return "<filetransferrequest>" + ids + "</filetransferrequest>";
        }
        // the recipient's answer to an offer: FileTransferResponse=Yes&FileID=...&SendFile=Yes|No
        if (p.containsKey("FileTransferResponse")) {
            Offer o = offers.get(p.getOrDefault("FileID", ""));
            if (o == null || o.to != u)
                return "<error>Unknown file transfer</error>";
            offers.remove(p.get("FileID"));
            send(o.from, "<filetransferresponse><from>" + xml(u.email) + "</from><to>" + xml(o.from.email)
                 + "</to><filename>" + xml(o.fileName) + "</filename><fileid>" + p.get("FileID") + "</fileid><sendfile>"
                 + (p.getOrDefault("SendFile", "No").equals("Yes") ? "Yes" : "No") + "</sendfile></filetransferresponse>");
            return "<ok/>";
        }
        if (p.containsKey("FileUpload")) {
            Files.createDirectories(uploads);
            Files.write(uploads.resolve(Paths.get(p.getOrDefault("FileName", "upload")).getFileName()), body);
            return "<filestatus>Received</filestatus>";
        }
        return "<error>Unknown command</error>";
    }

    /** Invisible users are shown to others as Offline. */
    private static String seenStatus(User u) {
        return u == null || u.status.equals("Invisible") ? "Offline" : u.status;
    }

    private static void send(User to, String event) {
        if (to != null && to.session != null)
            to.events.add(event);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
