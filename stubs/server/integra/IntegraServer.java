// Stand-in for the Integra server, which can't be had here: a small HTTP server on loopback that
// answers the app's endpoints from its own data (users, entry settings, push registrations) and
// keeps each request it received.
package integra;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers HTTP on a free loopback port, with every path routed through handle: it merges query and
 * body form parameters (a body value replaces a query value with the same key), records the
 * request in requests, then returns XML with status 200 chosen by path in answer. The login
 * endpoints look up users by "l" and "p" and give that user's chave, or status INVALIDO when none
 * matches. "/push/" stores token to key in pushRegistrations, and any unknown path gets status OK
 * echoing the path.
 */
public class IntegraServer {
    public static class User {
        public final String login, senha, nome, email, chave = UUID.randomUUID().toString();

        public User(String login, String senha, String nome, String email) {
            this.login = login;
            this.senha = senha;
            this.nome = nome;
            this.email = email;
        }
    }

    public static class Request {
        public final String method, path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    /** Entry settings: status, tipo, interfaceapi, ativo and inicial of aovivo. */
    public final Map<String, String> entrada = new ConcurrentHashMap<>(Map.of(
            "status", "OK", "tipo", "login", "interfaceapi", "veldatro", "ativo", "1", "inicial", "0"));
    /** Push registrations: device token to user key. */
    public final Map<String, String> pushRegistrations = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public IntegraServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bootstrap address, to which the app appends its id. */
    public String bootstrap() {
        return url() + "appitv/?";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.add(new Request(exchange.getRequestMethod(), path, params));

        String body = answer(path, params);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) {
        String l = p.getOrDefault("l", ""), s = p.getOrDefault("p", "");
        switch (path) {
            case "/appitv/":
                return "<integra><status>OK</status><urlbase>" + url() + "</urlbase></integra>";
            case "/appitv/entrada/":
                return "<entrada><status>" + entrada.get("status") + "</status><tipo>" + entrada.get("tipo") + "</tipo>"
                        + aovivo() + "<interfaceapi>" + entrada.get("interfaceapi") + "</interfaceapi>"
                        + "<gcm>" + url() + "push/</gcm>"
                        + "<campos><campo><nome>l</nome></campo><campo><nome>p</nome></campo></campos></entrada>";
            case "/appitv/login/":
                return authenticated(users.stream().filter(u -> u.login.equals(l) && u.senha.equals(s)).findFirst().orElse(null));
            case "/appitv/somentelogin/":
                return authenticated(users.stream().filter(u -> u.login.equals(l)).findFirst().orElse(null));
            case "/appitv/nomeemail/":
                return authenticated(users.stream().filter(u -> u.email.equals(l) && u.nome.equals(s)).findFirst().orElse(null));
            case "/appitv/senha/":
                return status(users.stream().anyMatch(u -> u.email.equals(l)) ? "OK" : "NAOENCONTRADO");
            case "/push/":
                pushRegistrations.put(p.get("token"), p.get("u"));
                return status("OK");
            case "/appitv/videos/":
                return "<videos><status>OK</status>" + aovivo() + "</videos>";
            case "/appitv/aovivo/":
                return "<resposta><status>OK</status>" + aovivo() + "</resposta>";
            default:
                return "<resposta><status>OK</status><pedido>" + path + "</pedido></resposta>";
        }
    }

    private String aovivo() {
        return "<aovivo><ativo>" + entrada.get("ativo") + "</ativo><inicial>" + entrada.get("inicial") + "</inicial></aovivo>";
    }

    private String authenticated(User user) {
        if (user == null) return status("INVALIDO");
        return "<resposta><status>OK</status><chave>" + user.chave + "</chave></resposta>";
    }

    private static String status(String status) {
        return "<resposta><status>" + status + "</status></resposta>";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new ConcurrentHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
