// Stand-in for DingTalk's open platform (a sign-in service), answering the DingTalk SDK's calls that
// DingTalkHelper and DingTalkServiceImpl make: gettoken, get_jsapi_ticket, user/getuserinfo, user/get.
// Run from source: java DingTalkOpenPlatform.java <port> <appkey> <appsecret> <users.csv>
// Each user: code,userid,name,mobile,email,position,jobnumber,department(ids separated by ;)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Serves four DingTalk-style GET endpoints on the loopback address: gettoken issues a random token
 * when the appkey and appsecret match the arguments, and the other three answer only requests
 * carrying an issued token, mapping an auth code to a userid and a userid to that user's fields
 * from the CSV rows. Tokens and the single ticket never expire in this stub, unlike DingTalk,
 * where they lapse after the expires_in it reports.
 */
public class DingTalkOpenPlatform {

    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final String ticket = UUID.randomUUID().toString().replace("-", "");

    public static void main(String[] args) throws IOException {
        String appKey = args[1], appSecret = args[2];
        List<String[]> users = Files.readAllLines(Path.of(args[3]), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("code,"))
                .map(line -> line.trim().split(",", -1))
                .collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/gettoken", ex -> {
            Map<String, String> q = query(ex);
            if (appKey.equals(q.get("appkey")) && appSecret.equals(q.get("appsecret"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                reply(ex, "\"access_token\":" + quote(token) + ",\"expires_in\":7200");
            } else {
                fail(ex, 40089, "invalid appkey or appsecret");
            }
        });
        server.createContext("/get_jsapi_ticket", ex -> {
            if (authorized(ex)) {
                reply(ex, "\"ticket\":" + quote(ticket) + ",\"expires_in\":7200");
            }
        });
        server.createContext("/user/getuserinfo", ex -> {
            if (authorized(ex)) {
                String code = query(ex).get("code");
                Optional<String[]> user = users.stream().filter(u -> u[0].equals(code)).findFirst();
                if (user.isPresent()) {
                    reply(ex, "\"userid\":" + quote(user.get()[1]));
                } else {
                    fail(ex, 40078, "unknown auth code");
                }
            }
        });
        server.createContext("/user/get", ex -> {
            if (authorized(ex)) {
                String userid = query(ex).get("userid");
                Optional<String[]> user = users.stream().filter(u -> u[1].equals(userid)).findFirst();
                if (user.isPresent()) {
                    String[] u = user.get();
                    reply(ex, "\"userid\":" + quote(u[1]) + ",\"name\":" + quote(u[2]) + ",\"mobile\":" + quote(u[3])
                            + ",\"email\":" + quote(u[4]) + ",\"position\":" + quote(u[5]) + ",\"jobnumber\":" + quote(u[6])
                            + ",\"department\":[" + String.join(",", u[7].split(";")) + "]");
                } else {
                    fail(ex, 60121, "unknown userid");
                }
            }
        });
        server.start();
    }

    static boolean authorized(HttpExchange ex) throws IOException {
        if (tokens.contains(query(ex).getOrDefault("access_token", ""))) {
            return true;
        }
        fail(ex, 40014, "invalid access_token");
        return false;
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

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void fail(HttpExchange ex, int errcode, String errmsg) throws IOException {
        send(ex, "{\"errcode\":" + errcode + ",\"errmsg\":" + quote(errmsg) + "}");
    }

    static void reply(HttpExchange ex, String fields) throws IOException {
        send(ex, "{\"errcode\":0,\"errmsg\":\"ok\"," + fields + "}");
    }

    static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
