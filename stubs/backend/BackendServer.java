// Stand-in for the app's backend web service: a small HTTP server on this machine that answers the
// app's form requests (server_uri /service, url_district /district) with JSON computed from a sample
// data file (stubs/backend/sample-data.json) and the request, and serves the staff photos of stubs/backend/staff/
// under /staff/. Not the real service.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class BackendServer {
    private final HttpServer server;
    private final JsonObject data;
    private final File photoDir;
    private final File staffDir;
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> submittedTasks = new CopyOnWriteArrayList<>();
    private final List<String> uploadedPhotos = new CopyOnWriteArrayList<>();

    private BackendServer(int port, File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        photoDir = Files.createTempDirectory("backend-photos").toFile();
        staffDir = new File(dataFile.getAbsoluteFile().getParentFile(), "staff");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service", this::handle);
        server.createContext("/district", this::handle);
        server.createContext("/staff/", this::staffPhoto);
    }

    public static BackendServer start(int port, File dataFile) {
        try {
            BackendServer backend = new BackendServer(port, dataFile);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/backend/sample-data.json");
        BackendServer backend = start(port, dataFile);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/service, photos in " + backend.photoDir);
    }

    /** Every request's form fields, in arrival order (an upload's file part is listed by its file name). */
    public List<Map<String, String>> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** The form fields of every submitTask request that named a known task. */
    public List<Map<String, String>> submittedTasks() {
        return Collections.unmodifiableList(submittedTasks);
    }

    /** Names of the uploaded photos, stored in photoDir(). */
    public List<String> uploadedPhotos() {
        return Collections.unmodifiableList(uploadedPhotos);
    }

    public File photoDir() {
        return photoDir;
    }

    /** Answers /staff/<file> with that image from the staff folder beside the data file, or 404. */
    private void staffPhoto(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/staff/".length());
        File photo = new File(staffDir, name);
        if (name.contains("/") || !photo.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(name));
        exchange.sendResponseHeaders(200, photo.length());
        try (OutputStream os = exchange.getResponseBody()) {
            Files.copy(photo.toPath(), os);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject reply;
        if (type != null && type.startsWith("multipart/form-data")) {
            reply = uploadPhoto(type.substring(type.indexOf("boundary=") + 9), body, params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            reply = answer(params);
        }
        requests.add(params);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(Map<String, String> params) {
        if (params.containsKey("userLogin")) return login(params.get("imei"));
        if (params.containsKey("getPublicServants")) return publicServants(params.get("panchayat"));
        if (params.containsKey("soReports")) return report(params.get("panchayat"), params.get("count"));
        if (params.containsKey("getTasks")) return tasks(params.get("username"), params.get("panchayat"));
        if (params.containsKey("submitTask")) return submitTask(params);
        return failed("Unknown request");
    }

    private JsonObject login(String imei) {
        JsonElement mobile = data.getAsJsonObject("devices").get(imei == null ? "" : imei);
        JsonObject user = mobile == null ? null : find("users", "mobile", mobile.getAsString());
        if (user == null) return failed("This device is not registered");
        JsonObject reply = success();
        reply.addProperty("userLogin", "true");
        for (String key : new String[] {"username", "mobile", "district", "division", "mandal", "bid"}) {
            reply.add(key, user.get(key));
        }
        JsonArray locations = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("panchayats")) {
            JsonObject panchayat = find("panchayats", "id", id.getAsString());
            JsonObject location = new JsonObject();
            location.addProperty("panchayat", id.getAsString());
            location.addProperty("panchayat_name", panchayat.get("name").getAsString());
            locations.add(location);
        }
        reply.add("locations", locations);
        return reply;
    }

    private JsonObject publicServants(String panchayatId) {
        JsonObject panchayat = find("panchayats", "id", panchayatId);
        JsonArray rows = new JsonArray();
        if (panchayat != null) {
            for (JsonElement element : panchayat.getAsJsonArray("staff")) {
                JsonObject staff = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("unique_id", staff.get("id"));
                for (String key : new String[] {"name", "designation", "contact", "email", "address", "image"}) {
                    row.add(key, staff.get(key));
                }
                rows.add(row);
            }
        }
        JsonObject reply = success();
        reply.add("publicservants", rows);
        return reply;
    }

    private JsonObject report(String panchayatId, String count) {
        JsonObject p = find("panchayats", "id", panchayatId);
        if (p == null) return failed("Unknown panchayat");
        JsonObject reply = success();
        JsonObject row = new JsonObject();
        switch (count == null ? "" : count) {
            case "1":
                JsonArray taxes = new JsonArray();
                for (JsonElement element : p.getAsJsonArray("taxes")) {
                    JsonObject tax = element.getAsJsonObject();
                    JsonObject taxRow = new JsonObject();
                    taxRow.add("taxtype", tax.get("taxtype"));
                    taxRow.add("demand", tax.get("demand"));
                    taxRow.add("collection", tax.get("collection"));
                    taxRow.addProperty("balance", tax.get("demand").getAsLong() - tax.get("collection").getAsLong());
                    taxes.add(taxRow);
                }
                reply.add("taxes", taxes);
                return reply;
            case "2":
                JsonObject demands = p.getAsJsonObject("demands");
                row.add("total_demands", demands.get("total"));
                row.add("issued_demands", demands.get("issued"));
                row.addProperty("balance_demands", demands.get("total").getAsLong() - demands.get("issued").getAsLong());
                return withRow(reply, "demandIssued", row);
            case "3":
                JsonObject drains = p.getAsJsonObject("drains");
                String[][] kinds = {{"kaccha", "kaccha"}, {"pakka", "pakka"}, {"underground", "udg"}};
                for (String[] kind : kinds) {
                    JsonObject drain = drains.getAsJsonObject(kind[0]);
                    row.add(kind[1] + "_drains", drain.get("total"));
                    row.add(kind[1] + "_cleaned", drain.get("cleaned"));
                    row.addProperty(kind[1] + "_balance", drain.get("total").getAsLong() - drain.get("cleaned").getAsLong());
                }
                return withRow(reply, "drainCleaningStatus", row);
            case "4":
                JsonObject plans = p.getAsJsonObject("building_plans");
                row.add("applications", plans.get("applications"));
                row.add("approved", plans.get("approved"));
                row.addProperty("noaction", plans.get("applications").getAsLong() - plans.get("approved").getAsLong());
                return withRow(reply, "buildingPlan", row);
            case "5":
                JsonObject swm = p.getAsJsonObject("swm");
                long target = swm.get("target").getAsLong();
                long achieved = swm.get("achieved").getAsLong();
                row.addProperty("target", target);
                row.addProperty("achieved", achieved);
                row.addProperty("percentage", target == 0 ? "0" : String.valueOf(Math.round(achieved * 1000.0 / target) / 10.0));
                return withRow(reply, "swmStats", row);
            case "6":
                return withRow(reply, "meetingStats", agendaTotals(p.getAsJsonArray("meetings"), "total_meetings"));
            case "7":
                return withRow(reply, "grama_sabha", agendaTotals(p.getAsJsonArray("gramasabhas"), "total_gramasabhas"));
            case "8":
                JsonObject dryDay = p.getAsJsonObject("dry_day");
                reply.add("target", dryDay.get("target"));
                reply.add("achieved", dryDay.get("achieved"));
                return reply;
            default:
                return failed("Unknown report");
        }
    }

    private static JsonObject agendaTotals(JsonArray meetings, String totalKey) {
        long passed = 0;
        long rejected = 0;
        for (JsonElement meeting : meetings) {
            passed += meeting.getAsJsonObject().get("passed").getAsLong();
            rejected += meeting.getAsJsonObject().get("rejected").getAsLong();
        }
        JsonObject row = new JsonObject();
        row.addProperty(totalKey, meetings.size());
        row.addProperty("passed_agenda", passed);
        row.addProperty("rejected_agenda", rejected);
        return row;
    }

    private JsonObject tasks(String mobile, String panchayatId) {
        if (find("users", "mobile", mobile) == null) return failed("Unknown user");
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (!task.get("assigned_to").getAsString().equals(mobile)) continue;
            if (panchayatId != null && !panchayatId.isEmpty() && !task.get("panchayat").getAsString().equals(panchayatId)) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[] {"task_id", "title", "description", "classification", "priority", "download"}) {
                row.add(key, task.get(key));
            }
            row.addProperty("timestamp", epochSeconds(task.get("created").getAsString()));
            row.addProperty("start_date", epochSeconds(task.get("start").getAsString()));
            row.addProperty("end_date", epochSeconds(task.get("end").getAsString()));
            row.add("tasks_format", task.get("format"));
            rows.add(row);
        }
        JsonObject reply = success();
        reply.addProperty("getTasks", "true");
        reply.add("tasks", rows);
        return reply;
    }

    private JsonObject submitTask(Map<String, String> params) {
        JsonObject task = find("tasks", "task_id", params.get("task_id"));
        if (task == null || !task.get("assigned_to").getAsString().equals(params.get("username"))) {
            return failed("Unknown task");
        }
        submittedTasks.add(params);
        JsonObject reply = success();
        reply.addProperty("submitTask", "true");
        reply.addProperty("message", "Your response to \"" + task.get("title").getAsString() + "\" has been submitted.");
        return reply;
    }

    /** Stores the "photo" part of a multipart upload in photoDir under its own file name. */
    private JsonObject uploadPhoto(String boundary, byte[] body, Map<String, String> params) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String fileName = null;
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String headers = part.substring(0, headerEnd);
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.lastIndexOf("\r\n"));
            int fileAt = headers.indexOf("filename=\"");
            if (fileAt < 0) {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name.equals("photo")) {
                fileName = new File(headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10))).getName();
                try (OutputStream out = new FileOutputStream(new File(photoDir, fileName))) {
                    out.write(value.getBytes(StandardCharsets.ISO_8859_1));
                }
                params.put(name, fileName);
            }
        }
        if (!params.containsKey("uploadPhoto") || fileName == null) return failed("No photo received");
        uploadedPhotos.add(fileName);
        JsonObject reply = success();
        reply.addProperty("file", fileName);
        return reply;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject withRow(JsonObject reply, String key, JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        reply.add(key, rows);
        return reply;
    }

    /** A "yyyy-MM-dd" date as epoch seconds at the start of that day here, the form the app reads. */
    private static String epochSeconds(String date) {
        return date.isEmpty() ? "" : String.valueOf(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "success");
        return reply;
    }

    private static JsonObject failed(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "failed");
        reply.addProperty("error", error);
        return reply;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
