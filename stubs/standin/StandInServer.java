/*
 * A small stand-in for the configuration server, the feed server and the WebSockets server that
 * the agent (org.ap.WebFeedsAgent) talks to, for running and testing on this machine.
 *
 * Start:  java -cp target/WebFeedsAgent.jar standin.StandInServer <folder> <httpPort> <wsPort>
 *
 * It listens on 127.0.0.1 only and answers every request from the request itself and from the
 * folder it serves:
 *
 *   users                     lines "user:password"
 *   profiles/<agentName>.xml  the configuration assigned to an agent name
 *   feeds/<id>/<n>.xml        one <entry> element each, n = 1, 2, 3 ...
 *   media/...                 media files the entries link to
 *   agents                    written here: the registered agents, "agentId<TAB>agentName"
 *   status/<agentId>.xml      written here: the last status report of each agent
 *
 * A served profile takes each feed's updated, sequenceNumber and lastPollingSessionTime from the
 * agent's last status report, as the configuration server keeps them, so a new run goes on from
 * where the last one ended.
 *
 * "{server}" in a served profile or entry is replaced by http://127.0.0.1:<httpPort>/.
 * GET /directive?agentId=<id>&name=<StartIngestion|StopIngestion|RestartIngestion> sends the
 * directive to the agent connected over WebSockets and answers with what it sent back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public final class StandInServer {

    static final String NAME = "StandInServer";
    static final int MAX_BODY = 32 * 1024 * 1024;
    static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]{0,127}");
    static final Pattern ENTRY_FILE = Pattern.compile("(\\d{1,18})\\.xml");
    static final Pattern XML_DECLARATION = Pattern.compile("^\\uFEFF?\\s*<\\?xml[^>]*\\?>");
    static final Set<String> DIRECTIVES = Set.of("StartIngestion", "StopIngestion", "RestartIngestion");

    final Path folder;
    final int httpPort;
    final int wsPort;
    final String serverUrl;
    /** agentId -> agentName, also kept in the file "agents" of the folder. */
    final Map<String, String> agents = new LinkedHashMap<>();
    /** agentId -> the agent's open WebSocket connection. */
    final Map<String, Client> clients = new ConcurrentHashMap<>();

    /** A connected agent: its id, connection and the text messages it sent. */
    record Client(String id, WebSocket connection, BlockingQueue<String> inbox) {}

    /** A failed request, answered with the error XML the agent reads. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type;
        final String friendly;

        Failure(int status, String type, String message, String friendly) {
            super(message);
            this.status = status;
            this.type = type;
            this.friendly = friendly;
        }

        static Failure badRequest(String message) {
            return new Failure(400, "BadRequest", message, "The request was not understood.");
        }

        static Failure unauthorized(String message) {
            return new Failure(401, "Unauthorized", message, "The user name or password is not valid.");
        }

        static Failure notFound(String type, String message, String friendly) {
            return new Failure(404, type, message, friendly);
        }
    }

    StandInServer(Path folder, int httpPort, int wsPort) {
        this.folder = folder.toAbsolutePath().normalize();
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.serverUrl = "http://127.0.0.1:" + httpPort + "/";
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java standin.StandInServer <folder> <httpPort> <wsPort>");
            System.exit(2);
        }
        Path folder = Path.of(args[0]);
        if (!Files.isDirectory(folder)) {
            System.err.println("not a folder: " + folder);
            System.exit(2);
        }
        new StandInServer(folder, Integer.parseInt(args[1]), Integer.parseInt(args[2])).start();
    }

    void start() throws Exception {
        loadAgents();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());

        Sockets sockets = new Sockets();
        sockets.setReuseAddr(true);
        sockets.start();
        if (!sockets.started.await(10, TimeUnit.SECONDS) || sockets.startFailure != null) {
            System.err.println("cannot listen on WebSocket port " + wsPort + ": " + sockets.startFailure);
            System.exit(1);
        }
        http.start();

        System.out.println(NAME + ": HTTP on " + serverUrl + ", WebSockets on ws://127.0.0.1:" + wsPort
                + "/WebSocketPOC, folder " + folder);
    }

    // ------------------------------------------------------------------ HTTP

    void handle(HttpExchange exchange) {
        String note;
        try {
            note = route(exchange);
        } catch (Failure failure) {
            note = failure.getMessage();
            sendError(exchange, failure);
        } catch (Exception exception) {
            note = exception.toString();
            sendError(exchange, new Failure(500, "ServerError", exception.toString(),
                    "The stand-in server could not handle the request."));
        } finally {
            exchange.close();
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode()
                + (note == null || note.isEmpty() ? "" : " (" + note + ")"));
    }

    String route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equalsIgnoreCase("/Service/WFMCXmlService.aspx")) {
            Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            String action = query.getOrDefault("action", "");
            switch (action) {
                case "updateAgentRegistration":
                    requireMethod(exchange, "POST");
                    return updateAgentRegistration(exchange);
                case "updateAgentStatus":
                    requireMethod(exchange, "POST");
                    return updateAgentStatus(exchange, query);
                case "getConfig":
                    requireMethod(exchange, "GET");
                    return getConfig(exchange, query);
                default:
                    throw Failure.badRequest("unknown action: " + action);
            }
        }
        if (path.equalsIgnoreCase("/AP.Distro.Feed/GetFeed.aspx")) {
            requireMethod(exchange, "POST");
            return getFeed(exchange);
        }
        if (path.startsWith("/media/")) {
            requireMethod(exchange, "GET");
            return getMedia(exchange, path.substring("/media/".length()));
        }
        if (path.equals("/directive")) {
            requireMethod(exchange, "GET");
            return directive(exchange);
        }
        throw Failure.notFound("NotFound", "no such resource: " + path, "The requested resource does not exist.");
    }

    String updateAgentRegistration(HttpExchange exchange) throws Exception {
        String[] credentials = credentials(exchange);
        checkUser(credentials[0], credentials[1]);

        Document document = parseXml(gunzipIfGzip(exchange));
        String agentId = elementText(document, "agentId");
        String agentName = elementText(document, "agentName");
        requireSafeId(agentId);
        if (agentName == null || agentName.isEmpty()) {
            throw Failure.badRequest("no <agentName> in the registration");
        }
        agentName = agentName.replaceAll("[\\r\\n\\t]", " ");
        synchronized (agents) {
            agents.put(agentId, agentName);
            saveAgents();
        }
        send(exchange, 200, "text/plain; charset=utf-8", ("registered " + agentId + " as " + agentName + "\n")
                .getBytes(StandardCharsets.UTF_8), false);
        return agentId + " registered as " + agentName + " by " + credentials[0];
    }

    String updateAgentStatus(HttpExchange exchange, Map<String, String> query) throws Exception {
        String[] credentials = credentials(exchange);
        checkUser(credentials[0], credentials[1]);

        String agentId = query.get("agentId");
        requireSafeId(agentId);
        agentName(agentId);
        byte[] xml = gunzipIfGzip(exchange);
        Path statusFolder = Files.createDirectories(folder.resolve("status"));
        replace(statusFolder.resolve(agentId + ".xml"), xml);
        send(exchange, 200, "text/plain; charset=utf-8", "ok\n".getBytes(StandardCharsets.UTF_8), false);
        return "status of " + agentId + " saved, " + xml.length + " bytes";
    }

    String getConfig(HttpExchange exchange, Map<String, String> query) throws Exception {
        // The credentials are user:password:agentId; the agent id is what follows the last ':'.
        String[] credentials = credentials(exchange);
        int colon = credentials[1].lastIndexOf(':');
        if (colon < 0) {
            throw Failure.unauthorized("expected Basic credentials user:password:agentId");
        }
        String password = credentials[1].substring(0, colon);
        String agentId = credentials[1].substring(colon + 1);
        checkUser(credentials[0], password);

        String queryAgentId = query.get("agentId");
        if (queryAgentId != null && !queryAgentId.equals(agentId)) {
            throw Failure.badRequest("agentId " + queryAgentId + " in the URL differs from " + agentId + " in the credentials");
        }
        String agentName = agentName(agentId);
        Path profile = inside(folder.resolve("profiles"), agentName + ".xml");
        if (profile == null || !Files.isRegularFile(profile)) {
            throw Failure.notFound("NoConfiguration", "no profile profiles/" + agentName + ".xml",
                    "No configuration is assigned to the agent name " + agentName + ".");
        }
        String text = fill(Files.readString(profile));
        Path status = folder.resolve("status").resolve(agentId + ".xml");
        if (Files.isRegularFile(status)) {
            text = withContinuity(text, parseXml(Files.readAllBytes(status)));
        }
        byte[] xml = text.getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "text/xml; charset=utf-8", xml, true);
        return "profiles/" + agentName + ".xml for " + agentId;
    }

    /**
     * The profile with the updated, sequenceNumber and lastPollingSessionTime of each feed that the
     * status report names set to the reported values; the other feeds keep the profile's values.
     */
    static String withContinuity(String profile, Document status) throws Exception {
        Document document = parseXml(profile.getBytes(StandardCharsets.UTF_8));
        NodeList reported = status.getElementsByTagName("feedPreferences");
        NodeList feeds = document.getElementsByTagName("feedPreferences");
        for (int i = 0; i < reported.getLength(); i++) {
            Element report = (Element) reported.item(i);
            for (int j = 0; j < feeds.getLength(); j++) {
                Element feed = (Element) feeds.item(j);
                if (!feed.getAttribute("id").equals(report.getAttribute("id"))) {
                    continue;
                }
                for (String name : new String[] {"updated", "sequenceNumber", "lastPollingSessionTime"}) {
                    Node value = report.getElementsByTagName(name).item(0);
                    if (value == null) {
                        continue;
                    }
                    Node old = feed.getElementsByTagName(name).item(0);
                    if (old == null) {
                        old = feed.appendChild(document.createElement(name));
                    }
                    old.setTextContent(value.getTextContent().strip());
                }
            }
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }

    String getFeed(HttpExchange exchange) throws Exception {
        String[] credentials = credentials(exchange);
        checkUser(credentials[0], credentials[1]);

        Map<String, String> form = parameters(new String(readBody(exchange), StandardCharsets.UTF_8));
        String idList = form.get("idList");
        if (idList == null || idList.isEmpty()) {
            throw Failure.badRequest("no idList");
        }
        long sequenceNumber = parseLong(form.getOrDefault("sequenceNumber", "0"), "sequenceNumber");
        long maxItems = parseLong(form.getOrDefault("maxItems", "0"), "maxItems");
        Path feedFolder = inside(folder.resolve("feeds"), idList);
        if (feedFolder == null || !Files.isDirectory(feedFolder)) {
            throw Failure.notFound("UnknownEntitlement", "no feed " + idList, "The feed " + idList + " does not exist.");
        }

        // the entries numbered above the requested sequence number, in ascending order
        List<Long> numbers = new ArrayList<>();
        try (var files = Files.list(feedFolder)) {
            files.forEach(file -> {
                Matcher matcher = ENTRY_FILE.matcher(file.getFileName().toString());
                if (matcher.matches() && Files.isRegularFile(file)) {
                    long number = Long.parseLong(matcher.group(1));
                    if (number > sequenceNumber) {
                        numbers.add(number);
                    }
                }
            });
        }
        numbers.sort(null);
        if (maxItems > 0 && numbers.size() > maxItems) {
            numbers.subList((int) maxItems, numbers.size()).clear();
        }
        long last = numbers.isEmpty() ? sequenceNumber : numbers.get(numbers.size() - 1);
        String now = agentDate(new Date());

        StringBuilder feed = new StringBuilder();
        feed.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        feed.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:apcm=\"http://ap.org/schemas/03/2005/apcm\"")
                .append(" xmlns:apnm=\"http://ap.org/schemas/03/2005/apnm\" xmlns:o=\"http://w3.org/ns/odrl/2/\">\n");
        feed.append("<apcm:Property Name=\"sequenceNumber\" Id=\"").append(last).append("\"/>\n");
        feed.append("<apcm:Property Name=\"minDateTime\" Value=\"").append(now).append("\"/>\n");
        feed.append("<id>urn:standin:feed:").append(escape(idList)).append("</id>\n");
        feed.append("<title>Stand-in feed ").append(escape(idList)).append("</title>\n");
        feed.append("<updated>").append(now).append("</updated>\n");
        for (long number : numbers) {
            String entry = fill(Files.readString(feedFolder.resolve(number + ".xml")));
            feed.append(XML_DECLARATION.matcher(entry).replaceFirst("").strip()).append('\n');
        }
        feed.append("</feed>\n");

        send(exchange, 200, "application/atom+xml; charset=utf-8", feed.toString().getBytes(StandardCharsets.UTF_8), true);
        return "feed " + idList + " for " + form.getOrDefault("id", "?") + ": " + numbers.size()
                + " entries after " + sequenceNumber + ", sequenceNumber " + last;
    }

    String getMedia(HttpExchange exchange, String relativePath) throws Exception {
        String[] credentials = credentials(exchange);
        checkUser(credentials[0], credentials[1]);

        Path file = inside(folder.resolve("media"), relativePath);
        if (file == null || !Files.isRegularFile(file)) {
            throw Failure.notFound("MediaNotFound", "no media " + relativePath, "The media file does not exist.");
        }
        long size = Files.size(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
        return size + " bytes";
    }

    String directive(HttpExchange exchange) throws Exception {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String agentId = query.get("agentId");
        String name = query.get("name");
        if (agentId == null || agentId.isEmpty()) {
            throw Failure.badRequest("no agentId");
        }
        if (name == null || !DIRECTIVES.contains(name)) {
            throw Failure.badRequest("name must be one of " + DIRECTIVES);
        }
        Client client = clients.get(agentId);
        if (client == null || !client.connection().isOpen()) {
            throw Failure.notFound("AgentNotConnected", "agent " + agentId + " is not connected",
                    "The agent is not connected to the WebSockets server.");
        }
        String reply;
        synchronized (client) {
            client.inbox().clear();
            try {
                client.connection().send(name);
            } catch (RuntimeException exception) {
                throw Failure.notFound("AgentNotConnected", "agent " + agentId + " is not connected: " + exception,
                        "The agent is not connected to the WebSockets server.");
            }
            reply = client.inbox().poll(3, TimeUnit.SECONDS);
        }
        send(exchange, 200, "text/plain; charset=utf-8",
                reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8), false);
        return name + " sent to " + agentId + ", reply " + (reply == null ? "none" : "\"" + reply + "\"");
    }

    // ------------------------------------------------------------------ WebSockets

    final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startFailure;

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", wsPort));
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket connection, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(connection, draft, request);
            if (clientId(request.getResourceDescriptor()) == null) {
                log("WS refused " + request.getResourceDescriptor() + " (expected /WebSocketPOC?clientid=<agentId>)");
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "expected /WebSocketPOC?clientid=<agentId>");
            }
            return builder;
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
            String id = clientId(handshake.getResourceDescriptor());
            Client client = new Client(id, connection, new LinkedBlockingQueue<>());
            connection.setAttachment(client);
            Client previous = clients.put(id, client);
            if (previous != null && previous.connection() != connection) {
                previous.connection().close(CloseFrame.NORMAL, "replaced by a new connection");
            }
            log("WS open " + handshake.getResourceDescriptor() + " -> agent " + id + " connected");
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            Client client = connection.getAttachment();
            if (client != null) {
                clients.remove(client.id(), client);
                log("WS close agent " + client.id() + " (" + code + (reason == null || reason.isEmpty() ? "" : " " + reason) + ")");
            }
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            Client client = connection.getAttachment();
            if (client != null) {
                client.inbox().offer(message);
                log("WS message from agent " + client.id() + ": " + message);
            }
        }

        @Override
        public void onError(WebSocket connection, Exception exception) {
            if (connection == null && started.getCount() > 0) {
                startFailure = exception;
                started.countDown();
                return;
            }
            Client client = connection == null ? null : connection.getAttachment();
            log("WS error" + (client == null ? "" : " agent " + client.id()) + ": " + exception);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** The clientid of "/WebSocketPOC?clientid=<agentId>", or null. */
    static String clientId(String resourceDescriptor) {
        if (resourceDescriptor == null) {
            return null;
        }
        int question = resourceDescriptor.indexOf('?');
        String path = question < 0 ? resourceDescriptor : resourceDescriptor.substring(0, question);
        if (question < 0 || !path.equalsIgnoreCase("/WebSocketPOC")) {
            return null;
        }
        try {
            String id = parameters(resourceDescriptor.substring(question + 1)).get("clientid");
            return id == null || id.isEmpty() ? null : id;
        } catch (Failure failure) {
            return null;
        }
    }

    // ------------------------------------------------------------------ folder

    Map<String, String> loadUsers() throws IOException {
        Map<String, String> users = new HashMap<>();
        Path file = folder.resolve("users");
        if (Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.strip();
                int colon = line.indexOf(':');
                if (!line.isEmpty() && !line.startsWith("#") && colon > 0) {
                    users.putIfAbsent(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        }
        return users;
    }

    void loadAgents() throws IOException {
        Path file = folder.resolve("agents");
        if (Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    agents.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
        }
    }

    /** Called with the agents map locked. */
    void saveAgents() throws IOException {
        StringBuilder text = new StringBuilder();
        agents.forEach((id, name) -> text.append(id).append('\t').append(name).append('\n'));
        replace(folder.resolve("agents"), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the file aside and moves it in place, so a reader never sees half of it. */
    static void replace(Path file, byte[] bytes) throws IOException {
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(temporary, bytes);
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    String agentName(String agentId) throws Failure {
        String name;
        synchronized (agents) {
            name = agents.get(agentId);
        }
        if (name == null) {
            throw Failure.notFound("UnknownAgent", "agent " + agentId + " is not registered",
                    "This agent is not registered; register it first.");
        }
        return name;
    }

    String fill(String text) {
        return text.replace("{server}", serverUrl);
    }

    /** base/relative if it stays below base, otherwise null. */
    static Path inside(Path base, String relative) {
        if (relative == null || relative.isEmpty() || relative.indexOf('\0') >= 0) {
            return null;
        }
        try {
            Path root = base.toAbsolutePath().normalize();
            Path path = root.resolve(relative).normalize();
            return path.startsWith(root) && !path.equals(root) ? path : null;
        } catch (InvalidPathException exception) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    void checkUser(String user, String password) throws Exception {
        String expected = loadUsers().get(user);
        if (expected == null || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                password.getBytes(StandardCharsets.UTF_8))) {
            throw Failure.unauthorized("wrong user name or password for user " + user);
        }
    }

    /** {user, rest} from the Basic Authorization header, split at the first ':'. */
    static String[] credentials(HttpExchange exchange) throws Failure {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            throw Failure.unauthorized("no Basic credentials");
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException exception) {
            throw Failure.unauthorized("malformed Basic credentials");
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            throw Failure.unauthorized("malformed Basic credentials");
        }
        return new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /**
     * Parameters of a query or form body. The agent writes "&amp;" between the parameters of its
     * configuration-server URLs, so a leading "amp;" is dropped from each name.
     */
    static Map<String, String> parameters(String text) throws Failure {
        Map<String, String> parameters = new HashMap<>();
        if (text == null) {
            return parameters;
        }
        for (String part : text.split("&")) {
            if (part.startsWith("amp;")) {
                part = part.substring(4);
            }
            if (part.isEmpty()) {
                continue;
            }
            int equals = part.indexOf('=');
            try {
                String name = URLDecoder.decode(equals < 0 ? part : part.substring(0, equals), StandardCharsets.UTF_8);
                String value = equals < 0 ? "" : URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8);
                parameters.putIfAbsent(name, value);
            } catch (IllegalArgumentException exception) {
                throw Failure.badRequest("malformed parameter: " + part);
            }
        }
        return parameters;
    }

    static void requireMethod(HttpExchange exchange, String method) throws Failure {
        if (!exchange.getRequestMethod().equalsIgnoreCase(method)) {
            exchange.getResponseHeaders().set("Allow", method);
            throw new Failure(405, "MethodNotAllowed", exchange.getRequestMethod() + " is not allowed here; use " + method,
                    "The request was not understood.");
        }
    }

    static void requireSafeId(String agentId) throws Failure {
        if (agentId == null || !SAFE_ID.matcher(agentId).matches()) {
            throw Failure.badRequest("missing or unusable agentId: " + agentId);
        }
    }

    static long parseLong(String text, String name) throws Failure {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException exception) {
            throw Failure.badRequest(name + " is not a number: " + text);
        }
    }

    static byte[] readBody(HttpExchange exchange) throws IOException, Failure {
        return readLimited(exchange.getRequestBody());
    }

    static byte[] readLimited(InputStream in) throws IOException, Failure {
        byte[] bytes = in.readNBytes(MAX_BODY + 1);
        if (bytes.length > MAX_BODY) {
            throw Failure.badRequest("request body larger than " + MAX_BODY + " bytes");
        }
        return bytes;
    }

    /** The request's body, decompressed when its Content-Encoding is gzip. */
    static byte[] gunzipIfGzip(HttpExchange exchange) throws IOException, Failure {
        byte[] bytes = readBody(exchange);
        if (!"gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            return bytes;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return readLimited(in);
        } catch (IOException exception) {
            throw Failure.badRequest("broken gzip body: " + exception.getMessage());
        }
    }

    static Document parseXml(byte[] xml) throws Failure {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException exception) {}
                public void error(SAXParseException exception) throws SAXParseException { throw exception; }
                public void fatalError(SAXParseException exception) throws SAXParseException { throw exception; }
            });
            return builder.parse(new ByteArrayInputStream(xml));
        } catch (Exception exception) {
            throw Failure.badRequest("body is not well-formed XML: " + exception.getMessage());
        }
    }

    static String elementText(Document document, String name) {
        Node node = document.getElementsByTagName(name).item(0);
        return node == null ? null : node.getTextContent().strip();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(compressed)) {
                out.write(body);
            }
            body = compressed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendError(HttpExchange exchange, Failure failure) {
        if (exchange.getResponseCode() != -1) {
            return; // the response has already started
        }
        if (failure.status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + NAME + "\"");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error>"
                + "<errorServer>" + NAME + "</errorServer>"
                + "<errorType>" + escape(failure.type) + "</errorType>"
                + "<errorMessage>" + escape(failure.getMessage()) + "</errorMessage>"
                + "<friendlyMessage>" + escape(failure.friendly) + "</friendlyMessage>"
                + "</error>\n";
        try {
            send(exchange, failure.status, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), false);
        } catch (IOException exception) {
            log("cannot send the error answer: " + exception);
        }
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The agent's date format: yyyy-MM-dd'T'HH:mm:ss.SSS in GMT followed by a literal Z. */
    static String agentDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date) + "Z";
    }

    static void log(String line) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
        System.out.println(time + " " + line);
    }
}
