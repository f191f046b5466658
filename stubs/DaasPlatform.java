// Stand-in for the visitor-data (DaaS) platform that DaasPlatformTokenHelper and ElectricFenceApiImpl
// call: auth/token and the lbs/api statistics, computed from a CSV file of visitor records.
// Run from source: java DaasPlatform.java <port> <app_id> <secret> <records.csv>
// Each record: scenicId,day,hour,personId,gender(男|女),ageGroup,province,city,resident(live|flow)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DaasPlatform {

    static final int SCENIC = 0, DAY = 1, HOUR = 2, PERSON = 3, GENDER = 4, AGE = 5, PROVINCE = 6, CITY = 7, RESIDENT = 8;

    static List<String[]> records;
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        String appId = args[1], secret = args[2];
        records = Files.readAllLines(Path.of(args[3]), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("scenicId"))
                .map(line -> line.trim().split(","))
                .collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/auth/token", ex -> {
            Map<String, String> q = query(ex);
            if (appId.equals(q.get("app_id")) && secret.equals(q.get("secret"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(ex, Map.of("status", 0, "access_token", token, "expires_in", 7200));
            } else {
                reply(ex, Map.of("status", 40001, "message", "invalid app_id or secret"));
            }
        });
        server.createContext("/lbs/api/", ex -> {
            Map<String, String> q = query(ex);
            if (!tokens.contains(q.getOrDefault("access_token", ""))) {
                reply(ex, Map.of("status", 40002, "message", "invalid access_token"));
                return;
            }
            Object result = answer(ex.getRequestURI().getPath().substring("/lbs/api/".length()), q);
            reply(ex, result == null ? Map.of("status", 40400, "message", "no such api")
                    : Map.of("status", 0, "message", "success", "result", result));
        });
        server.start();
    }

    static Object answer(String api, Map<String, String> q) {
        String scenicId = q.get("scenicId");
        Predicate<String[]> inDays = r -> r[DAY].compareTo(q.getOrDefault("beginDay", "")) >= 0
                && r[DAY].compareTo(q.getOrDefault("endDay", "")) <= 0;
        switch (api) {
            case "getCurrentTourist": {
                Optional<String> latest = select(scenicId, r -> true).stream().map(DaasPlatform::dayHour).max(Comparator.naturalOrder());
                return counted(select(scenicId, r -> dayHour(r).equals(latest.orElse(""))), RESIDENT, "resident", "sum");
            }
            case "getGenderStatus":
                return counted(select(scenicId, inDays), GENDER, "figure", "count");
            case "getAgeStatus":
                return counted(select(scenicId, inDays), AGE, "figure", "count");
            case "getTouristCity":
                return mostFirst(counted(select(scenicId, inDays), CITY, "fromCity", "cnt"), "cnt");
            case "getTouristProvince":
                return mostFirst(counted(select(scenicId, inDays), PROVINCE, "province", "cnt"), "cnt");
            case "travel/getXinChanLive": {
                List<String[]> rows = select(scenicId, atHour(q.get("day"), Integer.parseInt(q.get("hour"))));
                Map<String, Set<String>> now = persons(rows, RESIDENT);
                return List.of(Map.of("totalCount", String.valueOf(ids(rows).size()),
                        "liveCount", String.valueOf(now.getOrDefault("live", Set.of()).size()),
                        "flowCount", String.valueOf(now.getOrDefault("flow", Set.of()).size())));
            }
            case "travel/getXinChanFlow": {
                LocalDate day = LocalDate.parse(q.get("day"));
                int hour = Integer.parseInt(q.get("hour"));
                Set<String> now = ids(select(scenicId, atHour(q.get("day"), hour)));
                Set<String> before = ids(select(scenicId, hour == 0 ? atHour(day.minusDays(1).toString(), 23)
                        : atHour(q.get("day"), hour - 1)));
                return List.of(Map.of("inCount", String.valueOf(now.stream().filter(p -> !before.contains(p)).count()),
                        "outCount", String.valueOf(before.stream().filter(p -> !now.contains(p)).count()),
                        "totalCount", String.valueOf(now.size())));
            }
            default:
                return null;
        }
    }

    static String dayHour(String[] r) {
        return r[DAY] + String.format(" %02d", Integer.parseInt(r[HOUR]));
    }

    static Predicate<String[]> atHour(String day, int hour) {
        return r -> r[DAY].equals(day) && Integer.parseInt(r[HOUR]) == hour;
    }

    static List<String[]> select(String scenicId, Predicate<String[]> filter) {
        return records.stream().filter(r -> r[SCENIC].equals(scenicId)).filter(filter).collect(Collectors.toList());
    }

    /** Distinct persons by the value of one column, in sorted order of that value. */
    static Map<String, Set<String>> persons(List<String[]> rows, int column) {
        Map<String, Set<String>> groups = new TreeMap<>();
        rows.forEach(r -> groups.computeIfAbsent(r[column], k -> new HashSet<>()).add(r[PERSON]));
        return groups;
    }

    static Set<String> ids(List<String[]> rows) {
        return rows.stream().map(r -> r[PERSON]).collect(Collectors.toSet());
    }

    static List<Map<String, Object>> counted(List<String[]> rows, int column, String nameKey, String countKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        persons(rows, column).forEach((name, set) -> result.add(Map.of(nameKey, name, countKey, set.size())));
        return result;
    }

    static List<Map<String, Object>> mostFirst(List<Map<String, Object>> rows, String countKey) {
        rows.sort(Comparator.comparing(m -> -(Integer) m.get(countKey)));
        return rows;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(DaasPlatform::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
