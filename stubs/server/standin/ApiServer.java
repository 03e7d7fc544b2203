/*
 * Stand-in for the app's PHP server, which can't be had here: a small working server on the JDK
 * alone that answers every call of the app's Api interface from what it stores in memory. seed.tsv
 * beside it holds what the app reads but cannot create: the approved blood banks and the facts about
 * giving blood.
 * Two outside services stand in inside it: the SMS gateway and Firebase Cloud Messaging. Each SMS
 * and push it would send is printed (and kept in `sent`) instead.
 *
 * Start it from the project root:  java stubs/server/standin/ApiServer.java [port]   (port 8080)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    /** Every SMS and push the server would have sent, as printed, oldest first. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    static class User {
        String id, name, gender, dob, mobile, division, area, bloodGroup, pref, token, password;
    }

    static class Request {
        String id, name, mobile, hospital, district, area, bloodGroup, urgency;
        int quantity;
    }

    static class Donation {
        String userId;
        LocalDate date;
    }

    private final List<User> users = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Donation> donations = new ArrayList<>();
    /** name, address, contact, mobile, approved ("1" or "0"). */
    private final List<String[]> banks = new ArrayList<>();
    /** question, answer. */
    private final List<String[]> facts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Server stand-in listening on http://localhost:" + port + "/");
    }

    /** Loads seed.tsv (paths are from the project root) and serves on this machine's loopback. */
    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        for (String line : Files.readAllLines(Paths.get("stubs/server/standin/seed.tsv"), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (cols[0].equals("bank")) {
                api.banks.add(new String[]{cols[1], cols[2], cols[3], cols[4], "1"});
            } else if (cols[0].equals("fact")) {
                api.facts.add(new String[]{cols[1], cols[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
        byte[] bytes = (reply == null ? json("error", true, "message", "Unknown call") : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String call, Map<String, String> f) {
        switch (call) {
            case "register.php": return register(f);
            case "login.php": return login(f);
            case "request.php": return request(f);
            case "myrequests.php": return myRequests(f);
            case "updateRequest.php": return updateRequest(f);
            case "addHistory.php": return addHistory(f);
            case "getProfileInfo.php": return profileInfo(f);
            case "setNotification.php": return withUser(f, u -> u.pref = f.getOrDefault("pref", u.pref));
            case "getNotification.php": {
                User u = userById(f);
                return u == null ? unknownUser() : json("error", false, "pref", u.pref);
            }
            case "updateToken.php": return withUser(f, u -> u.token = f.getOrDefault("token", u.token));
            case "updateMe.php": return withUser(f, u -> {
                u.name = f.getOrDefault("name", u.name);
                u.mobile = f.getOrDefault("mobile", u.mobile);
                u.division = f.getOrDefault("district", u.division);
                u.area = f.getOrDefault("area", u.area);
            });
            case "BloodBankList.php": {
                List<String> list = new ArrayList<>();
                for (String[] b : banks) {
                    if (b[4].equals("1")) {
                        list.add(json("name", b[0], "address", b[1], "contact", b[2], "mobile", b[3]));
                    }
                }
                return json("bloodBank", list);
            }
            case "AddBloodBank.php":
                banks.add(new String[]{f.get("bbname"), f.get("bbaddress"), f.get("bbcontact"), f.get("bbcontact"), "0"});
                return json("error", false, "message", "Thanks. The blood bank will be listed once it is approved.");
            case "getFactList.php": {
                List<String> list = new ArrayList<>();
                for (String[] fact : facts) {
                    list.add(json("question", fact[0], "answer", fact[1]));
                }
                return json("facts", list);
            }
            case "recovery.php": {
                User u = userByMobile(f.get("mobile"));
                if (u == null) {
                    return json("error", true, "message", "This mobile number is not registered.");
                }
                sendPassword(u);
                return json("error", false);
            }
            default: return null;
        }
    }

    private String register(Map<String, String> f) {
        for (String field : new String[]{"name", "gender", "dob", "mobile", "division", "area", "bloodgroup", "pref"}) {
            if (f.getOrDefault(field, "").isEmpty()) {
                return json("error", true, "message", "Please fill up all the information.");
            }
        }
        if (userByMobile(f.get("mobile")) != null) {
            return json("error", true, "message", "This mobile number is already registered.");
        }
        try {
            LocalDate.parse(f.get("dob"));
        } catch (DateTimeParseException e) {
            return json("error", true, "message", "The date of birth must be written as yyyy-MM-dd.");
        }
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.name = f.get("name");
        u.gender = f.get("gender");
        u.dob = f.get("dob");
        u.mobile = f.get("mobile");
        u.division = f.get("division");
        u.area = f.get("area");
        u.bloodGroup = f.get("bloodgroup");
        u.pref = f.get("pref");
        u.token = f.get("deviceToken");
        users.add(u);
        sendPassword(u);
        return json("error", false, "message", "Registration successful. Your password has been sent to you by SMS.");
    }

    private String login(Map<String, String> f) {
        User u = userByMobile(f.get("mobile"));
        if (u == null || !u.password.equals(f.get("password"))) {
            return json("error", true, "message", "Wrong mobile number or password.");
        }
        u.token = f.getOrDefault("deviceToken", u.token);
        String age = String.valueOf(Period.between(LocalDate.parse(u.dob), LocalDate.now()).getYears());
        return json("error", false, "id", u.id, "name", u.name, "gender", u.gender, "age", age,
                "division", u.division, "area", u.area, "bloodGroup", u.bloodGroup);
    }

    /** Stores the request, then pushes it to every other user of its blood group who wants requests. */
    private String request(Map<String, String> f) {
        Request r = new Request();
        r.id = String.valueOf(requests.size() + 1);
        r.name = f.get("name");
        r.mobile = f.get("mobile");
        r.hospital = f.get("hospital");
        r.district = f.get("district");
        r.area = f.get("area");
        r.bloodGroup = f.get("bloodGroup");
        r.urgency = f.get("status");
        try {
            r.quantity = Integer.parseInt(f.get("quantity").trim());
        } catch (RuntimeException e) {
            return json("error", true, "message", "The quantity must be a number of bags.");
        }
        requests.add(r);
        for (User u : users) {
            if (u.bloodGroup.equals(r.bloodGroup) && "1".equals(u.pref) && !u.mobile.equals(r.mobile)) {
                print("PUSH to " + u.token + ": " + json("req_id", r.id, "name", r.name, "mobile", r.mobile,
                        "hospital", r.hospital, "district", r.district, "area", r.area, "bloodGroup", r.bloodGroup,
                        "quantity", String.valueOf(r.quantity), "status", r.urgency));
            }
        }
        return json("error", false, "message", "Your request has been sent.");
    }

    private String myRequests(Map<String, String> f) {
        User u = userById(f);
        if (u == null) {
            return unknownUser();
        }
        List<String> list = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.mobile.equals(u.mobile)) {
                list.add(json("bloodGroup", r.bloodGroup, "name", r.name, "hospital", r.hospital,
                        "quantity", String.valueOf(r.quantity), "status", r.quantity == 0 ? "Managed" : r.urgency));
            }
        }
        return json("notif", list);
    }

    private String updateRequest(Map<String, String> f) {
        Request r = requestById(f);
        if (r == null) {
            return unknownRequest();
        }
        r.quantity = Math.max(0, r.quantity - 1);
        return json("error", false, "quantity", String.valueOf(r.quantity));
    }

    private String addHistory(Map<String, String> f) {
        User u = userById(f);
        if (u == null) {
            return unknownUser();
        }
        if (requestById(f) == null) {
            return unknownRequest();
        }
        Donation d = new Donation();
        d.userId = u.id;
        d.date = LocalDate.now();
        donations.add(d);
        return json("error", false);
    }

    /** The donations recorded, and the days left of the 90 after the last one (0 when none). */
    private String profileInfo(Map<String, String> f) {
        User u = userById(f);
        if (u == null) {
            return unknownUser();
        }
        int count = 0;
        LocalDate last = null;
        for (Donation d : donations) {
            if (d.userId.equals(u.id)) {
                count++;
                last = last == null || d.date.isAfter(last) ? d.date : last;
            }
        }
        long remaining = last == null ? 0 : Math.max(0, 90 - ChronoUnit.DAYS.between(last, LocalDate.now()));
        return json("error", false, "donationCount", String.valueOf(count), "remaining", String.valueOf(remaining));
    }

    private String withUser(Map<String, String> f, java.util.function.Consumer<User> change) {
        User u = userById(f);
        if (u == null) {
            return unknownUser();
        }
        change.accept(u);
        return json("error", false);
    }

    private void sendPassword(User u) {
        u.password = String.format("%06d", random.nextInt(1000000));
        print("SMS to " + u.mobile + ": Your password is " + u.password);
    }

    private static void print(String message) {
        System.out.println(message);
        sent.add(message);
    }

    private User userById(Map<String, String> f) {
        for (User u : users) {
            if (u.id.equals(f.get("userid"))) {
                return u;
            }
        }
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private Request requestById(Map<String, String> f) {
        for (Request r : requests) {
            if (r.id.equals(f.get("reqid"))) {
                return r;
            }
        }
        return null;
    }

    private static String unknownUser() {
        return json("error", true, "message", "Unknown user.");
    }

    private static String unknownRequest() {
        return json("error", true, "message", "Unknown request.");
    }

    /**
     * One JSON object of key, value pairs: a String value is a JSON string, a Boolean a JSON
     * boolean, and a List an array of the JSON objects it holds.
     */
    @SuppressWarnings("unchecked")
    static String json(Object... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote((String) keysAndValues[i])).append(':');
            Object value = keysAndValues[i + 1];
            if (value instanceof List) {
                out.append('[').append(String.join(",", (List<String>) value)).append(']');
            } else {
                out.append(value instanceof Boolean ? value.toString() : quote(String.valueOf(value)));
            }
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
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
}
