/*
 * Stand-in for the company's web API, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves the endpoints the app's services call, under the app's base URL, from the data in
 * stubs/api/data.json. It issues and checks tokens, checks logins and keeps registered devices.
 * It is compiled with the tests and is no part of the app.
 */
package companyapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CompanyApiServer {

    public static final String DATA_FILE = "stubs/api/data.json";
    /** The system property from which BaseService takes its base URL. */
    public static final String BASE_URL_PROPERTY = "jallelin.apiBaseUrl";
    static final int PAGE_SIZE = 3;

    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> devices = new CopyOnWriteArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public CompanyApiServer(JsonObject data) {
        this.data = data;
    }

    public static JsonObject readData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on the port (0 for a free one) and points the app at it. */
    public CompanyApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The devices registered so far. */
    public List<JsonObject> devices() {
        return devices;
    }

    /** The number of requests answered so far. */
    public int requestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        int[] status = {200};
        JsonObject answer;
        try {
            JsonObject body = "POST".equals(exchange.getRequestMethod())
                    ? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
                    : null;
            answer = route(exchange.getRequestMethod(), path, query, body, status);
        } catch (RuntimeException e) {
            status[0] = 400;
            answer = message("error", "Bad request");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String method, String[] path, Map<String, String> query, JsonObject body, int[] status) {
        String endpoint = method + " " + path[0] + (path.length == 2 ? "/{id}" : "");
        switch (endpoint) {
            case "POST generate-token":
                return generateToken(body, status);
            case "POST support-affiliate-login":
                return login(body, status);
            case "POST register-device":
                return registerDevice(body, status);
            case "GET company/{id}":
                return company(path[1], status);
            case "GET terms/{id}":
            case "GET posts/{id}":
            case "GET notification/{id}":
                if (!tokens.contains(String.valueOf(query.get("token")))) {
                    status[0] = 401;
                    return message("error", "Token is invalid");
                }
                if (path[0].equals("terms")) {
                    return term(path[1], query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1, status);
                }
                if (path[0].equals("posts")) {
                    JsonObject post = find("posts", path[1]);
                    return post == null ? notFound(status) : wrap("post", post);
                }
                JsonObject notificationCompany = find("companies", path[1]);
                return notificationCompany == null ? notFound(status)
                        : wrap("notifications", wrap("data", notificationCompany.get("notifications")));
            default:
                return notFound(status);
        }
    }

    private JsonObject generateToken(JsonObject body, int[] status) {
        for (JsonElement account : data.getAsJsonArray("token_accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (a.get("email").equals(body.get("email")) && a.get("password").equals(body.get("password"))
                    && body.has("company_id") && a.get("company_id").getAsInt() == body.get("company_id").getAsInt()) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return message("token", token);
            }
        }
        status[0] = 401;
        return message("error", "Invalid credentials");
    }

    private JsonObject login(JsonObject body, int[] status) {
        String email = body.has("email") ? body.get("email").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            status[0] = 422;
            return validationError("email", "The email must be a valid email address.");
        }
        for (JsonElement affiliate : data.getAsJsonArray("affiliates")) {
            JsonObject a = affiliate.getAsJsonObject();
            if (a.get("email").getAsString().equalsIgnoreCase(email) && a.get("password").equals(body.get("password"))) {
                JsonObject user = a.deepCopy();
                user.remove("password");
                return wrap("user", user);
            }
        }
        return message("status_code", "wrong_email_password");
    }

    private JsonObject registerDevice(JsonObject body, int[] status) {
        for (String field : new String[]{"device_id", "registration_id", "device_type", "company_id"}) {
            if (!body.has(field) || body.get(field).isJsonNull()) {
                status[0] = 422;
                return validationError(field, "The " + field.replace('_', ' ') + " field is required.");
            }
        }
        devices.add(body);
        return wrap("device", body);
    }

    private JsonObject company(String id, int[] status) {
        JsonObject company = find("companies", id);
        if (company == null) {
            return notFound(status);
        }
        JsonArray terms = new JsonArray();
        for (JsonElement termId : company.getAsJsonArray("terms")) {
            terms.add(shown(find("terms", termId.getAsString())));
        }
        JsonObject answer = wrap("options", company.get("options"));
        answer.add("terms", terms);
        return answer;
    }

    /** A term with child items lists them; any other lists a page of its posts. */
    private JsonObject term(String id, int page, int[] status) {
        JsonObject term = find("terms", id);
        if (term == null) {
            return notFound(status);
        }
        JsonObject answer = wrap("term", shown(term));
        if (term.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement childId : term.getAsJsonArray("children")) {
                JsonObject child = find("terms", childId.getAsString());
                children.add(child != null ? shown(child) : find("posts", childId.getAsString()));
            }
            answer.add("term_child", children);
            return answer;
        }
        JsonArray postIds = term.getAsJsonArray("posts");
        JsonArray posts = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, postIds.size()); i++) {
            posts.add(find("posts", postIds.get(i).getAsString()));
        }
        answer.add("term_posts", posts);
        if (page * PAGE_SIZE < postIds.size()) {
            answer.addProperty("next_page", page + 1);
        }
        return answer;
    }

    private JsonObject find(String collection, String id) {
        for (JsonElement item : data.getAsJsonArray(collection)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A term as the API shows it, without the lists it is built from. */
    private static JsonObject shown(JsonObject term) {
        JsonObject copy = term.deepCopy();
        copy.remove("children");
        copy.remove("posts");
        return copy;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject message(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject validationError(String field, String text) {
        JsonArray messages = new JsonArray();
        messages.add(text);
        return wrap(field, messages);
    }

    private static JsonObject notFound(int[] status) {
        status[0] = 404;
        return message("error", "Not found");
    }
}
